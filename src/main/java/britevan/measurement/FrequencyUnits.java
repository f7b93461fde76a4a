package britevan.measurement;

import britevan.gui.valueobject.Conversion;

/**
 * The units of a frequency held in Hz: Hz, kHz, MHz and GHz; MHz is shown at the start.
 */
public class FrequencyUnits extends UnitsFactory
{
    /**
     * Shared by all instances. Fraction digits match each factor, so a value in Hz always shows
     * exactly, e.g. 1234567 as 1.234567 MHz.
     */
    private static final Conversion[] units =
    {
        new FactorConversion("Hz", 1).setMaximumFractionDigits(0),
        new FactorConversion("kHz", 1000).setMaximumFractionDigits(3),
        new FactorConversion("MHz", 1000000).setMaximumFractionDigits(6),
        new FactorConversion("GHz", 1000000000).setMaximumFractionDigits(9)
    };

    /**
     * Per instance; set by setDefaultUnits and used by toString.
     */
    private Conversion defaultUnits = units[2];

    public Conversion[] getUnits()
    {
        return units;
    }

    public String toString(long value)
    {
        return defaultUnits.toString(value);
    }

    public Conversion getDefaultUnits()
    {
        return defaultUnits;
    }

    public void setDefaultUnits(Conversion units)
    {
        this.defaultUnits = units;
    }
}
