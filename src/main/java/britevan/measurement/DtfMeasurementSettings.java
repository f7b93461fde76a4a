/*
 * Keeps the distance-to-fault settings as one lazily built singleton of actuators and wires
 * listeners between them. The constructor registers the actuators, seeds defaults, attaches
 * listeners and then sends everything with refresh. Changes to either frequency pair or to the
 * distance/frequency mode recompute the cable attenuation from the selected cable's loss at
 * mid-span. A change to calcDist resets the allowed distance-window range. A change to the
 * system's DTF units switches the distance and attenuation actuators between feet and metres.
 * clearInstance detaches the listener registered on the system settings, so the next instance()
 * call builds afresh.
 */
package britevan.measurement;

import britevan.gui.dtf.Cable;
import britevan.gui.dtf.Cables;
import britevan.gui.valueobject.Conversion;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.Text;

import java.util.Vector;

/**
 * Holds the DTF measurement settings as a set of Actuators and
 * Validators, which are created once.  The settings can be sent by
 * calling refresh( ), and be read back by calling invalidate() and
 * then again refresh( ).
 **/
public class DtfMeasurementSettings extends MeasurementSettings
{
    private static DtfMeasurementSettings instance;

    public static final String TOPIC_DTF = "antDtf";
    public static final String TOPIC_DTF_DISPLAY = "display." + TOPIC_DTF;
    public static final String KEY_DTF_DISTANCE = "distance";
    public static final String KEY_DTF_DISTANCE_UNITS = "units";
    public static final String KEY_DTF_CABLE_ATTENUATION = "cableAtten";
    public static final String KEY_DTF_CABLE_VELOCITY = "cableVelocity";
    public static final String KEY_DTF_CABLE_KEY = "cableKey_";
    public static final String KEY_DTF_CABLE_TYPE = "cableType";
    /**
     * The two values of distFreqMode. updateAttenuation takes its mid frequency from startFreq and
     * stopFreq in FREQUENCY_MODE, and from calcStartFreq and calcStopFreq in DISTANCE_MODE.
     */
    public static final int FREQUENCY_MODE = 0;
    public static final int DISTANCE_MODE  = 1;

    // must be declared before refLevel, which uses it
    private ScaleDivActuator scaleDiv = new ScaleDivActuator(TOPIC_DTF_DISPLAY);
    private LongActuator refLevel = LongActuator.createRefLevelActuator(TOPIC_DTF_DISPLAY, 0, "dB", -10000, 150000, scaleDiv);
    private LongActuator numAverages = LongActuator.createNumAverages(TOPIC_DTF, 100);
    /**
     * Shared by distance and distanceWindowLength, with bounds 100 to 30480 in their raw units.
     * updateDistanceWindowRange later replaces it on distanceWindowLength.
     */
    private Validator distanceValidator = new RangeValidator(100L, 30480L, 0);
    private LongActuator distance = new LongActuator(TOPIC_DTF, KEY_DTF_DISTANCE, Text.Distance, 0L);

    private ListActuator averaging = ListActuator.createStandardAveraging(TOPIC_DTF);

    // cable types: 1 = RG, 2 = BTS, 0 = custom
    private ListActuator cableType = new ListActuator(TOPIC_DTF_DISPLAY, KEY_DTF_CABLE_TYPE, Text.Cable_Type,
        new Value[] {
            Value.createValue(Text.RG, 1),
            Value.createValue(Text.BTS, 2),
            Value.createValue(Text.Cust, 0),
        });

    private Cables cables = new Cables();

    /**
     * Each list's key ends in 1 or 2, matching the cableType value under which attenuationUpdater
     * reads that list.
     */
    private ListActuator rgCableList = new ListActuator(TOPIC_DTF_DISPLAY, KEY_DTF_CABLE_KEY+1, Text.Select_Cable, cableVectorToArray(cables.getRGCables()));
    private ListActuator hlxCableList = new ListActuator(TOPIC_DTF_DISPLAY, KEY_DTF_CABLE_KEY+2, Text.Select_Cable, cableVectorToArray(cables.getHeliaxCables()));

