package britevan.util.chanstd;

import britevan.gui.acp.ACPFormat;
import britevan.gui.spectrum.ChannelScannerFormat;
import britevan.util.LogManager;
import britevan.util.Logger;

public final class Band
{
    private static final Logger logger = LogManager.getLogger( Band.class );

    private final static int INVALID_CHANNEL_NUMBER = -1;
    private final String strVal;
    private final String shortLabel;
    private final String miniLabel;
    private final BandSegment[] bandSegments;
    private final ChannelScannerFormat channelScannerFormat;
    private final ACPFormat acpFormat;
    private final int channelOffset;
	/**
	 * Derived from the first segment only; a band whose later segments differ in this respect
	 * still reports the first segment's answer.
	 */
	private final boolean forwardAndReverseSameFrequencies;
    private final int defaultChannel;
    private final int minChannel;
    private final int maxChannel;
    private final int technologyType;


    /**
     * Constructor.
     * @param strVal The name of the band.
     * @param shortLabel The label used in most contexts.
     * @param miniLabel The very short label to be used when screen space is very limited.
     * @param segmentArray The array of segments that make up this band.
     * @param cScannerFormatArg The format for the channel scanner data used by this band.
     * @param acpFormatArg The format for the ACP used by this band.
     * @param defaultChannelArg, the default channel number to use by default for this band.  If it is -1,
     *					then the smallest numbered channel will be selected.
     * @param technologyTypeArg The technology type used by this band.
     */
    Band( String strVal, 
          String shortLabel, 
          String miniLabel, 
          int channelOffset,
          BandSegment[] segmentArray, 
          ChannelScannerFormat cScannerFormatArg, 
          ACPFormat acpFormatArg, 
          int defaultChannelArg, 
          int technologyTypeArg ) 
    {
        this.strVal = strVal;
        this.channelOffset = channelOffset;
        this.shortLabel = shortLabel;
        this.miniLabel = miniLabel;
        bandSegments = segmentArray;
        channelScannerFormat = cScannerFormatArg;
        acpFormat = acpFormatArg;
        defaultChannel = defaultChannelArg;
        technologyType = technologyTypeArg;

		// An empty segment array fails here with an index exception, before the "no min" and "no
		// max" checks below are ever reached.
		BandSegment oneSegment = segmentArray[0];
		forwardAndReverseSameFrequencies = oneSegment.getBandBaseFwdFrequency() == oneSegment.getBandBaseRevFrequency();

        // Starting at the extreme int values means any real segment replaces them on the first
        // pass; for US cellular, segments 991..1023 and 1..799 give a min of 1 and a max of 1023.
        int tmpMin = Integer.MAX_VALUE;
        int tmpMax = Integer.MIN_VALUE;
        BandSegment minSegment = null;
        BandSegment maxSegment = null;
        for ( int i = 0; i < segmentArray.length; i++ ) 
        {
            BandSegment bSegment = segmentArray[i];
            if ( bSegment.getStartChannelNumber() < tmpMin ) {
                tmpMin = bSegment.getStartChannelNumber();
                minSegment = bSegment;
            }
            if (  bSegment.getEndChannelNumber() > tmpMax ) {
                tmpMax = bSegment.getEndChannelNumber();
                maxSegment = bSegment;
            }
        }
        // These checks only trip if every segment starts at Integer.MAX_VALUE or ends at
        // Integer.MIN_VALUE, since an empty array already failed above.
        if ( minSegment == null ) 
			throw new RuntimeException( "Can't happen! Must have a band segment! (no min)" );
  		if ( maxSegment == null ) 
			throw new RuntimeException( "Can't happen! Must have a band segment! (no max)" );
        minChannel = tmpMin;
        maxChannel = tmpMax;
    }
  

    /**
     *	Get the channel designated by this band to be the default channel.  If no default channel is set,
     *	then first channel of this band is returned.
     * @return the forward channel representing the default channel.
     */	
    public IChannel getDefaultChannel() 
    {
        try {
            // A default of -1 selects minChannel, so the lowest channel in any segment becomes the
            // default regardless of segment order.
            if ( defaultChannel == INVALID_CHANNEL_NUMBER )
                return getChannelFwdByChannelNumber( minChannel );
            else
                return getChannelFwdByChannelNumber( defaultChannel );
        }
        catch ( InvalidChannelException exp ) {
            // The checked exception becomes unchecked, so a default channel outside every segment
            // only shows up when this method is first called.
            throw new RuntimeException( "Could not get default channel: " + defaultChannel );
        }
    }



