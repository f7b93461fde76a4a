package britevan.gui;

import britevan.gui.valueobject.ValueInterface;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandSelector;
import britevan.util.chanstd.InvalidChannelException;
import britevan.util.chanstd.InvalidFrequencyException;

/**
 * Steps a frequency actuator in channel mode from channel to channel of the current band instead
 * of by a fixed number of Hz. Each step moves over the number of channels held in the channel
 * adjustment value (at least one), skipping the gaps between band segments and wrapping around
 * at the band ends.
 */
public class ChannelAdjustmentStrategy {

	private final ValueInterface channelAdjustment;

	private final BandSelector bandSelector;

	public ChannelAdjustmentStrategy(ValueInterface channelAdjustment, BandSelector bandSelector) {
		this.channelAdjustment = channelAdjustment;
		this.bandSelector = bandSelector;
	}

	/**
	 * The frequency one step (of channelAdjustment channels) up.
	 */
	public long increment(long frequency) {
		return adjust(frequency, 1);
	}

	/**
	 * The frequency one step (of channelAdjustment channels) down.
	 */
	public long decrement(long frequency) {
		return adjust(frequency, -1);
	}

	/**
	 * The centre frequency of the forward channel steps steps away from the channel of
	 * frequency. A frequency outside the band gives the band's default channel.
	 */
	private long adjust(long frequency, int steps) {
		// The band is read on every call, so a change of the band selector takes effect at once.
		Band band = Band.getCurrentBand(bandSelector);
		double channel;
		try {
			channel = band.convertFrequencyToChannelNumber(frequency);
		} catch (InvalidFrequencyException e) {
			// Out of band, a step jumps to the band's default channel instead of moving.
			return band.getDefaultChannel().getCenterFrequency();
		}
		// A step down with an adjustment of 3 moves three channels; an adjustment of 0 or less
		// still moves one.
		int count = Math.abs(steps) * Math.max(1, channelAdjustment.intValue());
		for (int i = 0; i < count; i++) {
			// getNextChannel and getPrevChannel skip the gaps between segments and wrap at the
			// band ends.
			channel = steps > 0 ? band.getNextChannel(channel) : band.getPrevChannel(channel);
		}
		try {
			return band.getChannelFwdByChannelNumber(channel).getCenterFrequency();
		} catch (InvalidChannelException e) {
			// A channel with no forward channel leaves the frequency unchanged.
			return frequency;
		}
	}
}
