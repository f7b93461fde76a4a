package britevan.gui;

import britevan.gui.menu.ActionButton;
import britevan.gui.menu.MenuPanel;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.ListActuator;

/**
 * A soft key that steps a ListActuator through its values, wrapping from the last to the first,
 * sends each new value and then tells its action listeners. The key shows the actuator's label
 * and, below it, the text getValueString gives for the value chosen.
 */
public class MultiStateActuatorButton extends ActionButton {

	private final ListActuator actuator;

	/**
	 * Keeps the key text in step with the actuator, whoever changes its value. It is registered
	 * only between addNotify and removeNotify.
	 */
	protected final ValueListener valueListener = new ValueListener() {
		public void valueChanged(ValueInterface vi) {
			updateText();
		}
	};

	public MultiStateActuatorButton(ListActuator actuator, String contextString) {
		super(actuator.getLabel(), contextString);
		this.actuator = actuator;
		updateText();
	}

	public ListActuator getActuator() {
		return actuator;
	}

	public void press() {
		Value[] values = actuator.getValueList();
		// The list needs at least one value, since an empty one makes the modulo throw. With three
		// values and index 2 selected, next is (2 + 1) % 3 = 0.
		int next = (actuator.getSelectedIndex() + 1) % values.length;
		actuator.send(values[next].longValue());
		// Action listeners are told only after the new value has been sent.
		super.press();
	}

	public void addNotify(MenuPanel parent) {
		actuator.addValueListener(valueListener);
		// The value may have changed while no listener was registered, so the text is read again
		// here.
		updateText();
	}

	public void removeNotify() {
		actuator.removeValueListener(valueListener);
	}

	protected void updateText() {
		setText(actuator.getLabel());
		setBodyText(getValueString(actuator.intValue()));
	}

	/** The text shown for the given value; by default the label of the entry chosen. */
	public String getValueString(int value) {
		return actuator.toString();
	}
}