    /** 
     * Get the channel closest to the passed in channel number.
     * @param channelNumber The channel number to be converted.
     * @return The IChannel for this channel number, or else the segment boundary channel nearest to it.
     */ 
    public IChannel getClosestChannel( double channelNumber ) 
    {
        double diff;
        // Any real distance between int channel numbers is below this, so the first boundary
        // examined always replaces the initial values.
        double smallestDiff = Integer.MAX_VALUE;
        int closestChannel = 1;
        IChannel closestCh; 

        try {
            closestCh = getChannelFwdByChannelNumber( channelNumber );
        }
        catch ( InvalidChannelException exp ) {
            // Only segment start and end numbers are candidates, and a strict less-than keeps the
            // earlier boundary on a tie. For US PCS, 1250 maps to 1199; for US cellular, 900 maps
            // to 799.
            for ( int i = 0; i < bandSegments.length; i++ ) {
                BandSegment bSegment = bandSegments[i];
                int start = bSegment.getStartChannelNumber();
                diff = start - channelNumber;
                diff = Math.abs(diff);
                if ( diff < smallestDiff ) {
                    closestChannel = start;
                    smallestDiff = diff;
                }
                int end = bSegment.getEndChannelNumber();
                diff = end - channelNumber;
                diff = Math.abs(diff);
                if ( diff < smallestDiff ) 
                {
                    closestChannel = end;
                    smallestDiff = diff;
                }           	
            }
            // The chosen boundary lies inside its own segment, so this lookup finds a channel
            // whenever the band has segments.
            closestCh = findChannelFwdByChannelNumber( closestChannel );
        }
        return (closestCh);
    }




    /**
     * Finds the forward channel for the channel number, or null if no band segment contains it.
     */	
    private IChannel findChannelFwdByChannelNumber( double channelNumber ) 
    {
        // The first matching segment wins, which matters when segment ranges overlap.
        for ( int i = 0; i < bandSegments.length; i++ )
        {
            BandSegment bSegment = bandSegments[i];
            // Both ends are inclusive, and fractional channel numbers between them count as
            // inside.
            if ( channelNumber >= bSegment.getStartChannelNumber() && channelNumber <= bSegment.getEndChannelNumber() )
                return new ChannelFwd( channelNumber, bSegment );
        }                  
        return null;
    }



	
    /**
     * This function used the channel number to come up with the center frequencey
     * and the band width.
     * @return The IChannel object that corresponds to the passed in channel.
     * @throws Threw an exception when the channel is not in the range of allowed numbers.
     * @param channelNumber The number representing the channel that is to be returned.
     */
    public IChannel getChannelFwdByChannelNumber( double channelNumber ) throws InvalidChannelException 
    {
        IChannel channel = findChannelFwdByChannelNumber( channelNumber ); 
        if ( channel == null ) 
            throw new InvalidChannelException( "Channel number " + channelNumber + " not valid for " + this.toString() );
        return channel; 		
    }



    /**
     * This function used the channel number to come up with the center frequencey
     * and the band width.
     * @return The IChannel object that corresponds to the passed in channel.
     * @throws Threw an exception when the channel is not in the range of allowed numbers.
     * @param channelNumber The number representing the channel that is to be returned.
     */
    public IChannel getChannelRevByChannelNumber( double channelNumber ) throws InvalidChannelException 
    {
        // Validation uses the forward lookup, so reverse numbers share the forward channel
        // numbering and range.
        IChannel channel = getChannelFwdByChannelNumber( channelNumber );    
        return (channel.convertToReverse());
    }




	
    /**
     * This function used the channel number to come up with the center frequencey
     * and the band width.
     * @return The IChannel object that corresponds to the passed in channel.
     * @throws Threw an exception when the channel is not in the range of allowed numbers.
     * @param channelNumber The number representing the channel that is to be returned.
     */
    public IChannel getChannelNeutralByChannelNumber( double channelNumber  ) throws InvalidChannelException 
    {
        IChannel channel = getChannelFwdByChannelNumber(  channelNumber ); 
    	return channel.convertToNeutral();
    }





