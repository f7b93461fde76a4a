package britevan.gui;

import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.gui.menu.PushButton;
import britevan.gui.menu.SubMenuButton;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.ListActuator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A soft key opening a sub-menu with one key per value of a ListActuator (as many as fit beside
 * the cancel key); pressing one sends that value. The key shows the value chosen below its label,
 * and the sub-menu opens with the chosen value focused.
 */
public class ActuatorSubMenuButton extends SubMenuButton {

	private final ListActuator actuator;

	/**
	 * Keeps the text under the label in step with the actuator while the key is shown.
	 */
	private final ValueListener valueListener = new ValueListener() {
		public void valueChanged(ValueInterface vi) {
			setSubText(actuator.toString());
		}
	};

	/**
	 * @param returnOnCancelOnly true to stay in the sub-menu after a value was chosen
	 */
	public ActuatorSubMenuButton(ListActuator actuator, String contextString, boolean returnOnCancelOnly) {
		// createMenu is static because it runs inside the super call, before actuator is set.
		super(actuator.getLabel(), contextString, createMenu(actuator, contextString), returnOnCancelOnly);
		this.actuator = actuator;
		setSubText(actuator.toString());
	}

	private static Menu createMenu(final ListActuator actuator, String contextString) {
		Value[] values = actuator.getValueList();
		// Values past SLOTS - 1 get no key, since the last slot is for cancel. An empty list gives
		// an empty menu.
		MenuItem[] items = new MenuItem[Math.min(values.length, MenuPanel.SLOTS - 1)];
		for (int i = 0; i < items.length; i++) {
			// Captured once, so a later change of the value list does not reach these keys.
			final long value = values[i].longValue();
			items[i] = new PushButton(values[i].getLabel(), contextString, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actuator.send(value);
				}
			});
		}
		return new Menu(actuator.getLabel(), items);
	}

	public void setSubMenuTopTitle(String title) {
		getMenu().setTitle(title);
	}

	public void press() {
		// The chosen value is focused only if it has a key; otherwise the menu keeps its former
		// default.
		if (actuator.getSelectedIndex() < MenuPanel.SLOTS - 1) {
			getMenu().setDefaultItem(actuator.getSelectedIndex());
		}
		super.press();
	}

	public void addNotify(MenuPanel parent) {
		actuator.addValueListener(valueListener);
		// Refreshed on showing because the value may have changed while nothing listened.
		setSubText(actuator.toString());
	}

	public void removeNotify() {
		actuator.removeValueListener(valueListener);
	}
}
