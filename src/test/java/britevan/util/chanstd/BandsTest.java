/*
 * Exercises Band lookups on fixed bands from Bands. It covers channel to center frequency for the
 * forward and reverse links and back, and whether a frequency lies on the forward link. It also
 * checks channels in the cellular gap, the wrap after the top channel, an out-of-band frequency,
 * and an unknown band index.
 */
package britevan.util.chanstd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The channel and frequency rules of the bands Bands defines.
 */
public class BandsTest
{
    @Test
    public void channelToFrequencyAndBack() throws Exception
    {
        Band pcs = Bands.BAND_US_PCS;
        // For PCS channel 25, the forward center is 1931.25 MHz and the reverse is 80 MHz lower at
        // 1851.25 MHz. Either frequency converts back to 25.
        assertEquals(1931250000L, pcs.getChannelFwdByChannelNumber(25).getCenterFrequency());
        assertEquals(1851250000L, pcs.getChannelRevByChannelNumber(25).getCenterFrequency());
        assertEquals(25.0, pcs.convertFrequencyToChannelNumber(1931250000L), 1e-9);
        assertEquals(25.0, pcs.convertFrequencyToChannelNumber(1851250000L), 1e-9);
        assertTrue(pcs.isFrequencyFwdChannel(1931250000L));
        assertFalse(pcs.isFrequencyFwdChannel(1851250000L));

        // The upper US cellular segment counts back from channel 1023 at 870 MHz.
        Band cellular = Bands.BAND_US_CELLULAR_CDMA;
        // 1013 is 10 channels below 1023, and 870 MHz minus 300 kHz gives 869.7 MHz, 30 kHz per
        // channel.
        assertEquals(869700000L, cellular.getChannelFwdByChannelNumber(1013).getCenterFrequency());
        assertEquals(1013.0, cellular.convertFrequencyToChannelNumber(869700000L), 1e-9);
    }

    @Test
    public void channelOutsideTheBand()
    {
        Band cellular = Bands.BAND_US_CELLULAR_CDMA;
        try {
            cellular.getChannelFwdByChannelNumber(900);
            fail("channel 900 lies in the gap between 799 and 991");
        } catch (InvalidChannelException expected) {
        }
        // 850 is 51 from 799 and 141 from 991, so it goes to 799. 900 is 101 from 799 and 91 from
        // 991, so it goes to 991.
        assertEquals(799.0, cellular.getClosestChannel(850).getChannelNumber(), 0);
        assertEquals(991.0, cellular.getClosestChannel(900).getChannelNumber(), 0);
        assertEquals(991, cellular.getNextChannel(799));
        assertEquals(799, cellular.getPrevChannel(991));
        // Stepping past the top channel 1023 wraps to channel 1.
        assertEquals(1, cellular.getNextChannel(1023));
    }

    @Test(expected = InvalidFrequencyException.class)
    public void frequencyOutsideTheBand() throws Exception
    {
        Bands.BAND_GSM_900.convertFrequencyToChannelNumber(1800000000L);
    }

    @Test
    public void unknownBand()
    {
        try {
            // An index equal to getNumBands() lies past the last band and must throw.
            Band.getBandByIndex(Band.getNumBands());
            fail("no band has this index");
        } catch (BandNotFoundException expected) {
        }
        // Index -1 does not throw; it gives US PCS.
        assertSame(Bands.BAND_US_PCS, Band.getCurrentBand(-1));
    }
}
