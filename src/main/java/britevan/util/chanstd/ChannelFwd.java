/*
 * Holds a channel number and its segment, and computes the forward centre frequency on each call.
 * convertToReverse builds a ChannelRev with the same number and segment, and convertToNeutral
 * returns this same object.
 */
package britevan.util.chanstd;

/**
 * A forward (downlink) channel of a band segment.
 */
public class ChannelFwd implements IChannel
{
    private final double channelNumber;
    private final BandSegment segment;

    public ChannelFwd(double channelNumber, BandSegment segment)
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
        return segment.channelToFwdFrequency(channelNumber);
    }

    public IChannel convertToReverse()
    {
        return new ChannelRev(channelNumber, segment);
    }

    public IChannel convertToNeutral()
    {
        return this;
    }

    public String toString()
    {
        return "Fwd " + channelNumber;
    }
}
