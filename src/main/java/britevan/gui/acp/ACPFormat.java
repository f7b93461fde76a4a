package britevan.gui.acp;

import britevan.gui.valueobject.Value;

/**
 * The adjacent channel power set-up of one air interface, as an entry of the ACP format list:
 * its int value is its position in ACPFormats.getFormats(). Bandwidths and step sizes are in Hz,
 * measurement times in microseconds.
 */
public class ACPFormat extends Value
{
    private final long centerChanBandwidth;
    /**
     * In microseconds, e.g. 4615 for GSM.
     */
    private final int centerChanMeasTime;
    private final long adjChanBandwidth;
    private final int adjChanMeasTime;
    /**
     * In Hz, e.g. 885000 for CDMA, while adjacentToAdjacentStepSize is 1095000 for the same
     * format.
     */
    private final long centerToAdjacentStepSize;
    private final long adjacentToAdjacentStepSize;
    /**
     * Against this, ACPAnalyzer labels at most three adjacent pairs, the count GSM uses.
     */
    private final int numAdjacentChannels;
    private final boolean freqError;

    ACPFormat(String label, int index, long centerChanBandwidth, int centerChanMeasTime,
              long adjChanBandwidth, int adjChanMeasTime, long centerToAdjacentStepSize,
              long adjacentToAdjacentStepSize, int numAdjacentChannels, boolean freqError)
    {
        // index becomes the int value and has to equal the format's position in
        // ACPFormats.getFormats().
        super(label, index);
        this.centerChanBandwidth = centerChanBandwidth;
        this.centerChanMeasTime = centerChanMeasTime;
        this.adjChanBandwidth = adjChanBandwidth;
        this.adjChanMeasTime = adjChanMeasTime;
        this.centerToAdjacentStepSize = centerToAdjacentStepSize;
        this.adjacentToAdjacentStepSize = adjacentToAdjacentStepSize;
        this.numAdjacentChannels = numAdjacentChannels;
        this.freqError = freqError;
    }

    public long getCenterChanBandwidth()
    {
        return centerChanBandwidth;
    }

    public int getCenterChanMeasTime()
    {
        return centerChanMeasTime;
    }

    public long getAdjChanBandwidth()
    {
        return adjChanBandwidth;
    }

    public int getAdjChanMeasTime()
    {
        return adjChanMeasTime;
    }

    public long getCenterToAdjacentStepSize()
    {
        return centerToAdjacentStepSize;
    }

    public long getAdjacentToAdjacentStepSize()
    {
        return adjacentToAdjacentStepSize;
    }

    public int getNumAdjacentChannels()
    {
        return numAdjacentChannels;
    }

    /** True when the frequency error is measured with this format. */
    public boolean isFreqError()
    {
        return freqError;
    }
}
