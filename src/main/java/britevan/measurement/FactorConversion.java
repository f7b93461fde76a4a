package britevan.measurement;

import britevan.gui.valueobject.Conversion;

import java.math.BigDecimal;

/**
 * Shows the stored value divided by a factor: with factor 1000, 20500 shows as "20.5". Typed
 * text is multiplied by the factor and rounded to a whole stored value.
 */
public class FactorConversion extends Conversion
{
    private final String label;
    protected final BigDecimal factor;
    /**
     * Fraction digits kept after dividing; further digits are rounded half up.
     */
    private int maximumFractionDigits = 3;
    private int minimumFractionDigits = 0;

    public FactorConversion(String label, String factor)
    {
        this.label = label;
        this.factor = new BigDecimal(factor);
    }

    public FactorConversion(String label, int factor)
    {
        this(label, String.valueOf(factor));
    }

    /** A conversion that always shows one fraction digit, e.g. "20.0". */
    public static FactorConversion createFixedPoint(String label, int factor)
    {
        FactorConversion c = new FactorConversion(label, factor);
        c.maximumFractionDigits = 1;
        c.minimumFractionDigits = 1;
        return c;
    }

    public FactorConversion setMaximumFractionDigits(int digits)
    {
        maximumFractionDigits = digits;
        if (minimumFractionDigits > digits)
            minimumFractionDigits = digits;
        return this;
    }

    public double getFactor()
    {
        return factor.doubleValue();
    }

    public String getLabel()
    {
        return label;
    }

    public long longValue(String userString)
    {
        // Example: with factor 1000, "20.5005" gives 20500.5, which rounds to 20501. Text that
        // BigDecimal cannot parse throws NumberFormatException.
        return new BigDecimal(userString.trim()).multiply(factor).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
    }

    public String toString(long value)
    {
        // Example: with factor 1000 and 3 digits, 20500 gives 20.500, which is trimmed to "20.5".
        // With the fixed-point setting, 20000 stays "20.0".
        BigDecimal d = new BigDecimal(value).divide(factor, maximumFractionDigits, BigDecimal.ROUND_HALF_UP);
        // trailing zeros are dropped down to the minimum number of fraction digits
        while (d.scale() > minimumFractionDigits && d.unscaledValue().mod(BigDecimal.TEN.toBigInteger()).signum() == 0)
        {
            // The dropped digit is zero, so no rounding mode is needed.
            d = d.setScale(d.scale() - 1);
        }
        return d.toString();
    }
}
