package britevan.gui;

import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.gui.menu.PushButton;
import britevan.gui.valueobject.Conversion;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.gui.wheel.ScrollWheelEvent;
import britevan.measurement.LongActuator;
import britevan.util.Text;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * A soft key that edits a LongActuator (a FrequencyActuator among them). Its body shows the
 * present value; pressing it installs its entry field in the header. Made for a value that is no
 * LongActuator, it only shows that value. There the keys the
 * actuator's palette accepts (digits, and the sign and point where allowed) build a new value;
 * while one is typed the soft keys of this menu turn into the units keys of the actuator, and
 * pressing one (or Enter, for the units shown) enters the value. A value the validator refuses
 * is not sent. The knob steps the value and sends it when it stops; the arrow keys step and send
 * at once.
 */
public class ActuatorEditor extends MenuItem implements ValueListener {

	private final ValueInterface value;

	/** The value edited; null when the value is no LongActuator. */
	private final LongActuator actuator;

	private final Field field = new Field();

	private ScreenManager fieldScreenManager;

	/** The menu shown before the units keys replaced it; null while no units keys are shown. */
	private Menu savedMenu;

	private MenuPanel savedPanel;

	/**
	 * Made for a value that is no LongActuator, the editor only shows it: actuator stays null and
	 * press does nothing.
	 */
	public ActuatorEditor(ValueInterface value, String contextString) {
		super(value.getLabel(), contextString);
		this.value = value;
		this.actuator = value instanceof LongActuator ? (LongActuator) value : null;
		updateText();
		// Fills the header box before the first install, so the field never shows empty.
		field.refreshValue();
	}

	/**
	 * Shows the value anew; editors whose value follows other values listen to those too.
	 */
	public void valueChanged(ValueInterface vi) {
		updateText();
	}

	public Field getField() {
		return field;
	}

	public void press() {
		if (actuator != null) {
			installField(getScreenManager());
		}
	}

	/**
	 * Shows the entry field of this editor in the header of the given screen manager.
	 */
	void installField(ScreenManager screenManager) {
		// Clears whatever field the header holds before this one takes it.
		screenManager.uninstallField();
		// Set before installing, so isFieldInstalled is already true while the header installs the
		// field.
		fieldScreenManager = screenManager;
		// Added on every install; Field.dispose removes it when the field leaves the header.
		actuator.addValueListener(field);
		screenManager.installField(field);
		field.refreshValue();
	}

	boolean isFieldInstalled() {
		return fieldScreenManager != null;
	}

	void uninstallField() {
		if (fieldScreenManager != null) {
			// Nulled before the call, so a call back into this editor while the header lets go
			// finds no field and does nothing.
			ScreenManager screenManager = fieldScreenManager;
			fieldScreenManager = null;
			screenManager.uninstallField();
		}
	}

	public void addNotify(MenuPanel parent) {
		value.addValueListener(this);
		updateText();
	}

	/**
	 * Leaving the menu closes the entry field, except when the units keys are what replaced it.
	 */
	public void removeNotify() {
		value.removeValueListener(this);
		// Installing the units keys swaps the menu and so calls this. Keeping the field then lets
		// the typing go on.
		if (savedMenu == null) {
			uninstallField();
		}
	}

	private void updateText() {
		setText(value.getLabel());
		setBodyText(getValueText());
	}

	/** The present value with its units: "1850 MHz"; a text with its own units ("100.0 mW") as it is. */
	String getValueText() {
		if (actuator == null) {
			// Without an actuator there is no conversion, so the raw number is shown without
			// units.
			return String.valueOf(value.longValue());
		}
		String units = actuator.getConversion().getLabel();
		// The units are appended only when the text lacks them: "1850" becomes "1850 MHz", and
		// "100.0 mW" stays as it is.
		return actuator.toString().endsWith(units) ? actuator.toString() : actuator.toString() + " " + units;
	}

	/**
	 * Parses the typed text in the given units and sends the value when the validator takes it.
	 * @return false when the text is no number or the value is out of range; nothing is sent then
	 */
	boolean enter(String text, Conversion units) {
		long value;
		try {
			// Both a malformed text and an arithmetic failure count as a refusal; nothing is sent
			// for either.
			value = units.longValue(text);
		} catch (NumberFormatException e) {
			return false;
		} catch (ArithmeticException e) {
			return false;
		}
		if (!actuator.getValidator().isValid(value)) {
			return false;
		}
		actuator.send(value);
		return true;
	}

	private long step(long value, int direction) {
		// The step size comes from the conversion for the present value, and the validator applies
		// it in the chosen direction.
		long step = actuator.getConversion().increment((int) value, actuator.getIncrement());
		return direction > 0 ? actuator.getValidator().increment(value, step)
				: actuator.getValidator().decrement(value, step);
	}

	private Conversion[] getUnits() {
		if (actuator.getUnitsFactory() != null) {
			return actuator.getUnitsFactory().getUnits();
		}
		return new Conversion[] { actuator.getConversion() };
	}

