package britevan.gui.marker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A marker's flag: a small triangle pointing down at the trace with the marker's number above it.
 * Delta markers show the number after a delta sign and a lighter colour.
 */
public class MarkerIcon implements Icon
{
	private static final Color[] COLORS = {
		Color.yellow, Color.cyan, Color.magenta, Color.green };
	private static final Color[] DELTA_COLORS = {
		new Color(255, 255, 160), new Color(160, 255, 255), new Color(255, 160, 255), new Color(160, 255, 160) };
	private static final Font FONT = new Font("SansSerif", Font.BOLD, 10);
	private static final int WIDTH = 11;
	private static final int HEIGHT = 18;

	private final Color color;
	private final String label;

	private MarkerIcon(Color color, String label)
	{
		this.color = color;
		this.label = label;
	}

	/**
	 * The icon of marker index (0 based); the component is only asked for fonts when painting.
	 */
	public static MarkerIcon getIcon(int index, boolean delta, Component component)
	{
		// Colours repeat every four markers: index 4 gets yellow again, but its label still reads
		// 5.
		int i = index % COLORS.length;
		// A delta label reads, for example, "d2" for index 1.
		return new MarkerIcon(delta ? DELTA_COLORS[i] : COLORS[i], (delta ? "d" : "") + (index + 1));
	}

	public Color getColor()
	{
		return color;
	}

	public String getLabel()
	{
		return label;
	}

	public int getIconWidth()
	{
		return WIDTH;
	}

	public int getIconHeight()
	{
		return HEIGHT;
	}

	/** The triangle's tip is at the bottom centre of the icon. */
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		g.setColor(color);
		// The triangle is the bottom 7 pixels: with HEIGHT 18 it runs from y + 11 down to its tip
		// at y + 17, and the label sits above it.
		int top = y + HEIGHT - 7;
		g.fillPolygon(new int[] {x, x + WIDTH - 1, x + WIDTH / 2}, new int[] {top, top, y + HEIGHT - 1}, 3);
		paintIconText(c, g, x + WIDTH / 2, top, 0);
	}

	/**
	 * Draws the label centred on x. Position 0 puts it above y, 2 below y, anything else centres
	 * it on y.
	 */
	public void paintIconText(Component c, Graphics g, int x, int y, int position)
	{
		g.setFont(FONT);
		FontMetrics fm = g.getFontMetrics();
		int baseline;
		if (position == 0)
		{
			baseline = y - fm.getDescent();
		}
		else if (position == 2)
		{
			baseline = y + fm.getAscent();
		}
		else
		{
			// Centres the text's visible height on y, using half of ascent minus descent.
			baseline = y + (fm.getAscent() - fm.getDescent()) / 2;
		}
		g.setColor(color);
		// Centred by shifting left half the string's width.
		g.drawString(label, x - fm.stringWidth(label) / 2, baseline);
	}
}
