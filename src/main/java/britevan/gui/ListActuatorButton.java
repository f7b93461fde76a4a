package britevan.gui;

import britevan.gui.menu.ItemSelectionEvent;
import britevan.gui.menu.ItemSelectionListener;
import britevan.gui.menu.ListButton;
import britevan.gui.menu.MenuPanel;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.gui.widgets.VectorEListModel;
import britevan.measurement.ListActuator;

import java.util.Vector;

/**
 * A list button over the values of a ListActuator: the list shows them, and choosing one sends
 * it and then tells the item selection listeners, with the index chosen and the index selected
 * before. The key shows the value chosen.
 */
public class ListActuatorButton extends ListButton {

	private final ListActuator actuator;

	private final Vector listeners = new Vector();

	/**
	 * Keeps the key text in step with changes made elsewhere. It is registered only between
	 * addNotify and removeNotify.
	 */
	private final ValueListener valueListener = new ValueListener() {
		public void valueChanged(ValueInterface vi) {
			setBodyText(actuator.toString());
		}
	};

	public ListActuatorButton(ListActuator actuator, String contextString) {
		super(actuator.getLabel(), contextString, createModel(actuator), null, null, null);
		this.actuator = actuator;
		setBodyText(actuator.toString());
	}

	private static VectorEListModel createModel(ListActuator actuator) {
		Value[] values = actuator.getValueList();
		Vector items = new Vector(values.length);
		for (int i = 0; i < values.length; i++) {
			items.addElement(values[i]);
		}
		return new VectorEListModel(items);
	}

	public void addItemSelectionListener(ItemSelectionListener l) {
		listeners.addElement(l);
	}

	/**
	 * The list opens on the value selected now.
	 */
	public void press() {
		// The list opens on the actuator's selection, which may have changed since this button
		// last chose.
		setSelectedIndex(actuator.getSelectedIndex());
		super.press();
	}

	protected void select(int index) {
		// Read before sending, so the event carries the selection that was current before this
		// choice.
		int oldIndex = actuator.getSelectedIndex();
		Value value = actuator.getValueList()[index];
		actuator.send(value.longValue());
		setSelectedIndex(index);
		setBodyText(actuator.toString());
		ItemSelectionEvent e = new ItemSelectionEvent(this, getModel(), index, oldIndex, value);
		// Listeners are notified from a copy, so one that adds or removes listeners does not
		// disturb the loop.
		Vector copy = (Vector) listeners.clone();
		for (int i = 0; i < copy.size(); i++) {
			((ItemSelectionListener) copy.elementAt(i)).itemSelected(e);
		}
	}

	public void addNotify(MenuPanel parent) {
		actuator.addValueListener(valueListener);
		// The value may have changed while the button was detached, so the text is refreshed on
		// attach.
		setBodyText(actuator.toString());
	}

	public void removeNotify() {
		actuator.removeValueListener(valueListener);
	}
}
