package britevan.measurement;

import britevan.util.Text;

/**
 * The scale per division of a display, in thousandths of a dB: 1 to 20 dB, 10 dB by default,
 * stepped by 1 dB.
 */
public class ScaleDivActuator extends LongActuator
{
    public ScaleDivActuator(String topic)
    {
        this(topic, 10000);
    }

    public ScaleDivActuator(String topic, int defaultValue)
    {
        super(topic, "scaleDiv", Text.Scale_slash_Div, defaultValue);
        // Values are held in thousandths of a dB, so 10000 shows as 10 dB.
        setConversion(FactorConversion.createFixedPoint("dB", 1000));
        setValidator(new RangeValidator(1000, 20000));
        setPalette(Palette.createUnsignedDecimal());
        // Each step is 1000, one dB: 10000 steps to 11000 or 9000.
        setIncrement(1000);
    }
}
