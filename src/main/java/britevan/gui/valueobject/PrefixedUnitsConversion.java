package britevan.gui.valueobject;

/**
 * Shows a value with a metric prefix: 1500 shows as "1.5k", 2000000 as "2M", before the unit
 * label. Typed text may end with k, M or G.
 */
public class PrefixedUnitsConversion extends Conversion
{
    private static final String[] PREFIXES = {"", "k", "M", "G"};

    private final String label;

    public PrefixedUnitsConversion(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    public long longValue(String userString)
    {
        String s = userString.trim();
        long factor = 1;
        // Checks G, then M, then k; index 0 is skipped because every string ends with the empty
        // prefix. Suffixes are case sensitive: "2.5M" gives 2500000.
        for (int i = PREFIXES.length - 1; i > 0; i--)
        {
            if (s.endsWith(PREFIXES[i]))
            {
                s = s.substring(0, s.length() - 1).trim();
                factor = (long)Math.pow(1000, i);
                break;
            }
        }
        // Text that is not a number, or is empty once the prefix is cut, throws
        // NumberFormatException.
        return Math.round(Double.parseDouble(s) * factor);
    }

    /**
     * The number, up to three fraction digits, with the prefix: "1.5k". The unit itself is the
     * label, shown after the value like that of the other conversions.
     */
    public String toString(long value)
    {
        int prefix = 0;
        double d = value;
        // Stops at G, so 5000000000000 shows as "5000G".
        while (prefix < PREFIXES.length - 1 && Math.abs(d) >= 1000)
        {
            d /= 1000;
            prefix++;
        }
        // Keeps three fraction digits: 1234567 gives 1.235, shown as "1.235M".
        String number = String.valueOf(Math.round(d * 1000) / 1000.0);
        if (number.endsWith(".0"))
            number = number.substring(0, number.length() - 2);
        return number + PREFIXES[prefix];
    }
}
