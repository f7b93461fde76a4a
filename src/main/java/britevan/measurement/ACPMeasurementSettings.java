/*
 * Holds, in one instance built on first use, the actuators of the adjacent channel power
 * measurement and its display, and registers each one with the base settings. The constructor then
 * links them together. RF input loss is tied to the global loss toggle and stash. The reference
 * level's units follow the dBm/Watts choice, and the centre frequency is set up with the global
 * channel settings. The constructor also sets validators, and while the format type is custom,
 * listeners copy each format change into the custom actuators. refresh() is called last, once
 * every actuator and listener exists.
 */
package britevan.measurement;

import britevan.gui.acp.ACPFormat;
import britevan.gui.acp.ACPFormats;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.Text;
import britevan.util.chanstd.BandSelector;

/**
 * Singleton with the adjacent channel power actuators: the channel format (from the channel
 * standard, the format list or custom values kept apart), level, loss, detector and limits.
 */
public class ACPMeasurementSettings extends MeasurementSettings
{
    /**
     * Topic of the measurement actuators; DISPLAY_TOPIC puts "display." in front of it, giving
     * "display.adjChan".
     */
    public static final String TOPIC_ACP = "adjChan";
    static final String DISPLAY_TOPIC = "display." + TOPIC_ACP;

    /**
     * Values of the dBmWattsUnits list; the units listener in the constructor checks only for
     * LEVEL_WATTS_UNIT.
     */
    static final int LEVEL_DBM_UNIT = 0;
    static final int LEVEL_WATTS_UNIT = 1;
    /** The format type value that uses the custom settings. */
    public static final int FORMAT_TYPE_CUSTOM = 2;

    /**
     * Set by the first call to instance() and kept from then on.
     */
    private static ACPMeasurementSettings instance;

    /**
     * Supplies the starting values of every custom actuator.
     */
    private static final ACPFormat defaultFormat = ACPFormats.GSM;

    /**
     * Declared before refLevel because refLevel's initializer takes it; field initializers run in
     * order, so declared after it, it would still be null.
     */
    private final ScaleDivActuator scaleDiv = new ScaleDivActuator(DISPLAY_TOPIC, 10000);
    /**
     * Its conversion is replaced by the dBmWattsUnits listener, and the DbmUnitsFactory is
     * attached in the constructor.
     */
    private final LongActuator refLevel = LongActuator.createRefLevelActuator(DISPLAY_TOPIC, 20000, "dBm", -100000, 100000, scaleDiv);
    private final ListActuator dBmWattsUnits = new ListActuator(DISPLAY_TOPIC, "levelUnits", Text.Units, new Value[] {
            Value.createValue(Text.dBm, LEVEL_DBM_UNIT),
            Value.createValue(Text.Watts, LEVEL_WATTS_UNIT)});
    private final FrequencyActuator centerFreq = CenterFrequencyActuator.createCenterFrequencyActuator(TOPIC_ACP, "cf");

    /**
     * Chooses where the channel settings come from; FORMAT_TYPE_CUSTOM selects the cust*
     * actuators.
     */
    private final ListActuator formatType = ListActuator.createFormatType(DISPLAY_TOPIC);
    private final ListActuator formatList = ListActuator.createFormatList(DISPLAY_TOPIC, ACPFormats.getFormats());

    private final FrequencyActuator priChanWidth = FrequencyActuator.createHectohertz(TOPIC_ACP, "priChanWidth", Text.Center_Chan_n_Meas_BW);
    private final LongActuator priMeasTime = new LongActuator(TOPIC_ACP, "priMeasTime", Text.Center_Chan_n_Meas_Time, FactorConversion.createFixedPoint("ms", 1000));
    private final FrequencyActuator adjChanWidth = FrequencyActuator.createHectohertz(TOPIC_ACP, "adjChanWidth", Text.Adj_Chan_n_Meas_BW);
    private final LongActuator adjMeasTime = new LongActuator(TOPIC_ACP, "adjMeasTime", Text.Adj_Chan_n_Meas_Time, FactorConversion.createFixedPoint("ms", 1000));
    private final FrequencyActuator adjChannelOffset = FrequencyActuator.createHectohertz(TOPIC_ACP, "adjChanOffset", Text.Ctr_to_Adj_n_Step_Size);
    private final FrequencyActuator adjChanStep = FrequencyActuator.createHectohertz(TOPIC_ACP, "adjChanStep", Text.Adj_to_Adj_n_Step_Size);
    /**
     * Defaults to 2; the constructor limits it to 1 through MAX_ADJ_CHANNELS.
     */
    private final LongActuator adjChanCount = new LongActuator(TOPIC_ACP, "adjChanCount", Text.Num_Adj_n_Chans, 2L);
    private final ListActuator frequencyError = new ListActuator(TOPIC_ACP, "freqErr", Text.Freq_Err, createOnOffValueSet());

