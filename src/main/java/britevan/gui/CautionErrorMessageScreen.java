package britevan.gui;

import britevan.util.Resources;

import java.awt.Component;

/**
 * A message screen for cautions and errors: the message is framed by the caution border.
 */
public class CautionErrorMessageScreen extends MessageScreen {
    private static final Resources res = Resources.getResources(CautionErrorMessageScreen.class.getName());

    public CautionErrorMessageScreen(String message, boolean popOnExit, int type, int timeoutSeconds) {
        super(message, popOnExit, type, timeoutSeconds);
    }

    protected Component createDisplay() {
        // The HTML message is framed with the border config under "border" and filled with its
        // background.
        return new BorderWrapper(getHTMLRenderer(), res.getBorderConfig("border"), true);
    }
}
