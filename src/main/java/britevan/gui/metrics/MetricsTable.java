/*
 * Paints a one-column list of the model's rows, one per font line. Each row has a label on the
 * left, units right-aligned at the edge and the value right-aligned just before the units. Rows
 * are read from the model on every paint, so a repaint shows current values.
 */
package britevan.gui.metrics;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Draws a metrics table model as rows of label on the left and value with units on the right.
 */
public class MetricsTable extends JComponent
{
	/**
	 * Pixels between value and units, applied only when the units string is non-empty.
	 */
	private static final int UNITS_GAP = 3;

	private final MetricsTableModel model;
	private Font font = new Font("SansSerif", Font.PLAIN, 11);

	public MetricsTable(MetricsTableModel model)
	{
		this.model = model;
	}

	public MetricsTableModel getModel()
	{
		return model;
	}

	public void setMetricsFont(Font font)
	{
		this.font = font;
		// The preferred height depends on the font, so the layout must be recomputed.
		revalidate();
		repaint();
	}

	public Dimension getPreferredSize()
	{
		FontMetrics fm = getFontMetrics(font);
		// The height is one font line per row plus 2 pixels of margin. For example, 5 rows at a
		// 14-pixel line height give 72. The width is fixed at 100.
		return new Dimension(100, fm.getHeight() * model.getRowCount() + 2);
	}

	protected void paintComponent(Graphics g)
	{
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();
		int width = getWidth();
		int y = 1 + fm.getAscent();
		for (int row = 0; row < model.getRowCount(); row++)
		{
			String value = model.getValue(row);
			String units = model.getUnits(row);
			// A null value, as the model gives before the first measurement, is drawn as an empty
			// string.
			if (value == null) value = "";
			if (units == null) units = "";
			g.setColor(model.getLabelColor(row));
			g.drawString(model.getLabel(row), 2, y);
			int unitsWidth = fm.stringWidth(units);
			// Units end 2 pixels from the right edge. For example, with width 100 and units 12
			// pixels wide, the units start at 86 and the value ends at 83.
			int x = width - 2 - unitsWidth;
			g.setColor(model.getValueColor(row));
			g.drawString(units, x, y);
			if (unitsWidth > 0) x -= UNITS_GAP;
			g.drawString(value, x - fm.stringWidth(value), y);
			y += fm.getHeight();
		}
	}
}
