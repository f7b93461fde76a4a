package britevan.gui.analyzer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

/**
 * A chart of bars side by side, one per slot. The plot is shared among getSlotCount() slots with
 * getSlotSpacing() pixels between them; room for getXAxisRows() rows of x axis labels is kept
 * under the plot.
 */
public abstract class BarChart extends TraceChart
{
	/** Bars below the threshold that belong to no known channel. */
	public static final Color NOISE_COLOR = new Color(0x60, 0x60, 0x60);
	/** Bars above the threshold that belong to no known channel. */
	public static final Color UNKNOWN_COLOR = new Color(0xc0, 0x80, 0x40);

	private static final Color THRESHOLD_COLOR = Color.red;

	private boolean drawXAxisLabels = true;

	public void setDrawXAxisLabels(boolean drawXAxisLabels)
	{
		this.drawXAxisLabels = drawXAxisLabels;
	}

	protected int getSlotCount()
	{
		return measurement == null ? 1 : measurement.getTraceLength();
	}

	protected int getSlotSpacing()
	{
		return 1;
	}

	protected Font getXAxisFont()
	{
		return AXIS_LABEL_FONT;
	}

	protected int getXAxisRows()
	{
		return 1;
	}

	/** Height kept under the plot for the x axis labels. */
	protected int getBottomSpace()
	{
		// Zero when labels are off, so the plot reaches the bottom edge. For example, a 12 pixel
		// font height with 2 rows keeps 24 pixels.
		return drawXAxisLabels ? getFontMetricsForFont(getXAxisFont()).getHeight() * getXAxisRows() : 0;
	}

	protected void getChartInsets(Insets insets)
	{
		super.getChartInsets(insets);
		// The superclass leaves bottom at 0, so this sets the value rather than adding to it.
		insets.bottom = getBottomSpace();
	}

	/** The width of one slot: the plot width less the spacing, shared among the slots, at least 1. */
	protected int getUnitBarWidth()
	{
		int slots = getSlotCount();
		if (slots <= 0) return 1;
		// For example, 500 pixels, 100 slots and spacing 1 give (500 - 99) / 100 = 4, and the
		// leftover pixels stay unused. A quotient below 1 is raised to 1, so bars may then reach
		// past the plot.
		int width = (getTraceCanvasSize().width - (slots - 1) * getSlotSpacing()) / slots;
		return width < 1 ? 1 : width;
	}

	/**
	 * Draws a dashed line across the plot at x, y of size w by h at the level of value.
	 */
	public void drawThresholdLine(Graphics g, int value, int x, int y, int w, int h)
	{
		int ly = y + valueToY(value, h);
		g.setColor(THRESHOLD_COLOR);
		// Draws 3 pixel dashes every 6 pixels; the end is clamped so the last dash stays inside
		// the plot.
		for (int px = x; px < x + w; px += 6)
		{
			g.drawLine(px, ly, Math.min(px + 3, x + w - 1), ly);
		}
	}

	/**
	 * Writes a bar's code label under the bar at x..x+w, whose plot is h high from y. Labels
	 * of neighbouring slot positions go to different rows so they do not overlap.
	 */
	public void drawWalshCode(Graphics g, int slotPosition, int x, int y, int h, int w, String label)
	{
		int rows = getXAxisRows();
		// No rows means no labels, and this also keeps the modulo below from dividing by zero.
		if (rows <= 0) return;
		g.setFont(getXAxisFont());
		FontMetrics fm = g.getFontMetrics();
		// With two rows, even slot positions go on the first row and odd ones one line lower.
		int row = slotPosition % rows;
		g.setColor(AXIS_LABEL_COLOR);
		g.drawString(label, x + (w - fm.stringWidth(label)) / 2, y + h + fm.getAscent() + row * fm.getHeight());
	}
}
