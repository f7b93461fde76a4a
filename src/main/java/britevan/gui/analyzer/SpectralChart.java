package britevan.gui.analyzer;

import britevan.gui.DecibelStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.marker.Marker;
import britevan.gui.valueobject.Value;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * The colour map of the spectrogram and codogram: each trace added becomes the top row, older
 * rows move down. A value's colour is picked from the palette by where it lies in the vertical
 * range, the bottom of the range being the palette's first colour. A legend on the right shows
 * the palette with the range's top and bottom values.
 */
public class SpectralChart extends JComponent
{
	/**
	 * Rows kept; addTrace drops the oldest row once this count is exceeded.
	 */
	public static final int HISTORY_ROWS = 100;

	private static final int MARGIN_TOP = 12;
	private static final int MARGIN_BOTTOM = 12;
	private static final int MARGIN_LEFT = 2;
	private static final int LEGEND_WIDTH = 44;

	private static final PaletteMaker[] PALETTES = {
		new PaletteMaker("Color", new Color[] {Color.black, Color.blue, Color.cyan, Color.green, Color.yellow, Color.red}),
		new PaletteMaker("Gray", new Color[] {Color.black, Color.white}),
		new PaletteMaker("Heat", new Color[] {Color.black, Color.red, Color.yellow, Color.white}),
	};

	private final int traceLength;
	private final Vector history = new Vector();
	private BufferedImage image;
	/**
	 * Set by every change that alters pixel colours; updateImage redraws only while it is set.
	 */
	private boolean imageStale = true;
	private Color[] palette = PALETTES[0].createPalette();
	private int yTop = 0;
	private int yBottom = -100000;
	private int legendOffset = 0;
	private NumberFieldStrategy legendStrategy = new DecibelStrategy(0);
	private boolean xAxisLinear = true;
	private Marker[] markers;

	/** traceLength is the number of points of each row. */
	public SpectralChart(int traceLength)
	{
		this.traceLength = traceLength;
		setBackground(Color.black);
		setOpaque(true);
	}

	/** The palettes the user chooses among, in the order of createPaletteValues. */
	public static PaletteMaker[] getAllPalettes()
	{
		return PALETTES;
	}

	/** One choice per palette, for a palette list actuator; the value is the palette's index. */
	public static Value[] createPaletteValues()
	{
		Value[] values = new Value[PALETTES.length];
		for (int i = 0; i < values.length; i++)
		{
			values[i] = Value.createValue(PALETTES[i].getName(), i);
		}
		return values;
	}

	public void setPalette(Color[] palette)
	{
		this.palette = palette;
		imageStale = true;
		repaint();
	}

	public void setVerticalRange(int yTop, int yBottom)
	{
		this.yTop = yTop;
		this.yBottom = yBottom;
		imageStale = true;
	}

	/** The legend shows the range moved by offset, formatted by strategy. */
	public void setVerticalLegendOffset(int offset, NumberFieldStrategy strategy)
	{
		legendOffset = offset;
		legendStrategy = strategy;
	}

	/** False when the trace points are not evenly spread, such as the codogram's channels. */
	public void setXAxisLinearity(boolean xAxisLinear)
	{
		this.xAxisLinear = xAxisLinear;
	}

	public void setMarkers(Marker[] markers)
	{
		this.markers = markers;
	}

	/** Adds a trace as the newest row, taking traceLength points spread over it. */
	public void addTrace(int[] trace)
	{
		int[] row = new int[traceLength];
		for (int i = 0; i < traceLength; i++)
		{
			// Takes the nearest lower sample. For example, a 400 point trace into 100 points takes
			// points 0, 4, 8 and so on, while a shorter trace repeats points. The long cast keeps
			// i * trace.length from overflowing.
			row[i] = trace[(int) ((long) i * trace.length / traceLength)];
		}
		// The newest row sits at index 0, which is the top row of the image.
		history.insertElementAt(row, 0);
		if (history.size() > HISTORY_ROWS)
		{
			// Only one row can be over the limit, since each call adds a single row.
			history.removeElementAt(HISTORY_ROWS);
		}
		imageStale = true;
	}

	public void clearHistory()
	{
		history.removeAllElements();
		imageStale = true;
		repaint();
	}

	/** Drops the image; it is drawn again from the history when next needed. */
	public void releaseImageBuffer()
	{
		image = null;
		imageStale = true;
	}

