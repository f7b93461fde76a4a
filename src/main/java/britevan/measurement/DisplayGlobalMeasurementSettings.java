/*
 * Builds the display.global settings once as a lazily created singleton. Each actuator is created
 * under that topic and added to the base settings. The constructor then sets validators, palette
 * and starting values and finishes with refresh. Screens reach the actuators through the getters.
 */
package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.util.Text;
import britevan.util.chanstd.Band;

/**
 * Display settings shared by every screen: frequency or channel units, the channel standard, the
 * frequency and channel steps, the RF input loss toggle with its stashed loss, and GPS location.
 */
public class DisplayGlobalMeasurementSettings extends MeasurementSettings
{
    /**
     * The topic is passed to super and to every actuator here, so each setting is sent and
     * received under it.
     */
    public static final String TOPIC_DISPLAY_GLOBAL = "display.global";

    /**
     * Shared through instance(); clearInstance drops it so the next call builds new settings with
     * their starting values.
     */
    private static DisplayGlobalMeasurementSettings instance;

    /** 0 shows frequencies, 1 shows channels. */
    private final ListActuator chanFreqUnits = new ListActuator(TOPIC_DISPLAY_GLOBAL, "chanFreqUnits",
            Text.Freq_slash_Chan, new Value[] {Value.createValue(Text.Freq, 0), Value.createValue(Text.Chan, 1)});
    private final ListActuator chanStd = createChanStd(TOPIC_DISPLAY_GLOBAL, "chanStd", Text.Chan_Std);
    private final LongActuator channelStep = new LongActuator(TOPIC_DISPLAY_GLOBAL, "chanStep", Text.Chan_Step, 1L);
    private final FrequencyActuator frequencyStep = new FrequencyActuator(TOPIC_DISPLAY_GLOBAL, "freqStep", Text.Freq_Step);
    /** 0 steps by the frequency step the measurement works out, 1 by frequencyStep. */
    private final ListActuator frequencyAutoStepEnabled = new ListActuator(TOPIC_DISPLAY_GLOBAL, "freqAutoStep",
            Text.Freq_Step, new Value[] {Value.createValue(Text.Auto, 0), Value.createValue(Text.Manual, 1)});
    private final ListActuator gpsLocationToggle = new ListActuator(TOPIC_DISPLAY_GLOBAL, "gpsLocation",
            "GPS", createOnOffValueSet());
    private final ListActuator inLossToggle = new ListActuator(TOPIC_DISPLAY_GLOBAL, "inLossToggle",
            Text.RF_IN_Loss, createOnOffValueSet());
    private final LongActuator stashingInLoss = LongActuator.createLoss(TOPIC_DISPLAY_GLOBAL, "inLoss",
            Text.RF_IN_Loss, 0);

    private DisplayGlobalMeasurementSettings()
    {
        super(TOPIC_DISPLAY_GLOBAL);
        add(chanFreqUnits);
        add(chanStd);
        add(channelStep);
        add(frequencyStep);
        add(frequencyAutoStepEnabled);
        add(gpsLocationToggle);
        add(inLossToggle);
        add(stashingInLoss);

        // Channel step from 1 to 1000.
        channelStep.setValidator(new RangeValidator(1, 1000));
        channelStep.setPalette(Palette.createUnsignedInteger());
        // Frequency step from 1 to 1000000000. It starts at 1000000 and moves by 100000 per
        // increment, so ten increments take it from 1000000 to 2000000.
        frequencyStep.setValidator(new RangeValidator(1, 1000000000));
        frequencyStep.setValue(1000000);
        frequencyStep.setIncrement(100000);
        // refresh runs only after every actuator has been added and given its validator and
        // starting value.
        refresh();
    }

    public static DisplayGlobalMeasurementSettings instance()
    {
        // Built on the first call; later calls return the same object until clearInstance.
        if (instance == null)
        {
            instance = new DisplayGlobalMeasurementSettings();
        }
        return instance;
    }

    public static void clearInstance()
    {
        instance = null;
    }

    /** A list of all channel standards, by their index in Band.getBands(). */
    public static ListActuator createChanStd(String topic, String key, String label)
    {
        // The value number of each entry is its index in Band.getBands(), so a stored number names
        // a different band if that array changes order.
        Band[] bands = Band.getBands();
        Value[] values = new Value[bands.length];
        for (int i = 0; i < bands.length; i++)
        {
            values[i] = Value.createValue(bands[i].toString(), i);
            // The short label comes from toString and the long label from getLongName.
            values[i].setLongLabel(bands[i].getLongName());
        }
        return new ListActuator(topic, key, label, values);
    }

    public ListActuator getChanFreqUnits()
    {
        return chanFreqUnits;
    }

    public ListActuator getChanStd()
    {
        return chanStd;
    }

    public LongActuator getChannelStep()
    {
        return channelStep;
    }

    public FrequencyActuator getFrequencyStep()
    {
        return frequencyStep;
    }

    public ListActuator getFrequencyAutoStepEnabled()
    {
        return frequencyAutoStepEnabled;
    }

    public ListActuator getGpsLocationToggle()
    {
        return gpsLocationToggle;
    }

    public ListActuator getInLossToggle()
    {
        return inLossToggle;
    }

    public LongActuator getStashingInLoss()
    {
        return stashingInLoss;
    }
}
