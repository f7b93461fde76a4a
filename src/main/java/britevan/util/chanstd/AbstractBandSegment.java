/*
 * Converts between channel numbers and forward or reverse frequencies for one segment, using the
 * same linear formula in both directions. Both directions share the channel width, the start and
 * end channels and the base channel; only the base frequency differs. The range tests compare a
 * frequency with the frequencies of the start and end channels. frequencyToChannel uses the
 * forward test to decide which base frequency to subtract.
 */
package britevan.util.chanstd;

/**
 * A band segment whose channel n lies at base + width * (n - baseChannel), forward and reverse
 * alike. For example US cellular channel 1..799 uses base 870 MHz / 825 MHz, base channel 0 and
 * 30 kHz, so channel 384 is at 881.52 MHz forward.
 */
public class AbstractBandSegment implements BandSegment
{
    private final long baseFwdFrequency;
    private final long baseRevFrequency;
    private final long channelWidth;
    private final int startChannel;
    private final int endChannel;
    private final int baseChannel;

    public AbstractBandSegment(long baseFwdFrequency, long baseRevFrequency, long channelWidth,
                               int startChannel, int endChannel, int baseChannel)
    {
        this.baseFwdFrequency = baseFwdFrequency;
        this.baseRevFrequency = baseRevFrequency;
        this.channelWidth = channelWidth;
        this.startChannel = startChannel;
        this.endChannel = endChannel;
        this.baseChannel = baseChannel;
    }

    public int getStartChannelNumber()
    {
        return startChannel;
    }

    public int getEndChannelNumber()
    {
        return endChannel;
    }

    public long getChannelBandWidth()
    {
        return channelWidth;
    }

    public long getBandBaseFwdFrequency()
    {
        return baseFwdFrequency;
    }

    public long getBandBaseRevFrequency()
    {
        return baseRevFrequency;
    }

    public long channelToFwdFrequency(double channelNumber)
    {
        // The channel number may be fractional, and the offset is rounded to the nearest Hz. For
        // example, with a width of 30000, channel base + 0.5 lies 15000 Hz above the base
        // frequency.
        return baseFwdFrequency + Math.round(channelWidth * (channelNumber - baseChannel));
    }

    public long channelToRevFrequency(double channelNumber)
    {
        return baseRevFrequency + Math.round(channelWidth * (channelNumber - baseChannel));
    }

    public boolean isFrequencyFwdChannel(long frequency)
    {
        // Both ends are inclusive and are the centre frequencies of the start and end channels. A
        // frequency above the end channel's centre, even within half a channel, is therefore
        // outside.
        return frequency >= channelToFwdFrequency(startChannel) && frequency <= channelToFwdFrequency(endChannel);
    }

    private boolean isFrequencyRevChannel(long frequency)
    {
        return frequency >= channelToRevFrequency(startChannel) && frequency <= channelToRevFrequency(endChannel);
    }

    public boolean isFrequencyInBandSegment(long frequency)
    {
        return isFrequencyFwdChannel(frequency) || isFrequencyRevChannel(frequency);
    }

    public double frequencyToChannel(long frequency)
    {
        // The forward range is checked first, so it wins wherever the two ranges overlap. A
        // frequency in neither range is measured from the reverse base and gives a channel outside
        // start..end.
        long base = isFrequencyFwdChannel(frequency) ? baseFwdFrequency : baseRevFrequency;
        // The cast to double keeps the fraction. An offset of 15000 Hz with a width of 30000 gives
        // the base channel plus 0.5.
        return baseChannel + (double) (frequency - base) / channelWidth;
    }
}