    // the custom format, kept while a standard or list format is in use
    private final LongActuator custPriChanWidth = new LongActuator(DISPLAY_TOPIC, "custPriChanWidth", "", defaultFormat.getCenterChanBandwidth());
    private final LongActuator custPriMeasTime = new LongActuator(DISPLAY_TOPIC, "custPriMeasTime", "", defaultFormat.getCenterChanMeasTime());
    private final LongActuator custAdjChanWidth = new LongActuator(DISPLAY_TOPIC, "custAdjChanWidth", "", defaultFormat.getAdjChanBandwidth());
    private final LongActuator custAdjMeasTime = new LongActuator(DISPLAY_TOPIC, "custAdjMeasTime", "", defaultFormat.getAdjChanMeasTime());
    private final LongActuator custAdjChannelOffset = new LongActuator(DISPLAY_TOPIC, "custAdjChanOffset", "", defaultFormat.getCenterToAdjacentStepSize());
    private final LongActuator custAdjChanStep = new LongActuator(DISPLAY_TOPIC, "custAdjChanStep", "", defaultFormat.getAdjacentToAdjacentStepSize());
    private final LongActuator custAdjChanCount = new LongActuator(DISPLAY_TOPIC, "custAdjChanCount", "", defaultFormat.getNumAdjacentChannels());
    /**
     * The frequency error on/off choice held as 1 or 0.
     */
    private final LongActuator custFreqError = new LongActuator(DISPLAY_TOPIC, "custFreqErr", "", defaultFormat.isFreqError() ? 1L : 0L);

    /**
     * Defaults to 0; linked to the global loss toggle and stash in the constructor.
     */
    private final LongActuator rfInLoss = LongActuator.createLoss(TOPIC_ACP, "atten", Text.RF_IN_Loss, 0);
    private final ListActuator averaging = ListActuator.createStandardAveraging(TOPIC_ACP);
    private final LongActuator numAverages = LongActuator.createNumAverages(TOPIC_ACP, 100);
    private final ListActuator powerDetector = ListActuator.createPowerDetector(TOPIC_ACP);
    private final ListActuator sensitivity = ListActuator.createSensitivity(TOPIC_ACP);
    private final ListActuator rangeHold = ListActuator.createRangeHold(TOPIC_ACP);
    private final LongActuator rangeUpDown = new LongActuator(TOPIC_ACP, "rangeUpDown", "RangeUpDown");
    private final ListActuator noiseCorrection = ListActuator.createNoiseCorrection(TOPIC_ACP);

    // pass/fail limits, shown on the display only
    private final ListActuator powerLimitsToggle = new ListActuator(DISPLAY_TOPIC, "powerLimitsEnabled", Text.Power_n_Limits, createOnOffValueSet());
    /**
     * Built through createLimit, which sets the default value once the actuator exists.
     */
    private final LongActuator centerChanHighLimit = createLimit("centerHighLimit", Text.Center_Chan_n_High_Limit, "dBm", 100000L);
    private final LongActuator centerChanLowLimit = createLimit("centerLowLimit", Text.Center_Chan_n_Low_Limit, "dBm", -100000L);
    /**
     * The three adjacent channel limits are in dBc, relative to the centre channel, and start at
     * 0.
     */
    private final LongActuator adjChan1HighLimit = createLimit("adj1HighLimit", Text.Adj_Chan_1_n_High_Limit, "dBc", 0L);
    private final LongActuator adjChan2HighLimit = createLimit("adj2HighLimit", Text.Adj_Chan_2_n_High_Limit, "dBc", 0L);
    private final LongActuator adjChan3HighLimit = createLimit("adj3HighLimit", Text.Adj_Chan_3_n_High_Limit, "dBc", 0L);
    private final ListActuator frequencyLimitsToggle = new ListActuator(DISPLAY_TOPIC, "freqLimitsEnabled", Text.Frequency_n_Limits, createOnOffValueSet());
    /**
     * The range, default and step of both frequency limits are set in the constructor.
     */
    private final LongActuator frequencyHighLimit = new LongActuator(DISPLAY_TOPIC, "freqHighLimit", Text.Frequency_n_High_Limit, new UnitsConversion("Hz"));
    private final LongActuator frequencyLowLimit = new LongActuator(DISPLAY_TOPIC, "freqLowLimit", Text.Frequency_n_Low_Limit, new UnitsConversion("Hz"));

