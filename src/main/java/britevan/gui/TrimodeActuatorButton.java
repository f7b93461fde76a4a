package britevan.gui;

import britevan.gui.menu.MenuPanel;
import britevan.gui.valueobject.ValueInterface;
import britevan.measurement.ListActuator;
import britevan.measurement.LongActuator;

/**
 * A MultiStateActuatorButton whose states each come with a value, for example Auto/Manual with a
 * bandwidth. The key shows the state and its value. In a state whose value can be edited (a
 * LongActuator, and not the read-only state) the first press opens the entry field of that value
 * and the next one steps the state; stepping into such a state opens its field, stepping into
 * another closes it.
 */
public class TrimodeActuatorButton extends MultiStateActuatorButton {

	/** The value of each state; states past the end share the last value. */
	private final ValueInterface[] values;

	/** The editor of each state's value; null where the value is not edited. */
	private final ActuatorEditor[] editors;

	/**
	 * -1 matches no state, so by default every state with an editor can be edited.
	 */
	private int readOnlyValueIndex = -1;

	/**
	 * Every state shows (and edits) the same value.
	 */
	public TrimodeActuatorButton(ListActuator actuator, String contextString, LongActuator value) {
		this(actuator, contextString, new ValueInterface[] { value });
	}

	public TrimodeActuatorButton(ListActuator actuator, String contextString, ValueInterface[] values) {
		super(actuator, contextString);
		this.values = values;
		editors = new ActuatorEditor[values.length];
		for (int i = 0; i < values.length; i++) {
			// Only LongActuator values get an editor; other values are shown but never edited.
			if (values[i] instanceof LongActuator) {
				editors[i] = new ActuatorEditor(values[i], contextString);
			}
		}
		// The super constructor can call updateText before values is assigned; this call shows the
		// values once they are set.
		updateText();
	}

	/**
	 * The value of this state is shown but never edited (usually the automatic state).
	 */
	public void setReadOnlyValueIndex(int index) {
		readOnlyValueIndex = index;
	}

	private int valueIndex(int state) {
		// States past the array share the last value, e.g. with 3 states and 2 values, state 2
		// uses value 1.
		return Math.min(state, values.length - 1);
	}

	private ActuatorEditor getEditor(int state) {
		// Compared with the state itself, not with the clamped value index.
		if (state == readOnlyValueIndex) {
			return null;
		}
		return editors[valueIndex(state)];
	}

	public void press() {
		ActuatorEditor editor = getEditor(getActuator().getSelectedIndex());
		// The first press in an editable state only opens the field; the state stays the same.
		if (editor != null && !editor.isFieldInstalled()) {
			editor.installField(getScreenManager());
			return;
		}
		if (editor != null) {
			// Closes the old state's field before stepping, so only the new state's field can be
			// open.
			editor.uninstallField();
		}
		super.press();
		editor = getEditor(getActuator().getSelectedIndex());
		if (editor != null) {
			editor.installField(getScreenManager());
		}
	}

	public void addNotify(MenuPanel parent) {
		for (int i = 0; i < values.length; i++) {
			values[i].addValueListener(valueListener);
		}
		super.addNotify(parent);
	}

	public void removeNotify() {
		super.removeNotify();
		for (int i = 0; i < values.length; i++) {
			values[i].removeValueListener(valueListener);
			// closes the field, unless the units keys of a typed value took this menu's place
			if (editors[i] != null) {
				editors[i].removeNotify();
			}
		}
	}

	protected void updateText() {
		// values is still null while the super constructor runs.
		if (values == null) {
			super.updateText();
			return;
		}
		int state = getActuator().getSelectedIndex();
		ValueInterface value = values[valueIndex(state)];
		// An editor formats the value; without one the raw long is shown.
		String valueText = editors[valueIndex(state)] != null ? editors[valueIndex(state)].getValueText()
				: String.valueOf(value.longValue());
		setText(getActuator().getLabel());
		// The key body shows the state on one line and its value on the next.
		setBodyText(getActuator().toString() + "\n" + valueText);
	}
}
