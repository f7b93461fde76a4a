package britevan.gui.spectrum;

import britevan.gui.valueobject.Value;

/**
 * The channel scanner set-up of one air interface, as an entry of the format list: its int value
 * is its position in ChannelScannerFormats.getFormats(). The bandwidth is in Hz, the time
 * interval in microseconds.
 */
public class ChannelScannerFormat extends Value
{
    private final long bandwidth;
    private final long timeInterval;

    /**
     * Package-private, so formats come only from ChannelScannerFormats; index must equal the
     * entry's position in that list.
     */
    ChannelScannerFormat(String label, String longLabel, int index, long bandwidth, long timeInterval)
    {
        super(label, index);
        setLongLabel(longLabel);
        this.bandwidth = bandwidth;
        this.timeInterval = timeInterval;
    }

    public long getBandwidth()
    {
        return bandwidth;
    }

    public long getTimeInterval()
    {
        return timeInterval;
    }
}
