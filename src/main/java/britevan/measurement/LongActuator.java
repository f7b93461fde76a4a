package britevan.measurement;

import britevan.gui.valueobject.Conversion;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.Text;

/**
 * An actuator holding a whole number, kept inside its validator's range, shown through a
 * conversion (or the default units of a units factory) and stepped by its increment.
 */
public class LongActuator extends Actuator
{
    private ValueInterface valueObject;
    private Validator validator = new Validator();
    private int increment = 1;
    private Palette palette = Palette.createSignedInteger();
    private Conversion conversion = new UnitsConversion("");
    private UnitsFactory unitsFactory;
    private WebplugConversions.LongConversion webPlugConversion;
    /** How many sets of this actuator are telling its listeners now. */
    private int firing;

    public LongActuator(String topic, String key, String label)
    {
        // The default is not passed through the validator. A range set later can leave it outside
        // until the next setValue.
        this(topic, key, label, 0L);
    }

    public LongActuator(String topic, String key, String label, long defaultValue)
    {
        super(topic, key, label);
        valueObject = new Value(label, defaultValue);
        // send() and receive() go through this conversion. setWebPlugConversion replaces it.
        webPlugConversion = new WebplugConversions.LongConversion(this, topic, key, 1);
    }

    public LongActuator(String topic, String key, String label, Conversion conversion)
    {
        this(topic, key, label, 0L);
        // Assigned straight to the field, so no listener is told. None can have been added yet.
        this.conversion = conversion;
    }

    /**
     * The reference level of a display, in thousandths of the given unit. Its step is a tenth of
     * the scale per division and follows it.
     */
    public static LongActuator createRefLevelActuator(String topic, int defaultValue, String units,
                                                      int min, int max, final ScaleDivActuator scaleDiv)
    {
        final LongActuator a = new LongActuator(topic, "refLevel", Text.Ref_Level, defaultValue);
        // The value is held in thousandths of the units, so 1000 shows as 1.
        a.setConversion(FactorConversion.createFixedPoint(units, 1000));
        a.setValidator(new RangeValidator(min, max));
        a.setPalette(Palette.createSignedDecimal());
        // Integer division truncates. A scale division of 10000 gives a step of 1000, one of 15
        // gives 1, and one below 10 gives 0.
        a.setIncrement(scaleDiv.intValue() / 10);
        // Keeps the step at a tenth of the division whenever the scale changes.
        scaleDiv.addValueListener(new ValueListener()
        {
            public void valueChanged(ValueInterface vi)
            {
                a.setIncrement(scaleDiv.intValue() / 10);
            }
        });
        return a;
    }

    /** A loss in thousandths of a dB, 0 to 50 dB in steps of 1 dB. */
    public static LongActuator createLoss(String topic, String key, String label, int defaultValue)
    {
        LongActuator a = new LongActuator(topic, key, label, defaultValue);
        a.setConversion(new FactorConversion("dB", 1000).setMaximumFractionDigits(2));
        a.setValidator(new RangeValidator(0, 50000, 2));
        a.setPalette(Palette.createUnsignedDecimal());
        a.setIncrement(1000);
        return a;
    }

    /** A power level in thousandths of a dB, stepped by 1 dB. */
    public static LongActuator createPower(String topic, String key, String label)
    {
        // The whole int range, so the power is limited only by this validator's other rules.
        return createPower(topic, key, label, new RangeValidator(Integer.MIN_VALUE, Integer.MAX_VALUE, 2));
    }

    public static LongActuator createPower(String topic, String key, String label, RangeValidator validator)
    {
        return createPower(topic, key, label, validator, "dB", 1000);
    }

    public static LongActuator createPower(String topic, String key, String label, RangeValidator validator,
                                           String units, int increment)
    {
        LongActuator a = new LongActuator(topic, key, label);
        a.setConversion(new FactorConversion(units, 1000).setMaximumFractionDigits(2));
        a.setValidator(validator);
        a.setPalette(Palette.createSignedDecimal());
        a.setIncrement(increment);
        return a;
    }

    /**
     * A power held in thousandths of a dBm but shown and entered in watts, limited to the given
     * range of watts.
     */
    public static LongActuator createWattsPower(String topic, String key, String label,
                                                String minWatts, String maxWatts)
    {
        LongActuator a = new LongActuator(topic, key, label);
        DbmUnitsFactory units = new DbmUnitsFactory();
        // getConversion() and toString() now use watts, while the value itself stays in
        // thousandths of a dBm.
        units.setDefaultUnits(DbmUnitsFactory.getWattsConversion());
        a.setUnitsFactory(units);
        Conversion watts = DbmUnitsFactory.getWattsConversion();
        // The bounds are the watt strings turned into the held units by the watts conversion.
        a.setValidator(new RangeValidator(watts.longValue(minWatts), watts.longValue(maxWatts)));
        a.setPalette(Palette.createUnsignedDecimal());
        a.setIncrement(1000);
        return a;
    }