    private LongActuator cableVelocity = LongActuator.createPercentActuator(TOPIC_DTF, KEY_DTF_CABLE_VELOCITY, Text.Prop_Vel, 10000, 100);
    private LongActuator cableAttenuation = new LongActuator(TOPIC_DTF, KEY_DTF_CABLE_ATTENUATION, Text.Cable_Atten);
    private ListActuator interferenceRejection = ListActuator.createInterferenceRejection(getTopic());
    private FrequencyActuator startFreq = FrequencyActuator.createGlobalKilohertz(TOPIC_DTF, "start", Text.Start_Freq);
    private FrequencyActuator stopFreq = FrequencyActuator.createGlobalKilohertz(TOPIC_DTF, "stop", Text.Stop_Freq);
    private ListActuator distFreqMode = new ListActuator(TOPIC_DTF, "distFreqMode", Text.Freq_Range,
                                                         new Value[] {
                                                             Value.createValue(Text.Manual, FREQUENCY_MODE),
                                                             Value.createValue(Text.Auto, DISTANCE_MODE),
                                                         });
    /**
     * Receives the measured distance and bounds the distance window. It gets a unit system but no
     * range validator.
     */
    private LongActuator calcDist = new LongActuator(TOPIC_DTF, "calcDist", Text.Measured_Distance);
    private FrequencyActuator calcStartFreq = FrequencyActuator.createKilohertz(TOPIC_DTF, "calcStart", Text.Start_Freq);
    private FrequencyActuator calcStopFreq = FrequencyActuator.createKilohertz(TOPIC_DTF, "calcStop", Text.Stop_Freq);
    private LongActuator distanceWindowLength = new LongActuator(TOPIC_DTF, "displayDist", Text.Display_n_Distance);
    private ListActuator faultIndicator = new ListActuator(TOPIC_DTF_DISPLAY, "faultIndicator", Text.Fault_n_Indicators,
                                                           new Value[] {
                                                               Value.createValue(Text.On, 1),
                                                               Value.createValue(Text.Off, 0),
                                                           });

    /**
     * Shortest distance window allowed, counted in trace points.
     */
    static final int MINIMUM_NUMBER_OF_POINTS_IN_WINDOW = 4;

    /** Kept to be taken off the system setting by clearInstance. */
    private ValueListener feetMeterUpdater;

    /**
     * Recomputes attenuation from the cable selected in the list for the current cable type. Cable
     * type 0, the custom type, leaves the attenuation untouched.
     */
    private ValueListener attenuationUpdater = new ValueListener () {
        public void valueChanged(ValueInterface source)
        {
            int selectedCableType = getCableType().getSelectedValue().intValue();
            if (selectedCableType == 1)
            {
                updateAttenuation((Cable)rgCableList.getSelectedValue());
            }
            else if (selectedCableType == 2)
            {
                updateAttenuation((Cable)hlxCableList.getSelectedValue());
            }
        }
    };

    private DtfMeasurementSettings()
    {
        super(TOPIC_DTF);

        add(interferenceRejection);
        add(numAverages);
        add(averaging);

        add(distance);
        add(cableType);
        add(rgCableList);
        add(hlxCableList);
        add(cableVelocity);
        add(cableAttenuation);
        add(startFreq);
        add(stopFreq);
        add(distFreqMode);
        add(calcDist);
        add(calcStartFreq);
        add(calcStopFreq);
        add(faultIndicator);
        add(distanceWindowLength);

        setValidatorToFreqSrcLimits(startFreq);
        setValidatorToFreqSrcLimits(stopFreq);
        // the band of the loss measurements, set before the listeners below are attached
        startFreq.setValue(1850000000L);
        stopFreq.setValue(1990000000L);

        startFreq.addValueListener(PercentValueListener.createTenPercentValueListener(startFreq));
        calcStartFreq.addValueListener(attenuationUpdater);
        calcStopFreq.addValueListener(attenuationUpdater);
        startFreq.addValueListener(attenuationUpdater);
        stopFreq.addValueListener(attenuationUpdater);
        distFreqMode.addValueListener(attenuationUpdater);

        stopFreq.addValueListener(PercentValueListener.createTenPercentValueListener(stopFreq));

        refLevel.setPalette(Palette.createSignedDecimal());

        configureDistanceActuator(calcDist);
        configureDistanceActuatorWithValidator(distance);
        configureDistanceActuatorWithValidator(distanceWindowLength);

        // calcDist's listener is attached below, which then sets the distance-window range from it.
        calcDist.setValue(10000);
        distance.setValue(10000);
        distanceWindowLength.setValue(10000);

        cableAttenuation.setPalette(Palette.createUnsignedDecimal());
        cableAttenuation.setUnitsFactory(new AttenuationUnitSystem());

        SystemMeasurementSettings.instance().getDtfUnits().addValueListener(feetMeterUpdater = new ValueListener() {
            public void valueChanged(ValueInterface vi)
            {
                updateFeetMeter();
            }
        });

        calcDist.addValueListener(new ValueListener() {
            public void valueChanged(ValueInterface vi)
            {
                updateDistanceWindowRange();
            }
        });
        // Covers the initial calcDist of 10000: min = 10000 / 256 * 4 = 39 * 4 = 156, so the
        // window may range from 156 to 10000.
        updateDistanceWindowRange();

        // Applies the current system units once, since the listener only fires on later changes.
        updateFeetMeter();

        // Sends every registered setting after the units, ranges and defaults above are in place.
        refresh();

        createHardwareFeatureListener(refLevel, scaleDiv, TOPIC_DTF);
    }

