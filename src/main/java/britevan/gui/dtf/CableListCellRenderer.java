package britevan.gui.dtf;

import britevan.measurement.ListActuator;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a cable of a cable list as its name and velocity factor, marking the cable the list
 * setting currently holds.
 */
class CableListCellRenderer extends DefaultListCellRenderer {
	private final ListActuator actuator;

	CableListCellRenderer(ListActuator actuator) {
		this.actuator = actuator;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		Cable cable = (Cable)value;
		// Compared by identity, so the mark shows only when the setting holds this very Cable
		// object from the list.
		String mark = cable == actuator.getSelectedValue() ? "* " : "  ";
		// Integer division drops the hundredths: 6950 shows as "VF 69%".
		setText(mark + cable.getLabel() + "   VF " + (cable.getVelocity() / 100) + "%");
		return this;
	}
}
