/*
 * Renders channel standards in a list. A ValueInterface item is drawn from its long label, and the
 * item whose int value equals the channel standard actuator's current value is drawn in bold. Any
 * other kind of item gets the default rendering of the item itself.
 */
package britevan.gui.widgets;

import britevan.gui.valueobject.ValueInterface;
import britevan.measurement.ListActuator;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows channel standards in a list by their long label, the one currently set in bold.
 */
public class ChanStdCellRenderer extends DefaultListCellRenderer {
    private final ListActuator chanStd;

    public ChanStdCellRenderer(ListActuator chanStd) {
        this.chanStd = chanStd;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        if (!(value instanceof ValueInterface)) {
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
        ValueInterface v = (ValueInterface) value;
        Component c = super.getListCellRendererComponent(list, v.getLongLabel(), index, isSelected, cellHasFocus);
        // The comparison runs on every render, so the bold entry follows the actuator with no
        // listener. The default renderer sets the list's font again on each call, so the bold face
        // stays on this one cell.
        if (v.intValue() == chanStd.intValue()) c.setFont(c.getFont().deriveFont(Font.BOLD));
        return c;
    }
}