    /**
     * Division comes before multiplication, so min is calcDist / TRACE_LENGTH rounded down, times
     * MINIMUM_NUMBER_OF_POINTS_IN_WINDOW. For any calcDist below 256 the minimum is 0, for example
     * 200 / 256 = 0. The window may never exceed calcDist itself.
     */
    private void updateDistanceWindowRange()
    {
        int max = calcDist.intValue();
        int min = calcDist.intValue() / DistanceToFaultMeasurement.TRACE_LENGTH * MINIMUM_NUMBER_OF_POINTS_IN_WINDOW;

        distanceWindowLength.setValidator(new RangeValidator(min, max));
    }

    private void updateFeetMeter()
    {
        if (SystemMeasurementSettings.instance().getDtfUnits().intValue() == SystemMeasurementSettings.VALUE_FEET)
        {
            setDtfFeet();
        }
        else
        {
            setDtfMeters();
        }
    }

    private void configureDistanceActuatorWithValidator(LongActuator a)
    {
        a.setValidator(distanceValidator);
        configureDistanceActuator(a);
    }

    private void configureDistanceActuator(LongActuator a)
    {
        a.setUnitsFactory(new DistanceUnitSystem(a));
    }

    /**
     * Builds the instance on first use. After clearInstance, the next call builds a new one, which
     * registers a new units listener.
     */
    public static DtfMeasurementSettings instance()
    {
        if (instance == null)
        {
            instance = new DtfMeasurementSettings();
        }
        return instance;
    }

    /**
     * Removes the units listener before dropping the instance, so the cleared instance no longer
     * reacts to unit changes.
     */
    public static void clearInstance()
    {
        if (instance != null)
            SystemMeasurementSettings.instance().getDtfUnits().removeValueListener(instance.feetMeterUpdater);
        instance = null;
    }

    /**
     * Vector.copyInto throws ArrayStoreException if any element is not a Cable.
     */
    private Cable[] cableVectorToArray(Vector v)
    {
        Cable[] result = new Cable[v.size()];
        v.copyInto(result);
        return result;
    }

    public LongActuator getScaleDiv()
    {
        return scaleDiv;
    }

    public LongActuator getRefLevel()
    {
        return refLevel;
    }

    public LongActuator getNumAverages()
    {
        return numAverages;
    }

    public LongActuator getDistance()
    {
        return distance;
    }

    private void setDtfFeet()
    {
        setFeetMeterUnits(((DistanceUnitSystem)distance.getUnitsFactory()).footConversion, AttenuationUnitSystem.dbPer100ft);
    }

    private void setDtfMeters()
    {
        setFeetMeterUnits(((DistanceUnitSystem)distance.getUnitsFactory()).meterConversion, AttenuationUnitSystem.dbPer100m);
    }

    /**
     * The units change on all four actuators before any value change is fired, so every listener
     * sees the new units. Passing distance's conversions to calcDist and distanceWindowLength
     * works because their unit systems pick their own conversion with the same label.
     */
    private void setFeetMeterUnits(Conversion distanceConversion, Conversion attenuationConversion)
    {
        distance.getUnitsFactory().setDefaultUnits(distanceConversion);
        calcDist.getUnitsFactory().setDefaultUnits(distanceConversion);
        distanceWindowLength.getUnitsFactory().setDefaultUnits(distanceConversion);
        cableAttenuation.getUnitsFactory().setDefaultUnits(attenuationConversion);
        distance.fireValueChanged();
        calcDist.fireValueChanged();
        distanceWindowLength.fireValueChanged();
        cableAttenuation.fireValueChanged();
    }

    public ListActuator getAveraging()
    {
        return averaging;
    }

    public ListActuator getCableType()
    {
        return cableType;
    }

    public ListActuator getRgCableList()
    {
        return rgCableList;
    }

    public ListActuator getHlxCableList()
    {
        return hlxCableList;
    }

    public LongActuator getCableVelocity()
    {
        return cableVelocity;
    }

    public LongActuator getCableAttenuation()
    {
        return cableAttenuation;
    }

