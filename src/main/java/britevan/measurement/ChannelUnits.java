package britevan.measurement;

import britevan.gui.valueobject.Conversion;
import britevan.util.Text;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandSelector;
import britevan.util.chanstd.InvalidFrequencyException;

/**
 * Shows a frequency held in Hz as the channel number of the selected band; a typed channel
 * number gives the center frequency of the nearest channel.
 */
public class ChannelUnits extends UnitsFactory
{
    private final Conversion channels;

    public ChannelUnits(final BandSelector bandSelector)
    {
        channels = new Conversion()
        {
            public String getLabel()
            {
                return Text.Chan;
            }

            public long longValue(String userString)
            {
                // The typed number may have a fraction; it is mapped to the band's closest
                // channel, and that channel's center frequency is stored.
                return Band.getCurrentBand(bandSelector).getClosestChannel(
                        Double.parseDouble(userString.trim())).getCenterFrequency();
            }

            /** A frequency on no channel of the band shows as "---". */
            public String toString(long value)
            {
                try
                {
                    double channel = Band.getCurrentBand(bandSelector).convertFrequencyToChannelNumber(value);
                    // A whole channel number prints without ".0": 100.0 shows as "100", 100.5 as
                    // "100.5".
                    if (channel == Math.floor(channel))
                        return String.valueOf((long)channel);
                    return String.valueOf(channel);
                }
                catch (InvalidFrequencyException e)
                {
                    return "---";
                }
            }
        };
    }

    public Conversion[] getUnits()
    {
        return new Conversion[] {channels};
    }

    public String toString(long value)
    {
        return channels.toString(value);
    }

    public Conversion getDefaultUnits()
    {
        return channels;
    }

    /** Channels are the only units. */
    public void setDefaultUnits(Conversion units)
    {
    }
}
