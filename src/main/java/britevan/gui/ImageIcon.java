/*
 * Shows one image, loaded at construction, as a Swing component. It is either stretched to fill
 * the component, centered, or drawn at the top left, shifted by the offset fields in the last two
 * cases. The static loaders find the image on the class path or at a file path. They block through
 * waitForImage until it loads or 10 seconds pass, so size queries normally see real dimensions.
 */
package britevan.gui;

import britevan.util.LogManager;
import britevan.util.Logger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;
import java.util.MissingResourceException;

import javax.swing.JComponent;

public class ImageIcon extends JComponent {
    private static final Logger logger = LogManager.getLogger(ImageIcon.class);

    private final Image image;
    private boolean scaleToFit;
    private boolean center;
    private int xOffset;
    private int yOffset;

    public ImageIcon(String imageName) {
        image = loadImage(imageName, this);
    }

    public static Image loadImage(String imageName, Component owner) {
        if (logger.isDebugEnabled()) {
            logger.debug("loading image " + imageName);
        }
        // The leading slash resolves the name from the class path root; a missing resource throws
        // MissingResourceException instead of yielding an unloaded image.
        URL iconURL = ImageIcon.class.getResource("/" + imageName);
        if (iconURL == null) {
            throw new MissingResourceException("Could not load image", imageName, null);
        }
        Image image = owner.getToolkit().getImage(iconURL);
        waitForImage(image, owner);
        return image;
    }

    public static Image loadImageAbsPath(String absPath, Component owner) {
        if (logger.isDebugEnabled()) {
            logger.debug("abs path loading image " + absPath);
        }
        // No existence check here; the path goes straight to the toolkit.
        Image image = owner.getToolkit().getImage(absPath);
        waitForImage(image, owner);
        return image;
    }

    /**
     * Blocks the caller for up to 10000 ms; a timeout only logs, so callers still get a possibly
     * incomplete image, and an interrupt becomes a RuntimeException.
     */
    public static void waitForImage(Image image, Component owner) {
        MediaTracker tracker = new MediaTracker(owner);
        tracker.addImage(image, 0);
        try {
            if (!tracker.waitForID(0, 10000)) {
                logger.error("Timed out waiting for image to load");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while loading image");
        }
        tracker.removeImage(image);
        if (logger.isDebugEnabled()) {
            logger.debug("image loaded.");
        }
    }

    public Dimension getPreferredSize() {
        return getImageSize();
    }

    public Dimension getImageSize() {
        // Width and height are -1 while the image size is still unknown, for example after a
        // timed-out load.
        return new Dimension(image.getWidth(this), image.getHeight(this));
    }

    public void paintComponent(Graphics g) {
        if (scaleToFit) {
            // Scaling fills the component and ignores both offsets and centering.
            g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
        } else {
            int xloc = 0;
            int yloc = 0;
            if (center) {
                Dimension imageSize = getImageSize();
                // Centering halves the spare space: a 100-pixel-wide component with a 60-pixel
                // image gives xloc 20, and xOffset is then added.
                xloc = (getWidth() - imageSize.width) / 2;
                yloc = (getHeight() - imageSize.height) / 2;
            }
            g.drawImage(image, xloc + xOffset, yloc + yOffset, null);
        }
    }

    public Image getImage() {
        return image;
    }

    public boolean isScaleToFit() {
        return scaleToFit;
    }

    public void setScaleToFit(boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
    }

    public boolean isCenter() {
        return center;
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public int getxOffset() {
        return xOffset;
    }

    public void setxOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public int getyOffset() {
        return yOffset;
    }

    public void setyOffset(int yOffset) {
        this.yOffset = yOffset;
    }
}
