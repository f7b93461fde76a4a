/*
 * Builds the source actuators once, under the instrument topic and its display companion topic,
 * and registers them with the base settings. The constructor groups the loss toggle, live RF
 * output loss and stashed loss together. It gives the level and centre frequency their limits and
 * starting values and ties the centre frequency to the global channel and frequency step settings.
 * It ends with refresh().
 */
package britevan.measurement;

import britevan.util.Text;
import britevan.util.chanstd.BandSelector;

/**
 * Singleton with the signal generator (source) settings: center frequency, level, RF output
 * on/off and the RF output loss, tied to an on/off toggle and a stashed loss.
 */
public class SigGenMeasurementSettings extends MeasurementSettings
{
    public static final String TOPIC_SOURCE = "source";
    /**
     * Evaluates to "display.source"; the loss toggle and the stashed loss are keyed here rather
     * than under the instrument's source topic.
     */
    static final String DISPLAY_TOPIC = "display." + TOPIC_SOURCE;

    private static SigGenMeasurementSettings instance;

    private final FrequencyActuator centerFrequency = CenterFrequencyActuator.createCenterFrequencyActuator(TOPIC_SOURCE, "cf");
    /** The output level in thousandths of a dBm, -120 to 0 dBm, stepped by 1 dB. */
    private final LongActuator level = LongActuator.createPower(TOPIC_SOURCE, "level", Text.Level,
            new RangeValidator(-120000L, 0L, 2), "dBm", 1000);
    private final ListActuator rfOut = new ListActuator(TOPIC_SOURCE, "rfOut", Text.RF_OUT, createOnOffValueSet());
    private final LongActuator rfOutLoss = LongActuator.createLoss(TOPIC_SOURCE, "atten", Text.RF_OUT_Loss, 0);
    private final ListActuator lossToggle = new ListActuator(DISPLAY_TOPIC, "lossToggle", Text.RF_OUT_Loss, createOnOffValueSet());
    private final LongActuator stashedLoss = LongActuator.createLoss(DISPLAY_TOPIC, "outLoss", Text.RF_OUT_Loss, 0);

    private SigGenMeasurementSettings()
    {
        super(TOPIC_SOURCE);
        add(centerFrequency);
        add(level);
        add(rfOut);
        add(rfOutLoss);
        add(lossToggle);
        add(stashedLoss);

        // The toggle, the live loss and the stashed loss are passed together as one set; all three
        // were registered with add() just above.
        makeStashedLossActuatorSet(lossToggle, rfOutLoss, stashedLoss);
        // -30000 thousandths is -30 dBm, inside the -120000 to 0 range of the level validator.
        level.setValue(-30000);
        // The source frequency limits go on before the 1 GHz starting value (1000000000 Hz) is
        // set.
        setValidatorToFreqSrcLimits(centerFrequency);
        centerFrequency.setValue(1000000000L);
        DisplayGlobalMeasurementSettings global = DisplayGlobalMeasurementSettings.instance();
        new FreqChanActuatorConfigurator(centerFrequency, global.getChanFreqUnits(), global.getChanStd(),
                global.getChannelStep(), global.getFrequencyStep(), BandSelector.getGlobalBandSelector());
        refresh();
    }

    /**
     * Builds the instance on the first call, with no locking; later calls return that same object.
     */
    public static SigGenMeasurementSettings instance()
    {
        if (instance == null)
        {
            instance = new SigGenMeasurementSettings();
        }
        return instance;
    }

    public FrequencyActuator getCenterFrequency() { return centerFrequency; }
    public LongActuator getLevel() { return level; }
    public ListActuator getRfOut() { return rfOut; }
    public LongActuator getRfOutLoss() { return rfOutLoss; }
    public ListActuator getLossToggle() { return lossToggle; }
    public LongActuator getStashedLoss() { return stashedLoss; }
}
