package britevan.gui.analyzer;

import britevan.gui.marker.Marker;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Draws the trace as a line joining its points, and the markers on it. traceXpts and traceYpts
 * hold the screen point of each trace index, or Marker.NOT_DRAWN for points outside the x range.
 */
public class LineChart extends TraceChart
{
	private static final Color TRACE_COLOR = Color.yellow;

	protected int[] traceXpts = new int[0];
	protected int[] traceYpts = new int[0];

	/** The first trace index inside the x range. */
	public int getXStartTraceIndex()
	{
		// Clamped to 0..traceLength-1, the same as getXStopTraceIndex.
		return clampIndex(measurement.getIndexForXValue(getViewXStart()));
	}

	/** The last trace index inside the x range. */
	public int getXStopTraceIndex()
	{
		return clampIndex(measurement.getIndexForXValue(getViewXStop()));
	}

	private int clampIndex(int index)
	{
		int last = measurement.getTraceLength() - 1;
		return index < 0 ? 0 : (index > last ? last : index);
	}

	/** The pixel offset from the left of a plot w pixels wide for an x value. */
	public int xValueToX(long xValue, int w)
	{
		// The span is negative when the view stop lies below the start. For example, start 100,
		// stop 200 and w 101 map x value 150 to (50 * 100) / 100 = 50.
		long span = getViewXStop() - getViewXStart();
		// A zero span would divide by zero, so every point then goes to the left edge.
		if (span == 0) return 0;
		return (int) ((xValue - getViewXStart()) * (w - 1) / span);
	}

	protected void drawTrace(Graphics g, int x, int y, int w, int h)
	{
		int[] trace = measurement.getTrace();
		int length = measurement.getTraceLength();
		// The point arrays are reused between paints and reallocated only when the trace length
		// changes; markers read them.
		if (traceXpts.length != length)
		{
			traceXpts = new int[length];
			traceYpts = new int[length];
		}
		long viewStart = getViewXStart();
		long viewStop = getViewXStop();
		for (int i = 0; i < length; i++)
		{
			long xValue = measurement.getXValueForIndex(i);
			// min and max let a reversed view range still select the points between its ends.
			if (xValue < Math.min(viewStart, viewStop) || xValue > Math.max(viewStart, viewStop))
			{
				traceXpts[i] = Marker.NOT_DRAWN;
				traceYpts[i] = Marker.NOT_DRAWN;
			}
			else
			{
				traceXpts[i] = x + xValueToX(xValue, w);
				// h - 1 puts a value at yBottom on the last pixel row of the plot rather than one
				// row below it.
				traceYpts[i] = y + valueToY(trace[i], h - 1);
			}
		}

		g.setColor(TRACE_COLOR);
		int lastX = Marker.NOT_DRAWN;
		int lastY = 0;
		for (int i = 0; i < length; i++)
		{
			if (traceXpts[i] == Marker.NOT_DRAWN)
			{
				// A point outside the range breaks the line, so the next visible point starts a
				// new segment.
				lastX = Marker.NOT_DRAWN;
				continue;
			}
			if (lastX != Marker.NOT_DRAWN)
			{
				g.drawLine(lastX, lastY, traceXpts[i], traceYpts[i]);
			}
			else
			{
				// The first point of a segment is drawn as a one pixel line so that a lone visible
				// point still shows.
				g.drawLine(traceXpts[i], traceYpts[i], traceXpts[i], traceYpts[i]);
			}
			lastX = traceXpts[i];
			lastY = traceYpts[i];
		}
		// Markers are painted after the line and use the point arrays just filled.
		drawMarkers(g, x, y, w, h);
	}

	/** Draws the markers over the trace; subclasses add their own pointers. */
	protected void drawMarkers(Graphics g, int dx, int dy, int w, int h)
	{
		Marker[] markers = getMarkers();
		if (markers == null) return;
		for (int i = 0; i < markers.length; i++)
		{
			markers[i].paint(this, g, traceXpts, traceYpts);
		}
	}
}
