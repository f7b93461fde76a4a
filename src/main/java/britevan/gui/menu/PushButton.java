package britevan.gui.menu;

import britevan.gui.ScreenManager;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A plain soft key that runs its action listeners when pressed.
 */
public class PushButton extends ActionButton {

    public PushButton(String text, String contextString) {
        super(text, contextString);
    }

    public PushButton(String text, String contextString, ActionListener l) {
        super(text, contextString);
        addActionListener(l);
    }

    /** Press the button as its soft key would, if it is enabled. */
    public void doClick() {
        // Same check as MenuPanel.invokeButton, but the item is not focused.
        if (isEnabled()) press();
    }

    /** A Return button that pops the current screen. */
    public static PushButton createPopScreenReturnButton(final ScreenManager screenManager) {
        // The listener pops the screen of the given screen manager, not that of the panel the
        // button sits in. The help context is empty.
        return new PushButton(Text.Return, "", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                screenManager.popScreen();
            }
        });
    }
}
