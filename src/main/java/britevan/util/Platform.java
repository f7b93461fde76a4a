package britevan.util;

import java.awt.Component;

import britevan.gui.wheel.ScrollWheelManager;

/**
 * What differs between the instrument and a desktop. Off the instrument the display brightness is
 * only remembered, there is no key event filter, and the mouse wheel stands in for the scroll
 * wheel.
 */
public class Platform
{
    private static int displayBrightness = 255;

    public static int getDisplayBrightness()
    {
        return displayBrightness;
    }

    public static void setDisplayBrightness(int brightness)
    {
        // The value is kept as given, with no range check.
        displayBrightness = brightness;
    }

    /**
     * True where the platform drops key events that arrive while another key is in process.
     */
    public static boolean hasKeyEventFilter()
    {
        // This is always false here, so callers skip setting up the filter.
        return false;
    }

    public static void initializeKeyEventFilter()
    {
    }

    public static void initializeScrollWheelManager(Component window)
    {
        // The scroll wheel manager takes mouse wheel events from this window.
        ScrollWheelManager.instance().install(window);
    }
}
