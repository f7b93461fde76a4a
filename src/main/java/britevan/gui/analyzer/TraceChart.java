package britevan.gui.analyzer;

import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.marker.Marker;
import britevan.measurement.TraceMeasurement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Draws a trace measurement on a graticule of ten by ten divisions. The vertical range runs from
 * yTop (the reference level) down to yBottom (ten scale divisions below it), both in the trace's
 * units. The x range is the trace's own range unless a manual range is set with setXStart and
 * setXStop. Subclasses draw the trace itself in drawTrace.
 */
public abstract class TraceChart extends JComponent
{
	public static final int DIVISIONS = 10;

	protected static final Color GRATICULE_COLOR = new Color(0x50, 0x50, 0x50);
	protected static final Color AXIS_LABEL_COLOR = Color.lightGray;
	protected static final Font AXIS_LABEL_FONT = new Font("SansSerif", Font.PLAIN, 9);

	/**
	 * A one pixel image's graphics measures fonts before any chart is shown. It is shared by all
	 * charts, hence the lock in getFontMetricsForFont.
	 */
	private static final Graphics fontGraphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();

	/** The measurement drawn; null until the first one arrives. */
	protected TraceMeasurement measurement;

	private Marker[] markers;
	private int yTop = 0;
	private int yBottom = -100000;
	private long xStart;
	private long xStop;
	private boolean manualXRange;
	private boolean drawYAxisLabels;
	/**
	 * The smallest room kept for y labels; wider formatted yTop or yBottom values widen it.
	 */
	private String widestYAxisString = "-000.0";
	private NumberFieldStrategy yAxisStrategy = new DecibelStrategy(0);
	private final Vector dLabels = new Vector();
	private final Vector dLabelPositions = new Vector();

	protected TraceChart()
	{
		setBackground(Color.black);
		setOpaque(true);
	}

	public void setMeasurement(TraceMeasurement measurement)
	{
		this.measurement = measurement;
		// Dynamic labels take their text from the new measurement here.
		DynamicLabel.updateLabelsForMeasurement(dLabels, measurement);
	}

	public TraceMeasurement getMeasurement()
	{
		return measurement;
	}

	public void setMarkers(Marker[] markers)
	{
		this.markers = markers;
	}

	public Marker[] getMarkers()
	{
		return markers;
	}

	/** yTop is the value at the top edge, yBottom the value at the bottom edge. */
	public void setVerticalRange(int yTop, int yBottom)
	{
		this.yTop = yTop;
		this.yBottom = yBottom;
		repaint();
	}

	public int getYTop()
	{
		return yTop;
	}

	public int getYBottom()
	{
		return yBottom;
	}

	public void setXStart(long xStart)
	{
		this.xStart = xStart;
	}

	public void setXStop(long xStop)
	{
		this.xStop = xStop;
	}

	public boolean isManualXRange()
	{
		return manualXRange;
	}

	/** With a manual range the chart shows xStart..xStop instead of the trace's own range. */
	public void setManualXRange(boolean manualXRange)
	{
		this.manualXRange = manualXRange;
	}

	/** The x value at the left edge. */
	public long getViewXStart()
	{
		// Until a measurement arrives, the stored xStart is used even without a manual range.
		return (manualXRange || measurement == null) ? xStart : measurement.getTraceStartValue();
	}

	/** The x value at the right edge. */
	public long getViewXStop()
	{
		return (manualXRange || measurement == null) ? xStop : measurement.getTraceStopValue();
	}

	public void setyAxisStrategy(NumberFieldStrategy yAxisStrategy)
	{
		this.yAxisStrategy = yAxisStrategy;
		repaint();
	}

	public void setDrawYAxisLabels(boolean drawYAxisLabels)
	{
		this.drawYAxisLabels = drawYAxisLabels;
	}

	/** The string whose width sets the room kept left of the chart for y axis labels. */
	public void setWidestYAxisString(String widestYAxisString)
	{
		this.widestYAxisString = widestYAxisString;
	}

