package britevan.gui;

import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandSegment;
import britevan.util.chanstd.BandSelector;
import britevan.util.chanstd.InvalidFrequencyException;

/**
 * Turns a frequency into the channel of the band currently chosen by a band selector. The forward
 * conversion takes forward (downlink) frequencies; the reverse one takes reverse (uplink)
 * frequencies and maps them onto the forward side of their band segment first. A frequency
 * outside the band gives the channel "?".
 */
public class ChannelFrequencyConversion {

	public static final String CHANNEL_UNITS = "Ch";

	private final BandSelector bandSelector;

	private final boolean reverse;

	private ChannelFrequencyConversion(BandSelector bandSelector, boolean reverse) {
		this.bandSelector = bandSelector;
		this.reverse = reverse;
	}

	public static ChannelFrequencyConversion createForward(BandSelector bandSelector) {
		return new ChannelFrequencyConversion(bandSelector, false);
	}

	public static ChannelFrequencyConversion createReverse(BandSelector bandSelector) {
		return new ChannelFrequencyConversion(bandSelector, true);
	}

	/**
	 * The channel and its units, separated by a space: "384 Ch".
	 */
	public String getChannelValue(long frequency) {
		// The array holds the number and the units; getChannel fills both.
		String[] result = getChannel(frequency, new String[2]);
		return result[0] + " " + result[1];
	}

	/**
	 * Puts the channel number into result[0] and the channel units into result[1].
	 */
	public String[] getChannel(long frequency, String[] result) {
		Band band = Band.getCurrentBand(bandSelector);
		// Only the reverse conversion shifts; forward frequencies go in as they are.
		long forwardFrequency = reverse ? toForward(band, frequency) : frequency;
		// With the 0.05 added, 383.97 gives 384, and 384.2 stays 384 because the cast drops the
		// fraction.
		try {
			// 0.05 absorbs a conversion error just below a whole channel.
			result[0] = String.valueOf((long) (band.convertFrequencyToChannelNumber(forwardFrequency) + 0.05));
		} catch (InvalidFrequencyException e) {
			// Out of band gives "?" rather than an exception, so callers always get text.
			result[0] = "?";
		}
		// Set even when the channel is "?".
		result[1] = CHANNEL_UNITS;
		return result;
	}

	/**
	 * Shifts a reverse frequency by the forward-reverse spacing of the first band segment whose
	 * forward channels hold the shifted frequency; unchanged when none does.
	 */
	private static long toForward(Band band, long frequency) {
		BandSegment[] segments = band.getBandSegments();
		for (int i = 0; i < segments.length; i++) {
			// With a forward base of 2110 MHz and a reverse base of 1920 MHz, 1950 MHz shifts to
			// 2140 MHz.
			long shifted = frequency + segments[i].getBandBaseFwdFrequency() - segments[i].getBandBaseRevFrequency();
			// The first segment that matches wins, so the order of the segments decides overlaps.
			if (segments[i].isFrequencyFwdChannel(shifted)) {
				return shifted;
			}
		}
		return frequency;
	}
}
