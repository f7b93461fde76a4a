package britevan.measurement;

import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.Text;
import britevan.util.chanstd.BandSelector;

/**
 * Keeps a center frequency actuator in the units of the global frequency/channel setting: in
 * channel units it shows channels of the selected band and steps by the channel step, otherwise
 * it shows frequency and steps by the frequency step.
 */
public class FreqChanActuatorConfigurator implements ValueListener
{
    private final FrequencyActuator frequency;
    private final ListActuator chanFreqUnits;
    private final LongActuator channelStep;
    private final LongActuator frequencyStep;
    private final BandSelector bandSelector;
    /**
     * Kept from construction, so the frequency label comes back after leaving channel units.
     */
    private final String frequencyLabel;

    public FreqChanActuatorConfigurator(FrequencyActuator frequency, ListActuator chanFreqUnits,
                                        ListActuator chanStd, LongActuator channelStep,
                                        LongActuator frequencyStep, BandSelector bandSelector)
    {
        this.frequency = frequency;
        this.chanFreqUnits = chanFreqUnits;
        this.channelStep = channelStep;
        this.frequencyStep = frequencyStep;
        this.bandSelector = bandSelector;
        this.frequencyLabel = frequency.getLabel();

        // A change of units, channel standard or frequency step reconfigures the actuator.
        chanFreqUnits.addValueListener(this);
        chanStd.addValueListener(this);
        frequencyStep.addValueListener(this);
        // Run once now, so the actuator matches the current setting before any change.
        configure();
    }

    public void valueChanged(ValueInterface vi)
    {
        configure();
    }

    /** 1 is channel units. */
    private void configure()
    {
        if (chanFreqUnits.intValue() == 1)
        {
            frequency.configureForChannels(Text.Center_Chan, bandSelector, channelStep);
        }
        else
        {
            frequency.configureForFreq(frequencyLabel);
            frequency.setIncrement(frequencyStep.intValue());
        }
    }
}
