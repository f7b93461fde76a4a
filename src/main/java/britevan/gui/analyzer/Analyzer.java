package britevan.gui.analyzer;

import java.awt.Image;
import java.awt.Rectangle;

/**
 * The panel of a measurement screen that shows the measurement's results.
 */
public interface Analyzer
{
	/** Removes the listeners the analyzer placed on settings and markers. */
	public void dispose();

	/** Returns the screen image prepared for printing; bounds is the analyzer's area in it. */
	public Image filterPrintImage(Image image, Rectangle bounds);
}
