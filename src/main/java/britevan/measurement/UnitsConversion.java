package britevan.measurement;

import britevan.gui.valueobject.Conversion;

/**
 * Shows the stored value as it is, with a unit label.
 */
public class UnitsConversion extends Conversion
{
    private final String label;

    public UnitsConversion(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    /**
     * Surrounding whitespace is ignored; text that is not a number throws NumberFormatException.
     */
    public long longValue(String userString)
    {
        return Long.parseLong(userString.trim());
    }

    public String toString(long value)
    {
        return String.valueOf(value);
    }
}
