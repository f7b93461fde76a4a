package britevan.gui;

import britevan.gui.valueobject.ValueInterface;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandSelector;

/**
 * Shows a frequency in Hz as the channel it falls on in the band of the band selector: the
 * channel number with the units "Ch". Forward and reverse frequencies are both recognised.
 */
public class FrequencyToChannelStrategy extends NumberFieldStrategy {

	private final BandSelector bandSelector;

	private final ChannelFrequencyConversion forward;

	private final ChannelFrequencyConversion reverse;

	/**
	 * @param channelStep the step between shown channels; the channel of each frequency does not
	 *        depend on it, so it is not kept
	 */
	public FrequencyToChannelStrategy(ValueInterface channelStep, BandSelector bandSelector) {
		super(ChannelFrequencyConversion.CHANNEL_UNITS);
		this.bandSelector = bandSelector;
		// Both conversions are built once from the same band selector.
		forward = ChannelFrequencyConversion.createForward(bandSelector);
		reverse = ChannelFrequencyConversion.createReverse(bandSelector);
	}

	public String[] formatWithUnits(long frequency, String[] result) {
		// The band is looked up on every call, so a band change applies to the next value. Any
		// frequency not recognised as forward goes to the reverse conversion.
		boolean isForward = Band.getCurrentBand(bandSelector).isFrequencyFwdChannel(frequency);
		return (isForward ? forward : reverse).getChannel(frequency, result);
	}
}