    public ListActuator getInterferenceMode()
    {
        return interferenceRejection;
    }

    public FrequencyActuator getStartFreq()
    {
        return startFreq;
    }

    public FrequencyActuator getStopFreq()
    {
        return stopFreq;
    }

    public ListActuator getDistFreqMode()
    {
        return distFreqMode;
    }

    public LongActuator getCalcDist()
    {
        return calcDist;
    }

    public FrequencyActuator getCalcStartFreq()
    {
        return calcStartFreq;
    }

    public FrequencyActuator getCalcStopFreq()
    {
        return calcStopFreq;
    }

    public LongActuator getDistanceWindowLength()
    {
        return distanceWindowLength;
    }

    public ListActuator getFaultIndicator()
    {
        return faultIndicator;
    }

    /**
     * With the seeded 1850000000 and 1990000000 in FREQUENCY_MODE, freq = 1850000000 + 140000000 /
     * 2 = 1920000000. Any other mode value leaves freq at 0. The cable's loss at that frequency is
     * passed to cableAttenuation.send.
     */
    public static void updateAttenuation(Cable cable) {
        long freq = 0;

        if (instance().getDistFreqMode().intValue() == FREQUENCY_MODE) {
            freq = instance().getStartFreq().longValue() + ((instance().getStopFreq().longValue() - instance().getStartFreq().longValue()) / 2);
        }
        else if (instance().getDistFreqMode().intValue() == DISTANCE_MODE) {
            freq = instance().getCalcStartFreq().longValue() + ((instance().getCalcStopFreq().longValue() - instance().getCalcStartFreq().longValue()) / 2);
        }
        instance().getCableAttenuation().send(cable.getAttenuationInDbPer100Meters(freq));
   }

    /**
     * Formats attenuation through one of two conversions shared by all instances, dB/100m by
     * default, each showing at most two decimal places.
     */
    private static class AttenuationUnitSystem extends UnitsFactory
    {
        public final static Conversion dbPer100m = new FactorConversion("dB/100m", "1000").setMaximumFractionDigits(2);
        public final static Conversion dbPer100ft = new FactorConversion("dB/100ft", "3280").setMaximumFractionDigits(2);
        private final static Conversion[] allUnits = new Conversion[] {dbPer100m, dbPer100ft};

        private Conversion units;

        public AttenuationUnitSystem()
        {
            units = dbPer100m;
        }

        public Conversion[] getUnits()
        {
            return allUnits;
        }

        public String toString(long value)
        {
            return units.toString(value);
        }

        public Conversion getDefaultUnits()
        {
            return units;
        }

        public void setDefaultUnits(Conversion units)
        {
            this.units = units;
        }
    }

    /**
     * Each distance actuator gets its own pair of conversions bound to that actuator, in metres by
     * default. getUnits builds a new array on every call.
     */
    private static class DistanceUnitSystem extends UnitsFactory
    {
        public final RelativeFactorConversion footConversion;
        public final RelativeFactorConversion meterConversion;

        private Conversion units;

        public DistanceUnitSystem(LongActuator actuator)
        {
            meterConversion = new RelativeFactorConversion("m", "100", actuator);
            footConversion = new FootConversion("ft", "30.48", actuator);

            // show feet without decimal places
            footConversion.setMaximumFractionDigits(0);

            units = meterConversion;
        }

        public Conversion[] getUnits()
        {
            return new Conversion[] {meterConversion, footConversion};
        }

        public String toString(long value)
        {
            return units.toString(value);
        }

        public Conversion getDefaultUnits()
        {
            return units;
        }

        /** Takes this actuator's own conversion of the same units, so steps follow its value. */
        public void setDefaultUnits(Conversion units)
        {
            this.units = units.getLabel().equals(footConversion.getLabel()) ? footConversion : meterConversion;
        }
    }

    private static class FootConversion extends RelativeFactorConversion
    {
        public FootConversion(String unitString, String footToUnit, LongActuator actuator)
        {
            super(unitString, footToUnit, actuator);
        }

        /**
         * Works out the step in whole units, then scales it back by the factor. With a factor of
         * 30.48 and a value of 10000, (10000 * 1000) / 30.48 casts to 328083 and integer division
         * by 1000 gives 328. That 328 goes with 10 to calculateTruncatedPercentIncrement, and the
         * result is multiplied by getFactor().
         */
        int getStep()
        {
            int step = calculateTruncatedPercentIncrement((int)((actuator.intValue() * 1000) / factor.doubleValue()) / 1000, 10);
            return (int)(step * getFactor());
        }
    }
}
