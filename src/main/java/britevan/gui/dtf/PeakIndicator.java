/*
 * Icon that paints the shared fault indicator arrow image and writes the 1-based peak number over
 * it in small blue text, centered horizontally at the top; its size is always the image's size.
 */
package britevan.gui.dtf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class PeakIndicator implements Icon
{
    private static final Font font = new Font("SansSerif", Font.PLAIN, 8);
    /**
     * Loaded once through the system class loader and shared by every indicator.
     */
    private static ImageIcon arrowIcon = new ImageIcon(
            ClassLoader.getSystemResource("images/FaultIndicator.png"));
    private int peakIndex;

    public PeakIndicator(int index)
    {
        peakIndex = index;
    }

    public int getIconHeight()
    {
        return arrowIcon.getIconHeight();
    }

    public int getIconWidth()
    {
        return arrowIcon.getIconWidth();
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        arrowIcon.paintIcon(c, g, x, y);

        g.setFont(font);
        // Index 0 is shown as "1".
        String numberString = Integer.toString(peakIndex + 1);
        FontMetrics fm = g.getFontMetrics();
        // Centers the number: an icon 20 wide with text 6 wide gives x + 10 - 3 = x + 7.
        int xStart = x + (getIconWidth() / 2) - (fm.stringWidth(numberString) / 2);
        // Baseline at the ascent puts the top of the digits at the icon's top edge.
        int yStart = y + fm.getAscent();
        g.setColor(Color.blue);
        g.drawString(numberString, xStart, yStart);
    }   
}
