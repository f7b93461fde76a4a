/*
 * Holds a channel number and its segment, and computes the reverse centre frequency on each call.
 * convertToNeutral builds a ChannelFwd, so a neutral channel is placed at the forward frequency.
 */
package britevan.util.chanstd;

/**
 * A reverse (uplink) channel of a band segment.
 */
class ChannelRev implements IChannel
{
    private final double channelNumber;
    private final BandSegment segment;

    /**
     * The constructor is package-private, so only code in this package creates reverse channels
     * directly.
     */
    ChannelRev(double channelNumber, BandSegment segment)
    {
        this.channelNumber = channelNumber;
        this.segment = segment;
    }

    public double getChannelNumber()
    {
        return channelNumber;
    }

    public long getCenterFrequency()
    {
        return segment.channelToRevFrequency(channelNumber);
    }

    public IChannel convertToReverse()
    {
        return this;
    }

    public IChannel convertToNeutral()
    {
        return new ChannelFwd(channelNumber, segment);
    }

    public String toString()
    {
        return "Rev " + channelNumber;
    }
}
