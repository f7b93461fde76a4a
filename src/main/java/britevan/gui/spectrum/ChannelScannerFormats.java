package britevan.gui.spectrum;

import java.util.Vector;

/**
 * The channel scanner formats of the air interfaces, in format list order.
 */
public class ChannelScannerFormats
{
    /**
     * The index column must match the array position, since getFormats relies on position
     * equalling the int value.
     */
    private static final ChannelScannerFormat[] FORMATS = {
        //                        label     long label            index  bandwidth  time us
        new ChannelScannerFormat("AMPS",   "AMPS North America",  0,     30000,   10000),
        new ChannelScannerFormat("CDMA",   "CDMA",                1,   1230000,   10000),
        new ChannelScannerFormat("GSM",    "GSM/EDGE/GPRS",       2,    200000,    4615),
        new ChannelScannerFormat("iDEN 800", "IDEN-800",          3,     25000,   15000),
        new ChannelScannerFormat("iDEN 900", "IDEN-900",          4,     25000,   15000),
        new ChannelScannerFormat("NMT-450", "NMT-450",            5,     25000,   10000),
        new ChannelScannerFormat("TDMA",   "TDMA North America",  6,     30000,   20000),
        new ChannelScannerFormat("W-CDMA", "W-CDMA(UMTS)",        7,   3840000,   10000),
    };

    /**
     * All formats, each at the index its int value names.
     */
    public Vector getFormats()
    {
        // Builds a new Vector on each call, so adding or removing elements leaves FORMATS
        // unchanged.
        Vector formats = new Vector();
        for (int i = 0; i < FORMATS.length; i++)
            formats.addElement(FORMATS[i]);
        return formats;
    }

    /**
     * The format whose label or long label is name, or null.
     */
    public ChannelScannerFormat getFormatByName(String name)
    {
        for (int i = 0; i < FORMATS.length; i++)
        {
            // Exact, case-sensitive match on either label; a null name matches nothing and gives
            // null.
            if (FORMATS[i].getLabel().equals(name) || FORMATS[i].getLongLabel().equals(name))
                return FORMATS[i];
        }
        return null;
    }
}
