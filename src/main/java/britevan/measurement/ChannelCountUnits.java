package britevan.measurement;

import britevan.gui.valueobject.Conversion;
import britevan.util.Text;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandSelector;

/**
 * Shows a frequency span held in Hz as a number of channels of the selected band, e.g. 90 kHz in
 * a band of 30 kHz channels shows as 3; a typed count gives that many channel widths in Hz.
 */
public class ChannelCountUnits extends UnitsFactory
{
    private final Conversion channelCount;

    public ChannelCountUnits(final BandSelector bandSelector)
    {
        channelCount = new Conversion()
        {
            public String getLabel()
            {
                return Text.Chan;
            }

            public long longValue(String userString)
            {
                // Count times channel width, e.g. "3" with 30 kHz channels gives 90000 Hz. Only
                // whole numbers parse; "2.5" throws NumberFormatException.
                return Long.parseLong(userString.trim()) * Band.getCurrentBandChannelWidth(bandSelector);
            }

            public String toString(long value)
            {
                // Integer division drops any remainder, e.g. 100 kHz in 30 kHz channels shows 3. A
                // zero width throws ArithmeticException.
                return String.valueOf(value / Band.getCurrentBandChannelWidth(bandSelector));
            }
        };
    }

    public Conversion[] getUnits()
    {
        return new Conversion[] {channelCount};
    }

    public String toString(long value)
    {
        return channelCount.toString(value);
    }

    public Conversion getDefaultUnits()
    {
        return channelCount;
    }

    /** Channel counts are the only units. */
    public void setDefaultUnits(Conversion units)
    {
    }
}
