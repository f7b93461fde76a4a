package britevan.gui;

import java.awt.event.KeyEvent;

/**
 * A key manager that a screen installs in place of the global one to be told of the Enter key.
 * All other keys are handled as usual.
 */
public class GlobalKeyListener extends GlobalKeyManager {
    public GlobalKeyListener(ScreenManager screenManager) {
        super(screenManager);
    }

    protected void handleUnhandledKeyPress(KeyEvent e) {
        // Only Enter is taken here. Subclasses override enterPressed, and every other key keeps
        // the default handling.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            enterPressed();
        } else {
            super.handleUnhandledKeyPress(e);
        }
    }

    /** Called for the Enter key. */
    public void enterPressed() {
    }
}