	/** The palette colour of a value. */
	public Color getColorForValue(int value)
	{
		int last = palette.length - 1;
		// A zero range would divide by zero, so every value then gets the last colour.
		if (yTop == yBottom) return palette[last];
		// For example, with range 0 to -100000 and 64 colours, value -50000 gives 50000 * 63 /
		// 100000 = 31. Values outside the range are held at the first or last colour.
		long index = (long) (value - yBottom) * last / (yTop - yBottom);
		return palette[(int) (index < 0 ? 0 : (index > last ? last : index))];
	}

	public int getImageLeft()
	{
		return MARGIN_LEFT;
	}

	public int getImageTop()
	{
		return MARGIN_TOP;
	}

	public int getImageWidth()
	{
		// The legend takes the rightmost 44 pixels; the result is never negative.
		return Math.max(0, getWidth() - MARGIN_LEFT - LEGEND_WIDTH);
	}

	public int getImageHeight()
	{
		return Math.max(0, getHeight() - MARGIN_TOP - MARGIN_BOTTOM);
	}

	private void updateImage()
	{
		if (image == null)
		{
			// One pixel per trace point and history row; paintComponent scales the image to the
			// screen.
			image = new BufferedImage(traceLength, HISTORY_ROWS, BufferedImage.TYPE_INT_RGB);
			// A new image is blank, so it must always be filled from the history.
			imageStale = true;
		}
		if (!imageStale) return;
		for (int y = 0; y < HISTORY_ROWS; y++)
		{
			int[] row = y < history.size() ? (int[]) history.elementAt(y) : null;
			for (int x = 0; x < traceLength; x++)
			{
				// Rows not yet filled are black, RGB 0.
				image.setRGB(x, y, row == null ? 0 : getColorForValue(row[x]).getRGB());
			}
		}
		imageStale = false;
	}

	protected void paintComponent(Graphics g)
	{
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		int left = getImageLeft();
		int top = getImageTop();
		int w = getImageWidth();
		int h = getImageHeight();
		if (w <= 0 || h <= 0) return;
		updateImage();
		g.drawImage(image, left, top, w, h, null);
		// The legend starts 4 pixels right of the image, within LEGEND_WIDTH.
		drawLegend(g, left + w + 4, top, h);
		if (markers != null)
		{
			for (int i = 0; i < markers.length; i++)
			{
				// Markers map trace indexes 0..traceLength-1 across the image width.
				markers[i].paintUsingVerticalLine(this, g, left, top, w, h, 0, traceLength - 1, xAxisLinear);
			}
		}
		drawExtras(g);
	}

	private void drawLegend(Graphics g, int x, int y, int h)
	{
		for (int i = 0; i < h; i++)
		{
			// The legend's top row has yTop's colour, stepping down towards yBottom; the long cast
			// keeps the product from overflowing.
			g.setColor(getColorForValue(yTop - (int) ((long) (yTop - yBottom) * i / h)));
			g.drawLine(x, y + i, x + 6, y + i);
		}
		g.setFont(TraceChart.AXIS_LABEL_FONT);
		FontMetrics fm = g.getFontMetrics();
		g.setColor(TraceChart.AXIS_LABEL_COLOR);
		// The offset moves only the legend text, not the colours.
		g.drawString(legendStrategy.format(yTop + legendOffset), x + 8, y + fm.getAscent());
		g.drawString(legendStrategy.format(yBottom + legendOffset), x + 8, y + h);
	}

	/** Subclasses draw pointers over the image here. */
	public void drawExtras(Graphics g)
	{
	}

	/**
	 * Makes a palette: a number of colours blended evenly through a few key colours.
	 */
	public static class PaletteMaker
	{
		private static final int SIZE = 64;

		private final String name;
		private final Color[] keyColors;

		public PaletteMaker(String name, Color[] keyColors)
		{
			this.name = name;
			this.keyColors = keyColors;
		}

		public String getName()
		{
			return name;
		}

		public Color[] createPalette()
		{
			Color[] result = new Color[SIZE];
			// At least two key colours are needed; with one, spans is 0 and k becomes -1.
			int spans = keyColors.length - 1;
			for (int i = 0; i < SIZE; i++)
			{
				// For example, 6 key colours give 5 spans over 64 entries. Entry 63 has pos 5, k
				// is clamped to 4 and f is 1, so the last entry is exactly the last key colour.
				float pos = (float) i * spans / (SIZE - 1);
				int k = Math.min((int) pos, spans - 1);
				float f = pos - k;
				Color a = keyColors[k];
				Color b = keyColors[k + 1];
				result[i] = new Color(
					(int) (a.getRed() + (b.getRed() - a.getRed()) * f),
					(int) (a.getGreen() + (b.getGreen() - a.getGreen()) * f),
					(int) (a.getBlue() + (b.getBlue() - a.getBlue()) * f));
			}
			return result;
		}
	}
}
