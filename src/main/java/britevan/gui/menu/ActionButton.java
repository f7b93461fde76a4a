/*
 * Keeps a list of action listeners and, on each press, sends every one of them an ACTION_PERFORMED
 * event whose command string is the button's text.
 */
package britevan.gui.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * A menu item that tells its action listeners when it is pressed.
 */
public class ActionButton extends MenuItem {
    private Vector listeners = new Vector();

    public ActionButton(String text, String contextString) {
        super(text, contextString);
    }

    public void addActionListener(ActionListener l) {
        listeners.addElement(l);
    }

    public void press() {
        fireActionPerformed();
    }

    protected void fireActionPerformed() {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText());
        // Listeners are called from a copy, so a listener added during a call does not change the
        // round in progress.
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++) {
            ((ActionListener) copy.elementAt(i)).actionPerformed(e);
        }
    }
}
