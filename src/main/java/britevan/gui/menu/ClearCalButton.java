package britevan.gui.menu;

import britevan.measurement.Command;
import britevan.measurement.MeasurementFactory;

/**
 * Clears the calibration of a measurement: sets the measurement's topic to its uncalibrated
 * mode on the instrument.
 */
public class ClearCalButton extends PushButton {
    private final String topic;
    private final int uncalibratedMode;

    public ClearCalButton(String text, String contextString, String topic, int uncalibratedMode) {
        super(text, contextString);
        this.topic = topic;
        this.uncalibratedMode = uncalibratedMode;
    }

    public void press() {
        // The uncalibrated mode is sent before super.press, so the button's own listeners run
        // after the instrument was told.
        Command command = Command.makeSetCommand(topic);
        command.addProperty("mode", uncalibratedMode);
        MeasurementFactory.instance().getCommandProcessor().send(command);
        super.press();
    }
}