	/**
	 * Shows a dynamic label over the chart, updated with each measurement. x is from the left
	 * edge of the plot, or when negative from its right edge; y is from the top. A label that
	 * would reach past the right edge is moved left to end at it.
	 */
	public void addDLabel(DynamicLabel label, int x, int y, Color color)
	{
		label.setForeground(color);
		dLabels.addElement(label);
		dLabelPositions.addElement(new int[] {x, y});
		// The label becomes a child component, placed by doLayout.
		add(label);
		if (measurement != null)
		{
			label.updateForMeasurement(measurement);
		}
	}

	/**
	 * The pixel offset from the top of a plot height pixels high for a value; values outside the
	 * vertical range are held at the edges. yBottom may lie above yTop, for losses that grow
	 * downwards.
	 */
	public int valueToY(int value, int height)
	{
		// A zero range would divide by zero, so every value then goes to the top.
		if (yTop == yBottom) return 0;
		// For example, yTop 0, yBottom -100000 and height 200 map value -25000 to 25000 * 200 /
		// 100000 = 50. The long cast keeps the product from overflowing.
		long y = (long) (yTop - value) * height / (yTop - yBottom);
		return (int) (y < 0 ? 0 : (y > height ? height : y));
	}

	/** The value at a pixel offset from the top of a plot height pixels high. */
	public int yToValue(int y, int height)
	{
		// The inverse of valueToY, but unclamped; height must not be 0.
		return yTop - (int) ((long) y * (yTop - yBottom) / height);
	}

	/** Room kept around the plot for axis labels; subclasses add to it. */
	protected void getChartInsets(Insets insets)
	{
		insets.top = 0;
		insets.right = 0;
		insets.bottom = 0;
		insets.left = 0;
		if (drawYAxisLabels)
		{
			FontMetrics fm = getFontMetricsForFont(AXIS_LABEL_FONT);
			int width = fm.stringWidth(widestYAxisString);
			width = Math.max(width, fm.stringWidth(yAxisStrategy.format(yTop)));
			width = Math.max(width, fm.stringWidth(yAxisStrategy.format(yBottom)));
			// The 4 pixel gap holds the labels, which drawYAxisLabels right aligns 2 pixels left
			// of the plot.
			insets.left = width + 4;
		}
	}

