/*
 * Keeps each bar's label, colour and font in three parallel vectors; addLabel and clearLabels
 * change all three together, so entry i of each belongs to bar i.
 */
package britevan.gui.analyzer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Paints each label centred under its bar in its own colour and font.
 */
public class PlainLabelPainter implements LabelPainter
{
	private final Vector labels = new Vector();
	private final Vector colors = new Vector();
	private final Vector fonts = new Vector();

	public void addLabel(String label, Color color, Font font)
	{
		labels.addElement(label);
		colors.addElement(color);
		fonts.addElement(font);
	}

	public void clearLabels()
	{
		labels.removeAllElements();
		colors.removeAllElements();
		fonts.removeAllElements();
	}

	public void paintLabel(int index, BarChart chart, Graphics g, int x, int y, int width, int height)
	{
		// An index past the labels added, or a null or empty label, draws nothing.
		if (index < 0 || index >= labels.size()) return;
		String label = (String) labels.elementAt(index);
		if (label == null || label.length() == 0) return;
		g.setFont((Font) fonts.elementAt(index));
		g.setColor((Color) colors.elementAt(index));
		FontMetrics fm = g.getFontMetrics();
		// For x 10, width 40 and text 20 wide, the text starts at 20; adding the ascent puts its
		// top at y.
		g.drawString(label, x + (width - fm.stringWidth(label)) / 2, y + fm.getAscent());
	}
}
