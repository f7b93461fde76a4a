package britevan.gui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * An empty filler of a fixed preferred size painted in one colour, used as a separator bar.
 */
public class Glue extends JComponent {

	public Glue(int width, int height, Color color) {
		setPreferredSize(new Dimension(width, height));
		// The minimum equals the preferred size, so layouts that honour minimum sizes do not
		// shrink the bar.
		setMinimumSize(new Dimension(width, height));
		setBackground(color);
		setOpaque(true);
	}

	/**
	 * The fill is painted here so the bar shows its colour.
	 */
	protected void paintComponent(java.awt.Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
