package britevan.gui.menu;

import britevan.gui.MenuSymbol;
import britevan.gui.Screen;
import britevan.measurement.MeasurementFactory;

import java.awt.Graphics;

/**
 * A soft key that shows a screen: loading a measurement screen in place of all screens, or
 * pushing a screen on top of the current one.
 */
public class ScreenButton extends PushButton {
    private final String measurementName;
    private final Screen screen;
    private final boolean withArrow;

    /**
     * The factories below always set exactly one of measurementName and screen.
     */
    private ScreenButton(String text, String measurementName, Screen screen, boolean withArrow) {
        // The help context is the measurement name, or "" for pushing buttons.
        super(text, measurementName == null ? "" : measurementName);
        this.measurementName = measurementName;
        this.screen = screen;
        this.withArrow = withArrow;
    }

    /** A button that loads the screen of the given measurement type. */
    public static ScreenButton newLoadingButton(String text, String measurementName) {
        return new ScreenButton(text, measurementName, null, false);
    }

    /** A button that pushes the given screen. */
    public static ScreenButton newPushingButton(String text, Screen screen) {
        return new ScreenButton(text, null, screen, false);
    }

    /** A button that pushes the given screen, drawn with a menu arrow. */
    public static ScreenButton newPushingButtonWithArrow(String text, Screen screen) {
        return new ScreenButton(text, null, screen, true);
    }

    public void press() {
        if (screen != null) {
            getScreenManager().pushScreen(screen);
        } else {
            Screen s = MeasurementFactory.instance().getScreenForMeasurementType(measurementName);
            // An unknown measurement type gives no screen, and then nothing is loaded.
            if (s != null) getScreenManager().loadScreen(s);
        }
        // Runs after the screen change in both branches, and also when no screen was found.
        super.press();
    }

    protected void drawExtras(Graphics g, int offset, int blockStart, int blockWidth, int blockY) {
        // Only newPushingButtonWithArrow sets withArrow.
        if (withArrow) MenuSymbol.draw(g, offset, blockStart, blockWidth, blockY);
    }
}
