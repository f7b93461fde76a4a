package britevan.gui.acp;

/**
 * The ACP formats of the air interfaces the bands use, in format list order.
 */
public class ACPFormats
{
    //                                               label        index  ctr BW   ctr us  adj BW   adj us  ctr>adj  adj>adj  n  freq err
    public static final ACPFormat AMPS      = new ACPFormat("AMPS",       0,   30000, 10000,   30000, 10000,   30000,   30000, 2, false);
    /**
     * CDMA Cell and CDMA PCS have the same figures; only the label and index differ.
     */
    public static final ACPFormat CDMA_CELL = new ACPFormat("CDMA Cell",  1, 1230000, 10000,   30000, 10000,  885000, 1095000, 2, true);
    public static final ACPFormat CDMA_PCS  = new ACPFormat("CDMA PCS",   2, 1230000, 10000,   30000, 10000,  885000, 1095000, 2, true);
    public static final ACPFormat GSM       = new ACPFormat("GSM",        3,  200000,  4615,  200000,  4615,  200000,  200000, 3, true);
    public static final ACPFormat IDEN_800  = new ACPFormat("iDEN 800",   4,   25000, 15000,   25000, 15000,   25000,   25000, 2, false);
    public static final ACPFormat IDEN_900  = new ACPFormat("iDEN 900",   5,   25000, 15000,   25000, 15000,   25000,   25000, 2, false);
    public static final ACPFormat NMT_450   = new ACPFormat("NMT-450",    6,   25000, 10000,   25000, 10000,   25000,   25000, 2, false);
    public static final ACPFormat TDMA      = new ACPFormat("TDMA",       7,   30000, 20000,   30000, 20000,   30000,   30000, 2, true);
    public static final ACPFormat UMTS      = new ACPFormat("UMTS",       8, 3840000, 10000, 3840000, 10000, 5000000, 5000000, 2, true);

    /**
     * The order must match each format's index: getFormats()[i] has the int value i.
     */
    private static final ACPFormat[] FORMATS = { AMPS, CDMA_CELL, CDMA_PCS, GSM, IDEN_800, IDEN_900, NMT_450, TDMA, UMTS };

    /**
     * All formats, each at the index its int value names; the entries of the format list.
     */
    public static ACPFormat[] getFormats()
    {
        // Returns a copy, so callers cannot reorder the shared array.
        return FORMATS.clone();
    }
}