    /**
     *
     * @return The next channel for this band, wrapping around to the lowest channel after the highest.
     * @param channelNumberArg The current channel number.
     */ 
    public int getNextChannel( double channelNumberArg ) {
        // A fractional input is truncated toward zero before stepping, so 5.7 steps to 6.
        int channelNumber = (int) channelNumberArg;
        
        // Past the top channel this wraps to minChannel; inputs above maxChannel wrap as well.
        if ( channelNumber >= maxChannel ) {
             return minChannel;
        }
 
        channelNumber++;
        if ( findChannelFwdByChannelNumber( channelNumber ) != null ) {
            return channelNumber;
        }
        
        /**
         * The following channel number falls in a gap between band segments, so take the
         * lowest segment start that is not below it.
         */ 
        int nextChannel = Integer.MAX_VALUE;
        for ( int i = 0; i < bandSegments.length; i++ )
        {
            int start = bandSegments[i].getStartChannelNumber();
            // For US cellular, stepping past 799 lands in the gap and returns 991. If no start is
            // at or above the stepped number, Integer.MAX_VALUE comes back, though the maxChannel
            // check above prevents that for an int inside the band.
            if ( start >= channelNumber && start < nextChannel )  
                nextChannel = start;
        }
        return nextChannel;
    } 



    /**
     *
     * @return The previous channel for this band, wrapping around to the highest channel before the lowest.
     * @param channelNumberArg The current channel number.
     */ 
    public int getPrevChannel( double channelNumberArg ) {
        int channelNumber = (int) channelNumberArg;
        
        // The test uses the truncated value, so any input below minChannel + 1 wraps to
        // maxChannel.
        if ( channelNumber <= minChannel ) {
            return maxChannel;
        }
 
        // A fractional number such as 5.5 is only truncated to 5, which is already the previous
        // whole channel; a whole number like 5 must step down to 4.
        if ( channelNumberArg % 1 == 0 ) 
            channelNumber--;    // If the channel number is a whole number, then we need to drop out of the band segment.
        if ( findChannelFwdByChannelNumber( channelNumber ) != null ) {
            return channelNumber;
        }

        /**
         * The preceding channel number falls in a gap between band segments, so take the
         * highest segment end that is not above it.
         */ 
		int prevChannel = Integer.MIN_VALUE;
		for ( int i = 0; i < bandSegments.length; i++ )
		{
			int end = bandSegments[i].getEndChannelNumber();
			// For US cellular, stepping down from 991 reaches 990 in the gap, and the result is
			// 799, the highest segment end below it.
			if ( end <= channelNumber && end > prevChannel )  
				{
				prevChannel = end;
				}              
			}
        return prevChannel;
    } 


        
	public BandSegment[] getBandSegments() 
	{
		return( bandSegments );
	}

    public final String toString() 
    {
        return( shortLabel );
    }
    
    public final String getMiniLabel() 
    {
        return( miniLabel );
    }



    /**
     * Take the passed in frequency, and convert it to the appropriate channel that represents that frequency.
     *
     * @param frequencyFwd the frequency for which the channel number is to be found.
     * @return the channel number for this frequency.
     * @throws throws InvalidFrequencyException if this frequency cannot have a properly associated channel.
     */
    public double convertFrequencyToChannelNumber( long frequencyFwd )
        throws InvalidFrequencyException 
	{
        /**
         * Go through all the BandSegments to find the band segment that contains the analysis frequency and convert it.
         */
        double channelNumber = INVALID_CHANNEL_NUMBER;
        for ( int i = 0; i < bandSegments.length; i++ )
        {
            BandSegment segment = bandSegments[i];
            // Once a channel is found, later segments are still visited but ignored, so the first
            // containing segment in array order decides the result.
            if ( channelNumber == INVALID_CHANNEL_NUMBER && segment.isFrequencyInBandSegment( frequencyFwd ) )
                channelNumber = segment.frequencyToChannel( frequencyFwd );
        }          

        /**
         *  If we did not find this frequency throw an exception.
         */
        if ( channelNumber == INVALID_CHANNEL_NUMBER )
            throw new InvalidFrequencyException( "Frequency: " + frequencyFwd + " converted to bad channel number for band: " +  toString() );
        
        return channelNumber; 
    }



