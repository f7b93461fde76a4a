package britevan.gui;

import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.measurement.MeasurementSettings;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.FilteredImageSource;

/**
 * One view of the application: it installs its menus and display into the ScreenManager when
 * shown, and takes them down again when removed.
 */
public abstract class Screen {
    /**
     * This is null until installScreen runs. pressHomeButton needs the screen installed.
     */
    private ScreenManager screenManager;

    /** Show this screen. Subclasses install their menus and display after calling this. */
    public void installScreen(ScreenManager screenManager) {
        this.screenManager = screenManager;
    }

    /** Take this screen down. */
    public void uninstallScreen(ScreenManager screenManager) {
    }

    public ScreenManager getScreenManager() {
        return screenManager;
    }

    /** The help context of this screen, its class name without package. */
    public String getContextId() {
        String name = getClass().getName();
        // For a nested class the '$' stays, e.g. "StatusBar$PowerSupplyIndicator".
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** A help context string below this screen's context. */
    public String getContextString(String s) {
        // On StateRecaller, getContextString("ok") gives "StateRecaller.ok".
        return getContextId() + "." + s;
    }

    /** The help context of the focused menu item, or of the screen when none has one. */
    public String getHelpContext() {
        if (screenManager != null) {
            // The right panel is asked first. A blank context counts as none.
            String context = getItemContext(screenManager.getRightMenuPanel());
            if (context == null) context = getItemContext(screenManager.getLeftMenuPanel());
            if (context != null) return context;
        }
        return getContextId();
    }

    private String getItemContext(MenuPanel panel) {
        MenuItem item = panel.getSelectedItem();
        if (item == null || item.getContextString() == null || item.getContextString().length() == 0) {
            return null;
        }
        return item.getContextString();
    }

    /** Keys not handled globally come here first. */
    public void keyPressed(KeyEvent e) {
    }

    /** The instrument has just recalled its preset state: take its settings back in. */
    public void handlePreset() {
        // A subclass that overrides this skips the read-back unless it calls super.
        MeasurementSettings.readBackAll();
    }

    /** Called when the application closes with this screen shown. */
    public void closeDown() {
    }

    /** Press the first item of the left menu, showing its sub-menu at the right. */
    public void pressHomeButton() {
        MenuItem[] items = screenManager.getLeftMenuPanel().getMenuItems();
        // With a null or empty left menu, or a null first item, nothing is pressed.
        if (items != null && items.length > 0 && items[0] != null) {
            // The item is focused before it is pressed, so the focused item is the one that acts.
            screenManager.getLeftMenuPanel().focusButton(items[0]);
            items[0].press();
        }
    }

    /**
     * Lighten the screen image for printing: the display area is turned to gray with its colors
     * flipped.
     */
    public Image filterPrintImage(Image image, Rectangle bounds) {
        // Returns a new filtered image built from the source; the given image is not changed.
        return Toolkit.getDefaultToolkit().createImage(
                new FilteredImageSource(image.getSource(), new britevan.util.GrayScaleColorFlipFilter(bounds, true, true)));
    }
}
