package britevan.util.chanstd;

/**
 * A channel of a band, in one direction: its number and centre frequency.
 */
public interface IChannel
{
    /**
     * This can be fractional when it comes from a frequency between channel centres.
     */
    double getChannelNumber();

    /** The centre frequency in Hz. */
    long getCenterFrequency();

    /** The same channel number in the reverse direction. */
    IChannel convertToReverse();

    /**
     * The same channel without a direction; it is numbered and placed like the forward channel.
     */
    IChannel convertToNeutral();
}