	/** The size of the plot inside the insets. */
	public Dimension getTraceCanvasSize()
	{
		Insets insets = new Insets(0, 0, 0, 0);
		getChartInsets(insets);
		return new Dimension(getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
	}

	public void doLayout()
	{
		Insets insets = new Insets(0, 0, 0, 0);
		getChartInsets(insets);
		int right = getWidth() - insets.right;
		for (int i = 0; i < dLabels.size(); i++)
		{
			DynamicLabel label = (DynamicLabel) dLabels.elementAt(i);
			int[] pos = (int[]) dLabelPositions.elementAt(i);
			Dimension size = label.getPreferredSize();
			// A negative x places the label's right edge -x pixels left of the plot's right edge.
			// For example, x -10 ends the label 10 pixels short of it.
			int x = pos[0] < 0 ? right + pos[0] - size.width : Math.min(insets.left + pos[0], right - size.width);
			label.setBounds(x, insets.top + pos[1], size.width, size.height);
		}
	}

	protected void paintComponent(Graphics g)
	{
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		// dynamic labels change width with their text
		doLayout();

		Insets insets = new Insets(0, 0, 0, 0);
		getChartInsets(insets);
		int x = insets.left;
		int y = insets.top;
		int w = getWidth() - insets.left - insets.right;
		int h = getHeight() - insets.top - insets.bottom;
		// Nothing is drawn when the component is no bigger than its insets.
		if (w <= 0 || h <= 0) return;

		drawGraticule(g, x, y, w, h);
		if (drawYAxisLabels)
		{
			drawYAxisLabels(g, x, y, h);
		}
		if (measurement != null)
		{
			// The trace is drawn last so it lies over the graticule and labels.
			drawTrace(g, x, y, w, h);
		}
	}

	protected void drawGraticule(Graphics g, int x, int y, int w, int h)
	{
		g.setColor(GRATICULE_COLOR);
		for (int i = 1; i < DIVISIONS; i++)
		{
			// w - 1 and h - 1 put the division lines on the same scale as the border, which
			// drawRect draws at w - 1, h - 1.
			int gx = x + i * (w - 1) / DIVISIONS;
			int gy = y + i * (h - 1) / DIVISIONS;
			// Dotted lines, one pixel in every 3.
			for (int p = 0; p < h; p += 3) g.drawLine(gx, y + p, gx, y + p);
			for (int p = 0; p < w; p += 3) g.drawLine(x + p, gy, x + p, gy);
		}
		g.drawRect(x, y, w - 1, h - 1);
	}

	/** A label at every second division, right aligned against the plot. */
	protected void drawYAxisLabels(Graphics g, int x, int y, int h)
	{
		g.setFont(AXIS_LABEL_FONT);
		FontMetrics fm = g.getFontMetrics();
		g.setColor(AXIS_LABEL_COLOR);
		for (int i = 0; i <= DIVISIONS; i += 2)
		{
			// Labels go on every second division, six in all. For example, 0 to -100000 gives 0,
			// -20000 and so on down to -100000.
			int value = yTop - (int) ((long) (yTop - yBottom) * i / DIVISIONS);
			String s = yAxisStrategy.format(value);
			int gy = y + i * (h - 1) / DIVISIONS;
			// Half the ascent centres the text on the division line.
			int baseline = gy + fm.getAscent() / 2;
			// The top label is pushed down and the bottom one pulled up so neither is cut off at
			// the component edge.
			if (baseline - fm.getAscent() < 0) baseline = fm.getAscent();
			if (baseline > getHeight()) baseline = getHeight() - fm.getDescent();
			g.drawString(s, x - 2 - fm.stringWidth(s), baseline);
		}
	}

	/** Draws the measurement inside the plot at x, y of size w by h. */
	protected abstract void drawTrace(Graphics g, int x, int y, int w, int h);

	public static FontMetrics getFontMetricsForFont(Font font)
	{
		// The shared Graphics is locked while it measures.
		synchronized (fontGraphics)
		{
			return fontGraphics.getFontMetrics(font);
		}
	}

	/** Draws the strings as lines centred in x..x+w, the first line's top at y. */
	public static void drawCenteredStrings(Graphics g, int x, int y, int w, String[] strings)
	{
		FontMetrics fm = g.getFontMetrics();
		int baseline = y + fm.getAscent();
		for (int i = 0; i < strings.length; i++)
		{
			if (strings[i] != null)
			{
				g.drawString(strings[i], x + (w - fm.stringWidth(strings[i])) / 2, baseline);
			}
			// A null string still takes a line, leaving a gap.
			baseline += fm.getHeight();
		}
	}

	/**
	 * Draws the strings as lines centred in x..x+w, the last line's bottom at bottomY. The block
	 * is moved down to start no higher than minY and then up to end no lower than maxY.
	 */
	public static void drawCenteredStringsBottomJustified(Graphics g, int x, int bottomY, int w, String[] strings, int minY, int maxY)
	{
		FontMetrics fm = g.getFontMetrics();
		int lines = 0;
		for (int i = 0; i < strings.length; i++)
		{
			// Null and empty strings are skipped and take no line.
			if (strings[i] != null && strings[i].length() > 0) lines++;
		}
		int top = bottomY - lines * fm.getHeight();
		if (top < minY) top = minY;
		// maxY is applied last, so a block taller than maxY - minY ends at maxY and starts above
		// minY.
		if (top + lines * fm.getHeight() > maxY) top = maxY - lines * fm.getHeight();
		int baseline = top + fm.getAscent();
		for (int i = 0; i < strings.length; i++)
		{
			if (strings[i] != null && strings[i].length() > 0)
			{
				g.drawString(strings[i], x + (w - fm.stringWidth(strings[i])) / 2, baseline);
				baseline += fm.getHeight();
			}
		}
	}
}