	/**
	 * This function is used to determine if the new frequency is a forward channel or not.
	 * Some bands have the same lower and upper frequency range and this can be used to determine 
	 * if the range that this frequency falls into is forward or is reverse.
	 * @param frequency The frequency in Hz that is being contemplated.
	 * @returns A boolean that will be true if this range of frequencies is a forward one.  If we do not
	 *					have a band segment that has this as a forward channel, then we will end up with false
	 *					even though it could be a forward frequency.  This can happen when a frequency, is below
	 *					the forward base frequency.
	 */
	public boolean isFrequencyFwdChannel( long frequency ) {
		boolean foundFwdFreq = false;
		for ( int i = 0; i < bandSegments.length; i++ )
		{
			BandSegment segment = bandSegments[i];
			// The search stops at the first segment that reports the frequency as forward; false
			// means no segment claimed it.
			if ( segment.isFrequencyFwdChannel( frequency ) ) {
				foundFwdFreq = true;
				break;
			}
		}          
		return( foundFwdFreq );	
	}



	



    /**
     *
     * Returns the number of different bands defined.
     *
     */	
    public final static int getNumBands() 
    {
        return ( Bands.getBands().size() );
    }



    /**
     *
     * @return All the defined bands in an array of Band objects.
     */
    public static Band[] getBands() 
    {
        Band[] bArray = new Band[Bands.getBands().size()];
        // The array is a snapshot, so adding to it or reordering it does not change the shared
        // list.
        Bands.getBands().copyInto( bArray );
        return bArray;
    }
	

    public static Band getBandByIndex( int index ) 
        throws BandNotFoundException
    {
        // The index is the band's position in registration order in Bands.
        if ( index < 0 || index >= Bands.getBands().size() )
            throw new BandNotFoundException( "Band with an index of " + index + " not found" );
        return (Band)Bands.getBands().elementAt(index); 
    }

    public static Band getCurrentBand( BandSelector bandSel ) 
    {
        return (getCurrentBand( bandSel.getCurrentBandIndex() ) );
    }

    public static Band getCurrentBand( int bandIndex )
	{
		Band currentBand;
		try {
			currentBand = getBandByIndex( bandIndex );
		}
		catch ( BandNotFoundException bnfe ) {
			// An index that is out of range falls back to US PCS and logs the error instead of
			// throwing.
			currentBand = getDefaultBandAndLogError( bnfe );
		}	
        return currentBand;
	}

	
    private static Band getDefaultBandAndLogError( Exception e ) {
		logger.error( "No channel standard available using default", e );
		return( Bands.BAND_US_PCS );		
	}


	public String getLongName() 
		{
		return( strVal );
		}


    public static long getCurrentBandChannelWidth( BandSelector bandSel ) 
    {
        return getBandChannelWidth( bandSel.getCurrentBandIndex() );
    }


	
    public static long getBandChannelWidth( int bandIndex ) 
    {
        // Uses the channel width of the band's first segment.
		return( getCurrentBand( bandIndex ).getBandSegments()[0].getChannelBandWidth() );
    }


	public String getChannelScannerFormatLabel()
		{
		return( channelScannerFormat.getLongLabel() );
		}


	public ChannelScannerFormat getChannelScannerFormat()
		{
		return( channelScannerFormat );
		}

		
	public ACPFormat getACPFormat() 
		{
		return( acpFormat );		
		}
	
    public int getChannelOffset() 
        {
        return( channelOffset );    
        }
        
	/**
	 * Accessor to get the boolean indicating that the forward channels are the same as the reverse channels.
	 * This does not mean that with a particular set of filters applied, that the forward and reverse band will
	 * have the exact same frequencies, but rather, that the band itself is designed that way.
	 * @return The boolean indicating whether the band frequencies are the same for forward and reverse.
	 */
	public boolean isForwardAndReverseSameFrequencies() {
		return( forwardAndReverseSameFrequencies );
		}
		

    public int getTechnologyType() 
        {
        return( technologyType );   
        } 	
}