    private ACPMeasurementSettings()
    {
        super(TOPIC_ACP);

        add(scaleDiv);
        add(refLevel);
        add(dBmWattsUnits);
        add(centerFreq);
        add(formatType);
        add(formatList);
        add(priChanWidth);
        add(priMeasTime);
        add(adjChanWidth);
        add(adjMeasTime);
        add(adjChannelOffset);
        add(adjChanStep);
        add(adjChanCount);
        add(frequencyError);
        add(custPriChanWidth);
        add(custPriMeasTime);
        add(custAdjChanWidth);
        add(custAdjMeasTime);
        add(custAdjChannelOffset);
        add(custAdjChanStep);
        add(custAdjChanCount);
        add(custFreqError);
        add(rfInLoss);
        add(averaging);
        add(numAverages);
        add(powerDetector);
        add(sensitivity);
        add(rangeHold);
        add(rangeUpDown);
        add(noiseCorrection);
        add(powerLimitsToggle);
        add(centerChanHighLimit);
        add(centerChanLowLimit);
        add(adjChan1HighLimit);
        add(adjChan2HighLimit);
        add(adjChan3HighLimit);
        add(frequencyLimitsToggle);
        add(frequencyHighLimit);
        add(frequencyLowLimit);

        // Links this measurement's loss with the global RF input loss toggle and stash from
        // DisplayGlobalMeasurementSettings.
        makeStashedLossActuatorSet(getLossToggle(), rfInLoss, getStashingLoss());

        refLevel.setUnitsFactory(new DbmUnitsFactory());
        dBmWattsUnits.addValueListener(new ValueListener()
        {
            public void valueChanged(ValueInterface vi)
            {
                // Only LEVEL_WATTS_UNIT selects the Watts conversion; any other value gives dBm.
                refLevel.setConversion(vi.intValue() == LEVEL_WATTS_UNIT ? DbmUnitsFactory.getWattsConversion()
                                                                         : DbmUnitsFactory.getDbmConversion());
            }
        });

        setValidatorToFreqCalLimits(centerFreq);
        DisplayGlobalMeasurementSettings global = DisplayGlobalMeasurementSettings.instance();
        // The configurator is not stored; the constructor call alone links centerFreq with the
        // global channel units, channel standard, channel step, frequency step and band selector.
        new FreqChanActuatorConfigurator(centerFreq, global.getChanFreqUnits(), global.getChanStd(),
                global.getChannelStep(), global.getFrequencyStep(), BandSelector.getGlobalBandSelector());

        // One validator from 100 to 10000000 is shared by both bandwidths, the offset and the
        // step.
        RangeValidator widthValidator = new RangeValidator(100L, 10000000L);
        priChanWidth.setValidator(widthValidator);
        adjChanWidth.setValidator(widthValidator);
        adjChannelOffset.setValidator(widthValidator);
        adjChanStep.setValidator(widthValidator);
        configureMeasTime(priMeasTime);
        configureMeasTime(adjMeasTime);
        // The count is kept within the channels that ACPMeasurement has room for.
        adjChanCount.setValidator(new RangeValidator(1, ACPMeasurement.MAX_ADJ_CHANNELS));
        adjChanCount.setPalette(Palette.createUnsignedInteger());
        // Frequency limits may go from -1000000 to 1000000; they start at +1000 and -1000 and step
        // by 100.
        frequencyHighLimit.setValidator(new RangeValidator(-1000000L, 1000000L));
        frequencyLowLimit.setValidator(new RangeValidator(-1000000L, 1000000L));
        frequencyHighLimit.setValue(1000);
        frequencyLowLimit.setValue(-1000);
        frequencyHighLimit.setIncrement(100);
        frequencyLowLimit.setIncrement(100);

        // changes made while the custom format is in use are kept as the custom format
        priChanWidth.addValueListener(createCustomUpdaterValueListener(custPriChanWidth, formatType));
        // Each of these listeners checks the format type on every change, so edits made under a
        // standard or list format leave the custom values alone.
        priMeasTime.addValueListener(createCustomUpdaterValueListener(custPriMeasTime, formatType));
        adjChanWidth.addValueListener(createCustomUpdaterValueListener(custAdjChanWidth, formatType));
        adjMeasTime.addValueListener(createCustomUpdaterValueListener(custAdjMeasTime, formatType));
        adjChannelOffset.addValueListener(createCustomUpdaterValueListener(custAdjChannelOffset, formatType));
        adjChanStep.addValueListener(createCustomUpdaterValueListener(custAdjChanStep, formatType));
        adjChanCount.addValueListener(createCustomUpdaterValueListener(custAdjChanCount, formatType));
        // The frequency error is a list actuator; its long value, 1 or 0, goes into custFreqError.
        frequencyError.addValueListener(createCustomUpdaterValueListener(custFreqError, formatType));

        // Called only after every actuator, validator and listener above is in place.
        refresh();
    }

