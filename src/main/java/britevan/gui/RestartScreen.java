package britevan.gui;

import britevan.measurement.MeasurementFactory;
import britevan.util.Text;

/**
 * Asks whether to restart now, after a change that takes effect on restart.
 */
public class RestartScreen extends MessageScreen implements MessageScreenListener {
    /** Restart the whole instrument. */
    public static final String reboot = "reboot";

    private final String command;

    public RestartScreen(String command) {
        // A Yes/No question.
        super(Text.Need_To_Restart, true, TYPE_YES_NO, 0);
        this.command = command;
        addListener(this);
    }

    /** Push the prompt; Yes sends the given restart command to the instrument. */
    public static void promptForRestart(String command) {
        MeasurementFactory.instance().getScreenManager().pushScreen(new RestartScreen(command));
    }

    public void messageScreenExit(int status) {
        // Only Yes sends the command. Any other answer leaves the instrument as it is.
        if (status == EXIT_OK) {
            MeasurementFactory.instance().getCommandProcessor().send(command);
        }
    }
}
