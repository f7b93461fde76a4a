package britevan.gui.analyzer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * Paints the x axis label of each bar of a bar chart.
 */
public interface LabelPainter
{
	/**
	 * Each call adds the next label; the index in paintLabel counts from the first label added
	 * since clearLabels.
	 */
	public void addLabel(String label, Color color, Font font);

	public void clearLabels();

	/**
	 * Paints label index under its bar, which spans x..x+width; the label area starts at y and is
	 * height high.
	 */
	public void paintLabel(int index, BarChart chart, Graphics g, int x, int y, int width, int height);
}
