package britevan.measurement;

/**
 * Which keys an entry field accepts for an actuator: digits always, the minus sign when signed,
 * the decimal point when decimal.
 */
public class Palette
{
    private final boolean signed;
    private final boolean decimal;

    private Palette(boolean signed, boolean decimal)
    {
        this.signed = signed;
        this.decimal = decimal;
    }

    public static Palette createSignedDecimal()
    {
        return new Palette(true, true);
    }

    public static Palette createSignedInteger()
    {
        return new Palette(true, false);
    }

    public static Palette createUnsignedDecimal()
    {
        return new Palette(false, true);
    }

    public static Palette createUnsignedInteger()
    {
        return new Palette(false, false);
    }

    /**
     * Judges each key on its own, so a second point, or a minus sign after digits, still passes
     * here. Character.isDigit also accepts digits of other scripts.
     */
    public boolean accepts(char c)
    {
        return Character.isDigit(c) || (signed && c == '-') || (decimal && c == '.');
    }
}
