package britevan.gui;

import britevan.measurement.Command;
import britevan.measurement.MeasurementFactory;

/**
 * Asks before a memory card is formatted; Continue has the instrument format it.
 */
public class FormatMessageScreen extends MessageScreen implements MessageScreenListener {
    private final int deviceType;

    /** @param deviceType 0 the PCMCIA card, 1 the CompactFlash card */
    public FormatMessageScreen(String message, boolean popOnExit, int type, int deviceType) {
        super(message, popOnExit, type, 0);
        this.deviceType = deviceType;
        // The screen listens to its own exit to act on the answer.
        addListener(this);
    }

    public void messageScreenExit(int status) {
        // Any answer but EXIT_OK formats nothing.
        if (status != EXIT_OK) return;
        Command command = new Command("formatMedia");
        // The device number goes to the instrument as it was given: 0 for the PCMCIA card, 1 for
        // the CompactFlash card.
        command.addProperty("device", deviceType);
        MeasurementFactory.instance().getCommandProcessor().send(command);
    }
}
