/*
 * Shows LocationMonitor's text lines in a small borderless window and can render the same drawing
 * to an image. Both the on-screen view and renderToImage go through paintLocation, so the image
 * matches the window except when the colours are inverted.
 */
package britevan.gui.cdma;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JWindow;

/**
 * A small window showing the GPS position of the LocationMonitor.
 */
public class LocationMonitorWindow extends JWindow {
    private static final Font FONT = new Font("Monospaced", Font.BOLD, 12);
    private static final Dimension SIZE = new Dimension(200, 70);
    private static LocationMonitorWindow instance;

    private final JComponent view = new JComponent() {
        protected void paintComponent(Graphics g) {
            paintLocation(g, getWidth(), getHeight(), false);
        }
    };

    /**
     * Created on first use; synchronized so that two callers get the same window.
     */
    public static synchronized LocationMonitorWindow instance() {
        if (instance == null) instance = new LocationMonitorWindow();
        return instance;
    }

    private LocationMonitorWindow() {
        view.setPreferredSize(SIZE);
        getContentPane().add(view);
        // pack sizes the window to the view's preferred size of 200 by 70 pixels.
        pack();
    }

    /** Repaint after the position changed. */
    void locationChanged() {
        view.repaint();
    }

    /** The window's contents as an image, black on white when inverted. */
    public Image renderToImage(boolean inverted) {
        // The image is fixed at SIZE, the window's preferred size.
        BufferedImage image = new BufferedImage(SIZE.width, SIZE.height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        paintLocation(g, SIZE.width, SIZE.height, inverted);
        g.dispose();
        return image;
    }

    void paintLocation(Graphics g, int w, int h, boolean inverted) {
        // White on black normally and black on white when inverted; the background is filled
        // first.
        g.setColor(inverted ? Color.white : Color.black);
        g.fillRect(0, 0, w, h);
        g.setColor(inverted ? Color.black : Color.white);
        g.setFont(FONT);
        FontMetrics fm = g.getFontMetrics();
        LocationMonitor monitor = LocationMonitor.instance();
        String[] lines = monitor == null ? new String[0] : monitor.getLocationText();
        for (int i = 0; i < lines.length; i++) {
            // The first baseline sits 2 pixels plus the font ascent from the top, and each
            // following line is one font height lower.
            g.drawString(lines[i], 4, 2 + fm.getAscent() + i * fm.getHeight());
        }
    }
}