	private void showUnitsKeys() {
		// A second typed key must not stack another units menu. That would overwrite savedMenu
		// with the units menu itself.
		if (savedMenu != null) {
			return;
		}
		// an editor put into the shown menu by hand (the DTF distance/frequency keys) has no panel
		MenuPanel panel = getMenuPanel() != null ? getMenuPanel() : getScreenManager().getRightMenuPanel();
		// With no panel the typing goes on without units keys; Enter still enters in the
		// actuator's own conversion.
		if (panel == null) {
			return;
		}
		Conversion[] units = getUnits();
		MenuItem[] items = new MenuItem[MenuPanel.SLOTS];
		// The last slot is kept for Cancel, so units beyond SLOTS - 1 get no key.
		for (int i = 0; i < units.length && i < MenuPanel.SLOTS - 1; i++) {
			final Conversion conversion = units[i];
			items[i] = new PushButton(conversion.getLabel(), getContextString(), new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					field.enter(conversion);
				}
			});
		}
		items[MenuPanel.SLOTS - 1] = new PushButton(Text.Cancel, getContextString(), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				field.clear();
				restoreMenu();
			}
		}) {
			/** Another menu (another screen) took the place of the units keys: the entry is left. */
			public void removeNotify() {
				super.removeNotify();
				// restoreMenu clears savedMenu before it reinstalls the menu, so this runs only
				// when some other menu replaced the keys.
				if (savedMenu != null) {
					savedMenu = null;
					field.clear();
					uninstallField();
				}
			}
		};
		// Saved before installMenu: installing calls removeNotify on this editor, which must see
		// savedMenu set to keep the field.
		savedMenu = panel.getMenu();
		savedPanel = panel;
		panel.installMenu(new Menu(actuator.getLabel(), items));
	}

	private void restoreMenu() {
		if (savedMenu != null) {
			Menu menu = savedMenu;
			// Cleared before reinstalling, so the Cancel key's removeNotify does not take the swap
			// back for leaving the entry.
			savedMenu = null;
			savedPanel.installMenu(menu);
			// Focus goes back to this editor's key in the restored menu.
			savedPanel.focusButton(this);
		}
	}

	/**
	 * The header entry area of this editor: the actuator's label and a box with the typed text or
	 * the present value. It shows the value anew when a value it listens to changes.
	 */
	public class Field extends EntryField implements ValueListener {

		private final StringBuffer typed = new StringBuffer();

		private final ELabel titleLabel = new ELabel("", TITLE_COLOR, TITLE_FONT, ELabel.RIGHT, ELabel.CENTER);

		private final ELabel valueLabel = new ELabel("", VALUE_COLOR, VALUE_FONT, ELabel.RIGHT, ELabel.CENTER);

		private boolean refused;

		Field() {
			setLayout(new FlowLayout(FlowLayout.CENTER, 4, 0));
			valueLabel.setPreferredSize(VALUE_FIELD_SIZE);
			add(titleLabel);
			add(new BorderWrapper(valueLabel, BORDER_CONFIG, true));
		}

		public void keyPressed(KeyEvent ke) {
			char c = ke.getKeyChar();
			int code = ke.getKeyCode();
			// Any key drops the " ?" refusal mark; a key handled below also redraws it away.
			refused = false;
			// Keys without a character (arrows, Enter, Escape) fall through to the key-code
			// branches.
			if (c != KeyEvent.CHAR_UNDEFINED && c != 0 && actuator.getPalette().accepts(c)) {
				typed.append(c);
				showUnitsKeys();
			} else if (code == KeyEvent.VK_BACK_SPACE && typed.length() > 0) {
				typed.setLength(typed.length() - 1);
			} else if (code == KeyEvent.VK_ENTER && typed.length() > 0) {
				enter(actuator.getConversion());
			} else if (code == KeyEvent.VK_ESCAPE && typed.length() > 0) {
				clear();
				restoreMenu();
			} else if (code == KeyEvent.VK_UP && typed.length() == 0) {
				// The arrows send at once, unlike the knob, which sends only when it stops.
				actuator.send(step(actuator.longValue(), 1));
			} else if (code == KeyEvent.VK_DOWN && typed.length() == 0) {
				actuator.send(step(actuator.longValue(), -1));
			} else {
				// Unhandled keys are not consumed, so other handlers still get them.
				return;
			}
			ke.consume();
			refreshValue();
		}

		/**
		 * Enters the typed text in the given units; a refused value leaves the typed text for
		 * correction.
		 */
		void enter(Conversion units) {
			// Only an accepted value clears the text and brings the menu back.
			if (ActuatorEditor.this.enter(typed.toString(), units)) {
				typed.setLength(0);
				restoreMenu();
			} else {
				refused = true;
			}
			refreshValue();
		}

		void clear() {
			typed.setLength(0);
			refused = false;
			refreshValue();
		}

		/**
		 * Each knob click steps the value shown; it is sent once the knob stops.
		 */
		public void scrollWheelMoved(ScrollWheelEvent swe) {
			// The knob does nothing while text is typed.
			if (typed.length() > 0) {
				return;
			}
			int units = swe.getUnitsMoved();
			long v = actuator.longValue();
			// One validator step per click, in the direction of the sign of units: -3 clicks give
			// three steps down.
			for (int i = 0; i < Math.abs(units); i++) {
				v = step(v, units);
			}
			// Shown but not sent; scrollWheelMoveComplete sends it.
			actuator.setValue(v);
		}

		public void scrollWheelMoveComplete() {
			if (typed.length() == 0) {
				actuator.send();
			}
		}

		public void valueChanged(ValueInterface vi) {
			refreshValue();
		}

		public void refreshValue() {
			// Redrawn each time because the value's label can change.
			titleLabel.setChunk(0, ActuatorEditor.this.value.getLabel());
			titleLabel.revalidate();
			if (typed.length() > 0) {
				// " ?" marks text the last enter refused.
				valueLabel.setChunk(0, refused ? typed + " ?" : typed.toString());
			} else {
				valueLabel.setChunk(0, getValueText());
			}
			repaint();
		}

		/**
		 * Called when the field leaves the header.
		 */
		public void dispose() {
			actuator.removeValueListener(this);
			// Nulled here so a later uninstallField does not call back into the screen manager.
			fieldScreenManager = null;
			clear();
			// A field that leaves the header also takes any units keys with it.
			restoreMenu();
		}
	}
}
