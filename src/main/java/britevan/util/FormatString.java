package britevan.util;

import java.text.DecimalFormat;

/**
 * Formats a number with a fixed count of decimals and its units, "-20.0 dBm". For a range shown
 * as "start,stop units" the start is formatted with SUFFIX_BEGIN, which leaves the units off, and
 * the stop with SUFFIX_END.
 */
public class FormatString
{
    public static final boolean SUFFIX_BEGIN = true;
    public static final boolean SUFFIX_END = false;

    /**
     * The scale of the long form: the actuators hold thousandths and callers pass them times 100.
     */
    private static final double LONG_SCALE = 100000.0;

    public static String formatWithUnits(long value, String units, int decimals, boolean omitUnits, String space)
    {
        // Example: -2000000 becomes -20.0, which formats with one decimal as "-20.0 dBm".
        return formatWithUnits(value / LONG_SCALE, units, decimals, omitUnits, space);
    }

    public static String formatWithUnits(double value, String units, int decimals, boolean omitUnits, String space)
    {
        // With grouping off, 12345.6 prints without a thousands separator. The decimal sign
        // follows the default locale.
        DecimalFormat format = new DecimalFormat();
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        String number = format.format(value);
        return omitUnits ? number : number + space + units;
    }
}
