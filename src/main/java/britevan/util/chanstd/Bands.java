/*
 * Builds the fixed table of radio bands that Band looks up by index. Each band is a Band made from
 * a set of labels, one or more segments, a channel scanner format, an ACP format, an optional
 * default channel and a technology number. Every public constant is created through addBand, which
 * constructs the Band and appends it to a shared Vector, so the Vector's order is the declaration
 * order of the constants. Band.getBands, getNumBands and getBandByIndex read that Vector, and
 * Band.getCurrentBand falls back to BAND_US_PCS when an index is out of range. Static fields
 * initialise from top to bottom, so anything a band uses must be declared above it.
 */
package britevan.util.chanstd;

import britevan.gui.acp.ACPFormat;
import britevan.gui.acp.ACPFormats;
import britevan.gui.spectrum.ChannelScannerFormat;
import britevan.gui.spectrum.ChannelScannerFormats;
import britevan.util.Text;

import java.util.Vector;

/**
 * Holds only static state; the table is filled once when the class is initialised, and any
 * exception thrown while building a Band makes that initialisation fail.
 */
public class Bands 
	{

    /**
     * Created before any band so that getFormatByName can be called in the band initialisers
     * below; placed beneath them, it would still be null when they run.
     */
    private static final ChannelScannerFormats channelScannerFormats = new ChannelScannerFormats();

    /**
     * Declared ahead of the constants for the same reason, since addBand appends to it while they
     * initialise. Its indices are the band indices used by Band.getBandByIndex. With the 22 bands
     * declared here, the valid indices are 0 to 21, BAND_US_CELLULAR_CDMA is 0 and BAND_US_PCS is
     * 1. Inserting a band in the middle shifts every later index.
     */
    private static final Vector BANDS = new Vector();


    /**
     * Eight arguments after the labels select the addBand overload without a default channel, so
     * Band falls back to its lowest channel. Band scans every segment for the lowest start and the
     * highest end, so listing order does not decide the range. The first segment alone, however,
     * supplies the width returned by Band.getBandChannelWidth and the forward/reverse comparison
     * made in the Band constructor.
     */
    public static final Band BAND_US_CELLULAR_CDMA = addBand(
        Text.North_American_Cellular_CDMA, // full name
        Text._n_NA_Cell_CDMA, // short label
        Text.CDMA_NA_Cell, // tiny label
        0,
        new BandSegment[] { 
            new AbstractBandSegment( 870000000L,  825000000L,   30000L,   991,   1023,   1023 ),
            new AbstractBandSegment( 870000000L,  825000000L,   30000L,     1,    799,      0 ),
        },
        channelScannerFormats.getFormatByName( "CDMA" ),
        ACPFormats.CDMA_CELL,
        10
    );

    /**
     * Returned by Band.getCurrentBand whenever the requested index is out of range, after the
     * BandNotFoundException is logged, so this constant is needed even when no caller names it.
     */
    public static final Band BAND_US_PCS = addBand(
        Text.North_American_PCS_CDMA,
        Text._n_NA_PCS_CDMA,
        Text.CDMA_NA_PCS,
        0,
        new BandSegment[] { 
            new AbstractBandSegment( 1930000000L,  1850000000L,   50000L,      0,    299,      0 ),
            new AbstractBandSegment( 1930000000L,  1850000000L,   50000L,    300,    399,      0 ),
            new AbstractBandSegment( 1930000000L,  1850000000L,   50000L,    400,    699,      0 ),
            new AbstractBandSegment( 1930000000L,  1850000000L,   50000L,    700,    799,      0 ),
            new AbstractBandSegment( 1930000000L,  1850000000L,   50000L,    800,    899,      0 ),
            new AbstractBandSegment( 1930000000L,  1850000000L,   50000L,    900,   1199,      0 ),
        },
        channelScannerFormats.getFormatByName( "CDMA" ),
        ACPFormats.CDMA_PCS,
        10
    );

    public static final Band BAND_JAPAN_CDMA = addBand(
        Text.Japan_CDMA,
        Text._n_Japan_CDMA,
        Text.CDMA_Japan,
        0,
        new BandSegment[] { 
            new AbstractBandSegment( 860000000L,  915000000L,   12500L,      1,    799,      0 ),
            new AbstractBandSegment( 843000000L,  898000000L,   12500L,    801,   1039,    800 ),
            new AbstractBandSegment( 832000000L,  887000000L,   12500L,   1041,   1199,   1040 ),
            new AbstractBandSegment( 838000000L,  893000000L,   12500L,   1201,   1600,   1200 ),
        },
        channelScannerFormats.getFormatByName( "CDMA" ),
        ACPFormats.CDMA_CELL,
        10
    );

    public static final Band BAND_KOREAN_PCS = addBand(
        Text.Korean_PCS_CDMA,
        Text._n_Korean_PCS,
        Text.CDMA_Korea,
        0,
        new BandSegment[] { 
            new AbstractBandSegment( 1840000000L,  1750000000L,   50000L,      0,    599,      0 ),
        },
        channelScannerFormats.getFormatByName( "CDMA" ),
        ACPFormats.CDMA_PCS,
        10
    );

    public static final Band BAND_SECONDARY_800 = addBand(
        Text.Secondary_800_CDMA,
        Text._n_Sec_800_CDMA,
        Text.CDMA_Sec_800,
        0,
        new BandSegment[] { 
            new AbstractBandSegment( 851000000L,  806000000L,   25000L,      0,    719,      0 ),
            new AbstractBandSegment( 935000000L,  896000000L,   25000L,    720,    919,    720 ),
        },
        channelScannerFormats.getFormatByName( "CDMA" ),
        ACPFormats.CDMA_CELL,
        10
    );

    public static final Band BAND_IMT_2000 = addBand(
       	Text.IMT_dash_2000_cdma2000,
        Text._n_IMT_dash_2000,
        Text.CDMA_IMT_dash_2K,
        0,
        new BandSegment[] { 
            new AbstractBandSegment( 2110000000L,  1920000000L,   50000L,      0,   1199,      0 ),
        },
        channelScannerFormats.getFormatByName( "CDMA" ),
        ACPFormats.CDMA_PCS,
        10
    );
    
    /**
     * Every GSM band here passes the technology number 9 and the GSM/EDGE/GPRS scanner format;
     * Band only stores that number and returns it from getTechnologyType.
     */
    public static final Band BAND_GSM_850 = addBand(
        Text.GSM_dash_850,
        Text._n_GSM_dash_850,
        Text.GSM_850,
        0,
        new BandSegment[] { 
            new AbstractBandSegment( 869200000L,  824200000L,   200000L,     128,    251,      128 ),
        },
        channelScannerFormats.getFormatByName( "GSM/EDGE/GPRS" ),
        ACPFormats.GSM,
        9
    );


    public static final Band BAND_GSM_900 = addBand(
        Text.GSM_dash_900,
        Text._n_GSM_dash_900,
        Text.GSM_900,
        0,
        new BandSegment[] { 
            new AbstractBandSegment( 935000000L,  890000000L,   200000L,     1,    124,      0 ),
        },
        channelScannerFormats.getFormatByName( "GSM/EDGE/GPRS" ),
        ACPFormats.GSM,
        9
    );


    /**
     * When the channel after or before the current one lies in no segment, Band.getNextChannel and
     * getPrevChannel jump to the nearest segment start or end, so a band with more than one
     * segment is stepped through without stopping in a gap.
     */
    public static final Band BAND_EGSM_900 = addBand(
        Text.EGSM_dash_900,
        Text._n_EGSM_dash_900,
        Text.GSM_EGSM_dash_900,
        0,                                 
        new BandSegment[] { 
            new AbstractBandSegment( 935000000L,  890000000L,   200000L,     0,    124,      0 ),
            new AbstractBandSegment( 935000000L,  890000000L,   200000L,   975,   1023,   1024 ),
        },
        channelScannerFormats.getFormatByName( "GSM/EDGE/GPRS" ),
        ACPFormats.GSM,
        9
    );


    public static final Band BAND_GSM_PCS_1800 = addBand(
        Text.GSM_DCS_dash_1800,
        Text._n_GSM_DCS_dash_1800,
        Text.GSM_DCS_dash_1800,
        0, 
        new BandSegment[] { 
            new AbstractBandSegment( 1805200000L,  1710200000L,   200000L,      512,   885,   512 ),
        },
        channelScannerFormats.getFormatByName( "GSM/EDGE/GPRS" ),
        ACPFormats.GSM,
        9
    );


    public static final Band BAND_GSM_PCS_1900 = addBand( 
        Text.GSM_PCS_dash_1900,
        Text._n_GSM_PCS_dash_1900,
        Text.GSM_PCS_dash_1900,
        0,  
        new BandSegment[] { 
            new AbstractBandSegment( 1930200000L,  1850200000L,   200000L,    512,      810,   512 ),
        },
        channelScannerFormats.getFormatByName( "GSM/EDGE/GPRS" ),
        ACPFormats.GSM,
        9
    );


    /**
     * One array is shared by BAND_US_CELLULAR_TDMA and BAND_US_CELLULAR_AMPS. Band keeps the
     * reference and getBandSegments returns it, so replacing an element through either band
     * changes both. The array must stay above both constants, because a null array would make the
     * Band constructor throw when it reads the first segment.
     */
    private final static BandSegment[] US_CELLULAR_SEGMENTS = { 
        new AbstractBandSegment( 870000000L,  825000000L,   30000L,   991,   1023,   1023 ),
        new AbstractBandSegment( 870000000L,  825000000L,   30000L,     1,    799,      0 ),
    };

    /**
     * Uses the same segment array as the AMPS band below, so the two bands differ only in labels,
     * formats and technology number.
     */
    public static final Band BAND_US_CELLULAR_TDMA = addBand(
        Text.North_American_Cellular_TDMA,
        Text._n_NA_Cell_TDMA,
        Text.TDMA_NA_Cell,
        0,
        US_CELLULAR_SEGMENTS,
        channelScannerFormats.getFormatByName( "TDMA North America" ),
        ACPFormats.TDMA,
        8
    );

    public static final Band BAND_US_PCS_TDMA = addBand(
        Text.North_Amrican_PCS_TDMA,
        Text._n_NA_PCS_TDMA,
        Text.TDMA_NA_PCS,
        0,
        new BandSegment[] { 
            new AbstractBandSegment( 1930200000L,  1849980000L,   30000L,     1,   1999,      0 ),
        },
        channelScannerFormats.getFormatByName( "TDMA North America" ),
        ACPFormats.TDMA,
        8
    );


    public static final Band BAND_IDEN_800 = addBand(
        Text.iDEN_dash_800,
        Text._n_iDEN_dash_800,
        Text.iDEN_800,
        0, 
        new BandSegment[] { 
            new AbstractBandSegment( 851000000L,  806000000L,   12500L,         1,   1519,      0 ),
        },
        channelScannerFormats.getFormatByName( "IDEN-800" ),
        ACPFormats.IDEN_800,
        7
    );


    /**
     * The only band with a nonzero channel offset; Band stores it unchanged and returns it from
     * getChannelOffset.
     */
    public static final Band BAND_IDEN_900 = addBand(
        Text.iDEN_dash_900,
        Text._n_iDEN_dash_900,
        Text.iDEN_900,
        250,
        new BandSegment[] { 
            new AbstractBandSegment( 935006250L,  896006250L,   12500L,      1,    398,      0 ),
        },
        channelScannerFormats.getFormatByName( "IDEN-900" ),
        ACPFormats.IDEN_900,
        7
    );


    public static final Band BAND_US_CELLULAR_AMPS = addBand(
        Text.North_American_Cellular_AMPS,
        Text._n_NA_Cell_AMPS,
        Text.AMPS_NA_Cell,
        0,
        US_CELLULAR_SEGMENTS,
        channelScannerFormats.getFormatByName( "AMPS North America" ),
        ACPFormats.AMPS,
        4
    );


    public static final Band BAND_NMT_450 = addBand( 
        Text.NMT_dash_450,
        Text._n_NMT_dash_450,
        Text.NMT_450, 
        0,
        new BandSegment[] { 
            new AbstractBandSegment( 460000000L,  450000000L,   25000L,      1,    300,      1 ),
            new AbstractBandSegment( 421000000L,  411000000L,   25000L,    539,    871,    512 ),
            new AbstractBandSegment( 461000000L,  451010000L,   20000L,   1039,   1473,   1024 ),
            new AbstractBandSegment( 489000000L,  479000000L,   20000L,   1792,   2016,   1792 ),
        },
        channelScannerFormats.getFormatByName( "NMT-450" ),
        ACPFormats.NMT_450,
        5
    );

    /**
     * The extra argument selects the overload that takes a default channel, so 10550 becomes this
     * band's default instead of its lowest channel. Band.getDefaultChannel resolves it only when
     * called and throws a RuntimeException if no segment contains it, so the value has to lie
     * inside a segment's range.
     */
    public static final Band BAND_UMTS = addBand( 
        Text.UARFCN_UMTS,
        Text._n_UMTS,
        Text.WCDMA, 
        0,
        new BandSegment[] { 
            new AbstractBandSegment( 600000L,  600000L,   200000L,      3,    13500,      3 ),
        },
        channelScannerFormats.getFormatByName( "W-CDMA(UMTS)" ),
        ACPFormats.UMTS,
        10550,
        11
    );
 
    /**
     * Default channel 12 follows the same rule as 10550 above: a segment must contain it when
     * Band.getDefaultChannel is called, or a RuntimeException results.
     */
    public static final Band BAND_UMTS_B = addBand( 
        Text.UARFCN_Band_B_UMTS,
        Text._n_UMTS_dash_B,
        Text.WCDMA_B, 
        0,
        new BandSegment[] { 
            new AbstractBandSegment( 1850100000L,  1850100000L,   200000L,     0,    699,    0 ),
        },
        channelScannerFormats.getFormatByName( "W-CDMA(UMTS)" ),
        ACPFormats.UMTS,
        12,
        11
    );

    public static final Band BAND_RGSM_900 = addBand(
        Text.RGSM_dash_900,
        Text._n_RGSM_dash_900,
        Text.GSM_RGSM_dash_900,
        0,                                 
        new BandSegment[] { 
            new AbstractBandSegment( 935000000L,  890000000L,   200000L,     0,    124,      0 ),
            new AbstractBandSegment( 935000000L,  890000000L,   200000L,   955,   1023,   1024 ),
        },
        channelScannerFormats.getFormatByName( "GSM/EDGE/GPRS" ),
        ACPFormats.GSM,
        9
    );

    public static final Band BAND_GSM_450 = addBand(
        Text.GSM_dash_450,
        Text._n_GSM_dash_450,
        Text.GSM_450,
        0,
        new BandSegment[] { 
            new AbstractBandSegment( 460600000L,  450600000L,  200000L,   259,  293,  259 ),
        },
        channelScannerFormats.getFormatByName( "GSM/EDGE/GPRS" ),
        ACPFormats.GSM,
        9
    );
  
    public static final Band BAND_GSM_480 = addBand(
        Text.GSM_dash_480,
        Text._n_GSM_dash_480,
        Text.GSM_480,
        0,
        new BandSegment[] { 
            new AbstractBandSegment( 489000000L,  479000000L,  200000L,    306,  340,  306 ),
        },
        channelScannerFormats.getFormatByName( "GSM/EDGE/GPRS" ),
        ACPFormats.GSM,
        9
    );
    
    /**
     * Passes -1 as the default channel, which Band treats as its invalid marker and replaces with
     * the lowest channel found across all segments.
     */
    private static Band addBand(
            String strVal, 
            String shortLabel, 
            String miniLabel, 
            int channelOffset,
            BandSegment[] segmentArray, 
            ChannelScannerFormat cScannerFormatArg, 
            ACPFormat acpFormatArg, 
            int technologyTypeArg )
    {
        return addBand(strVal, shortLabel, miniLabel, channelOffset, segmentArray, cScannerFormatArg, acpFormatArg, -1, technologyTypeArg);
    }
    
    /**
     * Constructs the band and registers it in one step, so each constant built here is counted by
     * getNumBands and reachable by index; a Band built directly with its package-private
     * constructor would not be listed.
     */
    private static Band addBand(
            String strVal, 
            String shortLabel, 
            String miniLabel, 
            int channelOffset,
            BandSegment[] segmentArray, 
            ChannelScannerFormat cScannerFormatArg, 
            ACPFormat acpFormatArg, 
            int defaultChannelArg, 
            int technologyTypeArg )
    {  
        // The Band constructor reads segmentArray[0] before its own checks, so an empty array
        // throws an ArrayIndexOutOfBoundsException here, and initialisation of this class fails.
        Band result = new Band( strVal, shortLabel, miniLabel, channelOffset,
            segmentArray, cScannerFormatArg, acpFormatArg,
            defaultChannelArg, technologyTypeArg );
        // Appended only after construction succeeds, so a band whose constructor throws never
        // enters the table.
        BANDS.addElement(result);
        return result;
    }
            
    /**
     * Returns the live Vector rather than a copy. Band.getBands copies it into an array, while
     * getBandByIndex and getNumBands read it directly, so a change made through this reference
     * alters the band indices for every caller.
     */
    static Vector getBands() {
        return BANDS;
    }
}
