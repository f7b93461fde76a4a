package britevan.util.chanstd;

/**
 * A run of evenly spaced channels within a band, with their forward (downlink) and reverse
 * (uplink) frequencies.
 */
public interface BandSegment
{
    /**
     * Both ends are inclusive: AbstractBandSegment counts the frequencies of the start and end
     * channels as inside the segment.
     */
    int getStartChannelNumber();

    int getEndChannelNumber();

    /** The channel spacing in Hz. */
    long getChannelBandWidth();

    /** The forward frequency, in Hz, of the segment's base channel. */
    long getBandBaseFwdFrequency();

    /** The reverse frequency, in Hz, of the segment's base channel. */
    long getBandBaseRevFrequency();

    /** The forward centre frequency of a channel number of this segment. */
    long channelToFwdFrequency(double channelNumber);

    /** The reverse centre frequency of a channel number of this segment. */
    long channelToRevFrequency(double channelNumber);

    /** True when the frequency lies within the forward frequencies of this segment's channels. */
    boolean isFrequencyFwdChannel(long frequency);

    /** True when the frequency lies within the forward or reverse frequencies of this segment. */
    boolean isFrequencyInBandSegment(long frequency);

    /**
     * The channel number, possibly fractional, of a forward or reverse frequency of this
     * segment.
     */
    double frequencyToChannel(long frequency);
}