    private LongActuator createLimit(String key, String label, String units, long defaultValue)
    {
        // All limits share the display topic, the range -200000 to 100000 and factor 1000; only
        // key, label and units differ.
        LongActuator limit = LongActuator.createPower(DISPLAY_TOPIC, key, label,
                new RangeValidator(-200000L, 100000L, 2), units, 1000);
        limit.setValue(defaultValue);
        return limit;
    }

    private static void configureMeasTime(LongActuator measTime)
    {
        // The lowest allowed value equals the step, so one press down from the minimum goes no
        // lower.
        measTime.setValidator(new RangeValidator(1000L, Integer.MAX_VALUE));
        measTime.setIncrement(1000);
        measTime.setPalette(Palette.createUnsignedDecimal());
    }

    /**
     * A listener that, while the format type is custom, sends each new value of the actuator it
     * listens to into the given custom actuator.
     */
    public static ValueListener createCustomUpdaterValueListener(final LongActuator custom, final ListActuator formatType)
    {
        return new ValueListener()
        {
            public void valueChanged(ValueInterface vi)
            {
                // Example: with format type 2, setting priChanWidth to 30000 sends 30000 to
                // custPriChanWidth; with any other type nothing is sent.
                if (formatType.intValue() == FORMAT_TYPE_CUSTOM)
                    custom.send(vi.longValue());
            }
        };
    }

    public static ACPMeasurementSettings instance()
    {
        // Built on the first call; later calls return the same instance.
        if (instance == null)
        {
            instance = new ACPMeasurementSettings();
        }
        return instance;
    }

    /**
     * These getters return the actuators themselves, so a caller that changes one changes the
     * shared setting.
     */
    public LongActuator getScaleDiv() { return scaleDiv; }
    public LongActuator getRefLevel() { return refLevel; }
    public ListActuator getdBmWattsUnits() { return dBmWattsUnits; }
    public FrequencyActuator getCenterFreq() { return centerFreq; }
    public ListActuator getFormatType() { return formatType; }
    public ListActuator getFormatList() { return formatList; }
    public LongActuator getPriChanWidth() { return priChanWidth; }
    public LongActuator getPriMeasTime() { return priMeasTime; }
    public LongActuator getAdjChanWidth() { return adjChanWidth; }
    public LongActuator getAdjMeasTime() { return adjMeasTime; }
    public LongActuator getAdjChannelOffset() { return adjChannelOffset; }
    public LongActuator getAdjChanStep() { return adjChanStep; }
    public LongActuator getAdjChanCount() { return adjChanCount; }
    public ListActuator getFrequencyError() { return frequencyError; }
    public LongActuator getCustPriChanWidth() { return custPriChanWidth; }
    public LongActuator getCustPriMeasTime() { return custPriMeasTime; }
    public LongActuator getCustAdjChanWidth() { return custAdjChanWidth; }
    public LongActuator getCustAdjMeasTime() { return custAdjMeasTime; }
    public LongActuator getCustAdjChannelOffset() { return custAdjChannelOffset; }
    public LongActuator getCustAdjChanStep() { return custAdjChanStep; }
    public LongActuator getCustAdjChanCount() { return custAdjChanCount; }
    public LongActuator getCustFreqError() { return custFreqError; }
    public LongActuator getRfInLoss() { return rfInLoss; }
    /** The RF input loss toggle and stash are the global ones. */
    public ListActuator getLossToggle() { return DisplayGlobalMeasurementSettings.instance().getInLossToggle(); }
    /**
     * Like the loss toggle above, this is read from the global settings; the constructor calls
     * both, so the global settings are built first.
     */
    public LongActuator getStashingLoss() { return DisplayGlobalMeasurementSettings.instance().getStashingInLoss(); }
    public ListActuator getAveraging() { return averaging; }
    public LongActuator getNumAverages() { return numAverages; }
    public ListActuator getPowerDetector() { return powerDetector; }
    public ListActuator getSensitivity() { return sensitivity; }
    public ListActuator getRangeHold() { return rangeHold; }
    public LongActuator getRangeUpDown() { return rangeUpDown; }
    public ListActuator getNoiseCorrection() { return noiseCorrection; }
    public ListActuator getPowerLimitsToggle() { return powerLimitsToggle; }
    public LongActuator getCenterChanHighLimit() { return centerChanHighLimit; }
    public LongActuator getCenterChanLowLimit() { return centerChanLowLimit; }
    public LongActuator getAdjChan1HighLimit() { return adjChan1HighLimit; }
    public LongActuator getAdjChan2HighLimit() { return adjChan2HighLimit; }
    public LongActuator getAdjChan3HighLimit() { return adjChan3HighLimit; }
    public ListActuator getFrequencyLimitsToggle() { return frequencyLimitsToggle; }
    public LongActuator getFrequencyHighLimit() { return frequencyHighLimit; }
    public LongActuator getFrequencyLowLimit() { return frequencyLowLimit; }
}
