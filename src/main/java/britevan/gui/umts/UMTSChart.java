/*
 * Draws a UMTS trace as a bar chart over an inclusive slot range, where each measurement bar
 * covers spread-factor slots starting at channel times spread factor. drawTrace clips bars to
 * startSlot..endSlot, lays them out left to right, divides positions and widths by zoomOutFactor,
 * then resolves bars that land on the same pixels by keeping the higher power. Active bars take
 * their colour from the ControlChannelBarChartModel; inactive ones are coloured as unknown or
 * noise against a threshold. Each bar's top centre is kept for the markers, and the recorded paint
 * origin makes the position getters reflect only the last paint.
 */
package britevan.gui.umts;

import britevan.gui.analyzer.BarChart;
import britevan.gui.marker.Marker;
import britevan.measurement.CommonUMTSMeasurementSettings;
import britevan.measurement.umts.UMTSMeasurement;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class UMTSChart
	extends BarChart
{
	public UMTSChart(
		ControlChannelBarChartModel controlChannelBarChartModel,
		CommonUMTSMeasurementSettings settings )
	{
		this.controlChannelBarChartModel = controlChannelBarChartModel;
		this.settings = settings;
	}
	
	/**
	 * Both ends are inclusive: 0 and 511 show 512 slots.
	 */
	public void setSlotRange( int begin, int end )
	{
		startSlot = begin;
		endSlot = end;
	}
	
	public int getStartSlot()
	{
		return startSlot;
	}
	
	public int getEndSlot()
	{
		return endSlot;
	}
	
	public void setZoomOutFactor( int f )
	{
		zoomOutFactor = f;
	}
	
	public void setZoomSection( int zoomStart, int zoomEnd )
	{
		this.zoomStart = zoomStart;
		this.zoomEnd = zoomEnd;
	}
	
	public boolean isLabelBars()
	{
		// Per-bar text labels are drawn only when 32 slots or fewer are visible; getXAxisRows
		// reserves three rows for them.
		return endSlot - startSlot + 1 <= 32;
	}
	
	public boolean isDrawLocationLabels()
	{
		return drawLocationLabels;
	}
	
	public void setDrawLocationLabels( boolean b )
	{
		drawLocationLabels = b;
	}
	
	public int getLocationLabelsBarHeight()
	{
		return LOCATION_LABELS_HEIGHT;
	}
	
	protected void drawTrace( Graphics graphics, int x1, int y1, int areaWidth, int areaHeight )
	{
		UMTSMeasurement umtsmeas = (UMTSMeasurement)getMeasurement();
		final int unitBarWidth = getUnitBarWidth();
		final int slotSpacing = getSlotSpacing();
		final int yTop = getYTop();
		final int h = getYBottom() - yTop;
		
		// Stops early on an empty area or a zero value span, since h is the divisor in the y
		// calculation below.
		if ( areaWidth <= 0 || areaHeight <= 0 || h == 0 )
		{
			return;
		}
		
		graphics.translate( x1, y1 );
		paintX1 = x1;
		paintY1 = y1;
		paintH = areaHeight;
		
		final boolean labelBars = isLabelBars();
		final int numBars = umtsmeas.getNumBars();
		
		int numBarsToDraw = 0;
		int curX0 = 0;
		int widthSum = 0;
		
		// Example: channel 3 at spread factor 4 covers slots 12 to 15. With startSlot 14, the left
		// clip leaves slots 14 and 15. With endSlot 14, the right clip, whose channelEnd is
		// exclusive, trims the width to 1.
		for ( int barNum = 0; barNum < numBars; ++barNum )
		{
			final int channel = umtsmeas.getChannelNumberForBar( barNum );
			final int spreadFactor = umtsmeas.getBarWidth( barNum );
			// Accumulated before the visibility test, so it counts the spread factors of every
			// earlier bar, including clipped-away ones.
			widthSum += spreadFactor;
			int channelStart = channel * spreadFactor;
			int width = spreadFactor;
			
			// Handle left offscreen
			int delta = startSlot - channelStart;
			if ( delta > 0 )
			{
				width -= delta;
				channelStart += delta;
			}
			
			// Handle right offscreen
			int channelEnd = channelStart + width;
			delta = channelEnd - endSlot - 1;
			if ( delta > 0 )
			{
				width -= delta; 
			}
			
			if ( channelStart > endSlot || width <= 0 )
			{
				continue;
			}
			
			final int power = settings.isRelative() ? umtsmeas.getRelBarPower( barNum ) : umtsmeas.getAbsBarPower( barNum );
			// Pixel width includes the gaps between slots: 4 slots at unit width 3 and spacing 1
			// give 15 pixels. Positions run on from the previous drawn bar rather than from
			// channelStart.
			final int barW = width * unitBarWidth + (width-1) * slotSpacing;
			// Zooming out divides position and width; a width that rounds to 0 is kept at 1 pixel,
			// which is how neighbours can collide below.
			final int newX0 = curX0 / zoomOutFactor;
			final int W = barW / zoomOutFactor;
			// These arrays hold 512 entries, so more drawn bars than that throw
			// ArrayIndexOutOfBoundsException; barWidths keeps the unclipped spread factor.
			barNums[numBarsToDraw] = barNum;
			barPowers[numBarsToDraw] = power;
			barX0s[numBarsToDraw] = newX0;
			barWidths[numBarsToDraw] = spreadFactor;
			barWidthSums[numBarsToDraw] = widthSum;
			barPhysicalPixelWidths[numBarsToDraw] = W != 0 ? W : 1;
			++numBarsToDraw;
			curX0 += barW + slotSpacing;
		}
		
		// Eliminate conflicting bars
		for ( int conflicterNum = 0; conflicterNum < numBarsToDraw; ++conflicterNum )
		{
			barDoneFlags[conflicterNum] = false;
			barDeletedFlags[conflicterNum] = false;
		}
		
		// Each surviving bar is compared in turn with every later bar not yet done. A conflict
		// exists only when the later bar covers the winner's last pixel. The higher power keeps
		// the pixels: a losing later bar is moved to start after the winner, while a losing winner
		// is cut to end before the later bar, which then becomes the winner. Equal powers favour
		// the later bar, and a width under 1 deletes the bar.
		for ( int winnerNum = 0; winnerNum < numBarsToDraw; ++winnerNum )
		{
			if ( barDoneFlags[winnerNum]
				|| barDeletedFlags[winnerNum] )
			{
				continue;
			}
			// For all remaining conflicters...
			int winner = winnerNum;
			barDoneFlags[winner] = true;
			for ( int conflicterNum = winner + 1; conflicterNum < numBarsToDraw; ++conflicterNum )
			{
				if ( barDoneFlags[conflicterNum]
					|| barDeletedFlags[conflicterNum] )
				{
					continue;
				}
				// Compare
				int winX1 = barX0s[winner];
				int winX2 = winX1 + barPhysicalPixelWidths[winner] - 1;
				int cX1 = barX0s[conflicterNum];
				int cX2 = cX1 + barPhysicalPixelWidths[conflicterNum] - 1;
				if ( cX1 > winX2 || cX2 < winX2 )
				{
					continue;
				}
				// Conflict!  Make the necessary amendments to the conflicters or the winner.
				//(shorten or delete the conflicters or change the winner)
				if ( barPowers[winner] > barPowers[conflicterNum] )
				{
					int newX = winX2 + 1;
					int newW = cX2 - newX + 1;
					barX0s[conflicterNum] = newX;
					barPhysicalPixelWidths[conflicterNum] = newW;
					if ( newW < 1 )
					{
						barDeletedFlags[conflicterNum] = true;
					}
				}
				else
				{
					int newW = cX1 - 1 - winX1 + 1;
					barPhysicalPixelWidths[winner] = newW;
					if ( newW < 1 )
					{
						barDeletedFlags[winner] = true;
					}
					winner = conflicterNum;
				}
			}
		}
		
		// Every point is reset so entries not written in this paint hold no stale position.
		for ( int xPtsIndex = 0; xPtsIndex < xPts.length; ++xPtsIndex )
		{
			xPts[xPtsIndex] = Integer.MIN_VALUE;
		}
		
		// Points are stored from the first drawn bar's number onward, so a point's index equals
		// its bar number when the drawn bars are consecutive.
		final int markerXOffcet = barNums[0];
		// The same value colours inactive bars and is drawn as the threshold line: reading 14 in
		// relative mode, the absolute trace threshold otherwise.
		final int unknownUserPower = settings.isRelative() ? umtsmeas.getIntegerReadingValue( 14 )
			: umtsmeas.getAbsCdpTraceThreshold();
		
		for ( int barCount = 0; barCount < numBarsToDraw; ++barCount )
		{
			final int barNum = barNums[barCount];
			final int power = barPowers[barCount];
			final boolean active = umtsmeas.isBarActive( barNum );
			final int channel = umtsmeas.getChannelNumberForBar( barNum );
			final int spreadFactor = barWidths[barCount];
			final int barWidthSum = barWidthSums[barCount];
			final int x0 = barX0s[barCount];
			final int w = barPhysicalPixelWidths[barCount];
			
			// Example: yTop 0, getYBottom -100 and paintH 200 put power -30 at y 60; the bar is
			// then filled from y down to paintH.
			final int y = (power - yTop) * paintH / h;
			
			xPts[markerXOffcet + barCount] = x0 + w/2; // integer division by 2
			yPts[markerXOffcet + barCount] = y;
			
			// Deleted bars have already recorded their point above, so markers keep a position for
			// them; only the fill is skipped.
			if ( barDeletedFlags[barCount] )
			{
				continue;
			}
			
			Color color;
			if ( active )
			{
				// Looked up by the measurement's spread factor and channel; a position with no
				// enabled trace bar is drawn orange.
				color = controlChannelBarChartModel.getColorForChannel( umtsmeas.getSpreadFactor( barNum ), channel );
				if ( color == null )
				{
					color = Color.orange;
				}
				if ( labelBars )
				{
					int sf = umtsmeas.getSpreadFactor( barNum );
					// Reads as spread factor, then channel in brackets, for example 128(5).
					String label = new StringBuffer()
					.append( sf ).append( "(" ).append( channel ).append( ")" ).toString();
					drawWalshCode( graphics, barWidthSum - spreadFactor, x0, 0, paintH, w, label );
				}
			}
			else
			{
				if ( barPowers[barCount] >= unknownUserPower )
				{
					color = BarChart.UNKNOWN_COLOR;
				}
				else
				{
					color = BarChart.NOISE_COLOR;
				}
			}
			
			graphics.setColor( color );
			graphics.fillRect( x0, y, w, paintH - y );
		}
		
		// Back to the caller's origin because the threshold line and location labels take x1 and
		// y1 explicitly; the markers use bar-relative points, so the origin moves again around
		// drawMarkers.
		graphics.translate( -x1, -y1 );
		
		drawThresholdLine( graphics, unknownUserPower, x1, y1, areaWidth, areaHeight );
		
		if ( drawLocationLabels )
		{
			// The labels span the slots' drawn width, so each number stands under its bar.
			final int slotsW = ( ( endSlot - startSlot + 1 ) * ( unitBarWidth + slotSpacing ) - slotSpacing ) / zoomOutFactor;
			// For example, 512 slots at unit width 1, spacing 0 and zoom 2 give 256 pixels, capped
			// at areaWidth.
			paintLocationLabels( graphics, x1, y1, Math.min( areaWidth, slotsW ), areaHeight, startSlot, endSlot );
		}

		graphics.translate( x1, y1 );
		drawMarkers( graphics );
		graphics.translate( -x1, -y1 );
	}
	
	/**
	 * Reused across paints; index i is the i-th drawn bar in the per-bar arrays and a marker point
	 * in xPts and yPts.
	 */
	private int[] xPts = new int[512];
	private int[] yPts = new int[512];
	private int[] barNums = new int[512];
	private int[] barPowers = new int[512];
	private int[] barWidths = new int[512];
	private int[] barX0s = new int[512];
	private int[] barPhysicalPixelWidths = new int[512];
	private int[] barWidthSums = new int[512];
	private boolean[] barDoneFlags = new boolean[512];
	private boolean[] barDeletedFlags = new boolean[512];
	
	private void drawMarkers( Graphics g )
	{
		Marker[] markers = getMarkers();
		// With no markers nothing is drawn.
		if ( markers == null )
		{
			return;
		}
		final int numMarkers = markers.length;
		for ( int i = 0; i < numMarkers; ++i )
		{
			markers[i].paint( this, g, xPts, yPts );
		}
	}
	
	/**
	 * Dark top and left edges and bright right and bottom edges frame the fill; the edge lines
	 * reach x + w and y + h, one pixel past the filled area.
	 */
	private void fillNice3DRect( Graphics g, Color color, int x, int y, int w, int h )
	{
		g.setColor( color );
		g.fillRect( x, y, w, h );
		g.setColor( color.darker().darker() );
		g.drawLine( x, y, x, y + h );
		g.drawLine( x, y, x + w, y );
		g.setColor( color.brighter().brighter() );
		g.drawLine( x + w, y, x + w, y + h );
		g.drawLine( x, y + h, x + w, y + h );
	}
	
	protected String getUnits()
	{
		return controlChannelBarChartModel.getValueUnits();
	}
	
	public int getChannelLeftX( int channel )
	{
		// Uses the origin from the last drawTrace. Example: startSlot 0, unit width 3, spacing 1,
		// zoom 1 and paintX1 40 give slot 5 a left x of 60 and a right x of 62.
		return paintX1 + getChannelRelativeX( channel ) / zoomOutFactor;
	}
	
	public int getChannelRightX( int channel )
	{
		return paintX1 + ( getChannelRelativeX( channel ) + getUnitBarWidth() - 1 ) / zoomOutFactor;
	}
	
	public int getPaintTop()
	{
		return paintY1;
	}
	
	public int getPaintBottom()
	{
		return paintY1 + paintH;
	}
	
	private int getChannelRelativeX( int channel )
	{
		final int deltaChannels = channel - startSlot;
		return deltaChannels * getUnitBarWidth() + deltaChannels * getSlotSpacing();
	}
	
	protected Font getXAxisFont()
	{
		return walshFont;
	}
	
	protected int getXAxisRows()
	{
		return isLabelBars() ? 3 : 0;
	}
	
	protected int getBottomSpace()
	{
		return drawLocationLabels ? LOCATION_LABELS_HEIGHT : super.getBottomSpace();
	}
	
	protected int getSlotCount()
	{
		// For example, slots 0 to 511 at zoom 4 give 128.
		return ( endSlot - startSlot + 1 ) / zoomOutFactor;
	}
	
	protected int getSlotSpacing()
	{
		return slotSpacing;
	}
	
	public void setSlotSpacing( int spacing )
	{
		slotSpacing = spacing;
	}
	
	/**
	 * Draws the strip below the area, a cyan band for the zoom section when it is not empty, and
	 * slot numbers every 64 slots from b, with e always placed last. Example: b 0 and e 200 put
	 * ticks at 0, 64, 128, 192 and 200. When areaWidth is 128 or less only every other number is
	 * written, though the last one always is.
	 */
	private void paintLocationLabels( Graphics g, int x1, int y1, int areaWidth, int areaHeight, int b, int e )
	{
		g.setFont( new Font( "SansSerif", Font.PLAIN, LOCATION_LABELS_HEIGHT-2 ) );
		FontMetrics metrics = g.getFontMetrics();
		// Text baseline inside the label bar
		final int h = y1+areaHeight + LOCATION_LABELS_HEIGHT - 2;
		
		fillNice3DRect( g, new Color( 160, 160, 224 ), x1, y1+areaHeight, areaWidth, LOCATION_LABELS_HEIGHT );
		
		int etps = e-b+1;
		int deltaz = zoomStart-zoomEnd;
		if ( deltaz != 0 )
		{
			// Slot numbers are mapped to pixels in proportion across areaWidth.
			int zoomX = x1+(zoomStart-b)*areaWidth/etps;
			int zoomW = (zoomEnd-zoomStart)*areaWidth/etps;
			fillNice3DRect( g, Color.cyan, zoomX, y1+areaHeight+1, zoomW, LOCATION_LABELS_HEIGHT-2 );
		}
		
		g.setColor( Color.black );
		
		int x;
		boolean last=false;
		boolean labelTick = true;
		for ( int i = b; !last; )
		{
			if ( i >= e )
			{
				i=e; // to get last bar to display
				last=true;
			}
			String s = Integer.toString( i );
			x = x1 + (i-b)*areaWidth/etps;
			// Each tick rises 3 pixels from the strip's top edge into the chart area.
			g.drawLine( x, y1+areaHeight, x, y1+areaHeight-3 );
			int fontWidth = metrics.stringWidth( s );
			// Numbers are centred on their tick but kept inside the strip at either end.
			int fontLeft = x - fontWidth/2;
			if ( fontLeft < x1 ) fontLeft=x1+2;
			else if ( fontLeft+fontWidth > x1+areaWidth ) fontLeft=x1+areaWidth-fontWidth;
			if ( last || labelTick ) g.drawString( s, fontLeft, h );
			if ( areaWidth <= 128 ) labelTick = !labelTick;
			
			i+=64;
		}
	}
	
	private int paintX1, paintY1, paintH;
	private final Font walshFont = new Font( "SansSerif", Font.PLAIN, 9 );
	private int startSlot, endSlot, slotSpacing;
	/**
	 * zoomOutFactor divides every x position and width, so it must be at least 1, since 0 throws
	 * ArithmeticException in drawTrace; equal zoomStart and zoomEnd draw no zoom band.
	 */
	private int zoomOutFactor = 1, zoomStart = 0, zoomEnd = 0;
	private ControlChannelBarChartModel controlChannelBarChartModel;
	private boolean drawLocationLabels;
	CommonUMTSMeasurementSettings settings;
	
	/**
	 * Height in pixels of the location-label strip; its font is two pixels smaller.
	 */
	private static final int LOCATION_LABELS_HEIGHT = 11;
}