    /**
     * A percentage held as hundredths of a percent times factor / 100: with factor 100, 10000 is
     * 100%. Limited to 1% .. 100% in steps of 1%.
     */
    public static LongActuator createPercentActuator(String topic, String key, String label,
                                                     int defaultValue, int factor)
    {
        LongActuator a = new LongActuator(topic, key, label, defaultValue);
        a.setConversion(new FactorConversion("%", factor));
        // With factor 100 the range is 100 to 10000, that is 1% to 100%.
        a.setValidator(new RangeValidator(factor, 100 * factor));
        a.setPalette(Palette.createUnsignedDecimal());
        a.setIncrement(factor);
        return a;
    }

    /** The number of sweeps averaged, 1 to 100. */
    public static LongActuator createNumAverages(String topic, int defaultValue)
    {
        LongActuator a = new LongActuator(topic, "numAvg", Text.Averages, defaultValue);
        a.setValidator(new RangeValidator(1, 100));
        a.setPalette(Palette.createUnsignedInteger());
        return a;
    }

    public long longValue()
    {
        return valueObject.longValue();
    }

    /**
     * Keeps the value inside the validator's range and tells the listeners, even when the value
     * stays the same; only a set of the same value by one of this actuator's own listeners tells
     * nobody, so actuators linked to each other do not call each other without end.
     */
    public void setValue(long value)
    {
        value = validator.validValue(value);
        // Example: A's listener sets B, and B's listener sets A back to the value A already has.
        // That inner set returns here, so the pair does not recurse without end.
        if (value == valueObject.longValue() && firing > 0)
            return;
        valueObject.setValue(value);
        firing++;
        // The finally keeps the count right when a listener throws. Without it, every later set of
        // the same value would be dropped.
        try
        {
            fireValueChanged();
        }
        finally
        {
            firing--;
        }
    }

    public void send(long value)
    {
        // The clamped value is sent, not the one passed in.
        setValue(value);
        send();
    }

    public void send()
    {
        webPlugConversion.send(longValue());
    }

    public void receive(String wireValue)
    {
        webPlugConversion.receive(wireValue);
    }

    public ValueInterface getValueObject()
    {
        return valueObject;
    }

    /** Replaces the object holding the value and tells the listeners. */
    public void setValueObject(ValueInterface valueObject)
    {
        this.valueObject = valueObject;
        // Listeners are told even when the new object holds the same value.
        fireValueChanged();
    }

    public Validator getValidator()
    {
        return validator;
    }

    /** The present value is kept as it is, even when the new range leaves it out. */
    public void setValidator(Validator validator)
    {
        this.validator = validator;
    }

    public int getIncrement()
    {
        return increment;
    }

    public void setIncrement(int increment)
    {
        this.increment = increment;
    }

    public Palette getPalette()
    {
        return palette;
    }

    public void setPalette(Palette palette)
    {
        this.palette = palette;
    }

    /** The units the value is shown in: those of the units factory when there is one. */
    public Conversion getConversion()
    {
        // The units factory wins over the field. setConversion keeps both in step.
        if (unitsFactory != null)
            return unitsFactory.getDefaultUnits();
        return conversion;
    }

    /** Shows the value in other units and tells the listeners so displays redraw. */
    public void setConversion(Conversion conversion)
    {
        this.conversion = conversion;
        // Without this, getConversion() would go on returning the factory's old units.
        if (unitsFactory != null)
            unitsFactory.setDefaultUnits(conversion);
        fireValueChanged();
    }

    public UnitsFactory getUnitsFactory()
    {
        return unitsFactory;
    }

    public void setUnitsFactory(UnitsFactory unitsFactory)
    {
        // No listener is told, so displays keep their old units until the next change.
        this.unitsFactory = unitsFactory;
    }

    public void setWebPlugConversion(WebplugConversions.LongConversion webPlugConversion)
    {
        this.webPlugConversion = webPlugConversion;
    }

    public WebplugConversions.LongConversion getWebPlugConversion()
    {
        return webPlugConversion;
    }

    /** The value as shown, without the unit label. */
    public String toString()
    {
        // The units factory formats the value itself instead of going through getConversion().
        if (unitsFactory != null)
            return unitsFactory.toString(longValue());
        return getConversion().toString(longValue());
    }
}
