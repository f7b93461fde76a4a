package britevan.gui.valueobject;

/**
 * Converts between a stored long value and the text the user reads and types, in one unit.
 */
public abstract class Conversion
{
    /** The short unit label shown next to the value, e.g. "dBm". */
    public abstract String getLabel();

    /** The stored value of what the user typed, in this unit. */
    public abstract long longValue(String userString);

    /** The value as shown in this unit, without the unit label. */
    public abstract String toString(long value);

    /**
     * The step for one press of an arrow key at the given value; the actuator's own increment
     * unless the unit steps differently.
     */
    public long increment(int value, int increment)
    {
        // The value is not used here; a subclass may step by an amount that depends on where the
        // value stands.
        return increment;
    }
}
