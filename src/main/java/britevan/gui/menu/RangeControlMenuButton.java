/*
 * A range-control entry that opens a sub-menu in place of the menu it sits in. The sub-menu has
 * three items: a multi-state toggle for range hold, then Range Up and Range Down, which both drive
 * the same LongActuator. Its last slot holds the inherited cancel button, which returns to the
 * parent menu.
 */
package britevan.gui.menu;

import britevan.gui.MultiStateActuatorButton;
import britevan.gui.Screen;
import britevan.measurement.ListActuator;
import britevan.measurement.LongActuator;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The range control sub-menu: auto or held range, and Range Up / Range Down to step the held
 * range.
 */
public class RangeControlMenuButton extends SubMenuButton {
    public RangeControlMenuButton(Screen screen, ListActuator rangeHold, final LongActuator rangeUpDown) {
        super(Text.Range_Ctrl, screen.getContextString("rangeControl"), new Menu(Text.Range_Ctrl, new MenuItem[] {
            new MultiStateActuatorButton(rangeHold, screen.getContextString("rangeControl.hold")),
            new PushButton(Text.Range_Up, screen.getContextString("rangeControl.up"), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Steps from the actuator's current value rather than a stored count, so a
                    // current value of 3 sends 4. No bound is checked at this point.
                    rangeUpDown.send(rangeUpDown.longValue() + 1);
                }
            }),
            new PushButton(Text.Range_Down, screen.getContextString("rangeControl.down"), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Mirrors Range Up, so a current value of 3 sends 2.
                    rangeUpDown.send(rangeUpDown.longValue() - 1);
                }
            }),
        }));
        // The superclass constructor has already placed its cancel button in slot SLOTS - 1. Only
        // its label changes here. Slots 3 to 5 stay blank.
        setCancelButtonTitle(Text.Back);
    }
}
