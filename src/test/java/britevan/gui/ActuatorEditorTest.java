/*
 * Drives an ActuatorEditor for a frequency actuator with synthesised key events and menu key
 * presses. After each step it checks the actuator's value in Hz, the editor's text and the menu
 * installed in the panel. The editor must sit in a menu installed in a MenuPanel, because typing
 * swaps that panel's menu for unit keys, which find looks up by label. A units key or Enter then
 * brings the original menu back.
 */
package britevan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.measurement.FrequencyActuator;
import britevan.measurement.RangeValidator;

import java.awt.event.KeyEvent;

import javax.swing.JPanel;

import org.junit.Test;

public class ActuatorEditorTest
{
	private final JPanel source = new JPanel();

	private void key(EntryField field, int code, char c)
	{
		field.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, code, c));
	}

	private void type(EntryField field, String text)
	{
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// The digit characters '0' to '9' equal VK_0 to VK_9, so each digit serves as its own
			// key code. Only '.' needs mapping, to the keypad decimal key.
			key(field, c == '.' ? KeyEvent.VK_DECIMAL : c, c);
		}
	}

	private static MenuItem find(MenuPanel panel, String label)
	{
		MenuItem[] items = panel.getMenuItems();
		for (int i = 0; i < items.length; i++)
		{
			// Menus can have empty slots, so null items are skipped before their labels are
			// compared.
			if (items[i] != null && items[i].getText().equals(label)) return items[i];
		}
		throw new AssertionError("no key " + label);
	}

	@Test
	public void typedDigitsAreSentInTheUnitsKeyPressedAndOutOfRangeIsRefused()
	{
		FrequencyActuator cf = new FrequencyActuator("spectrum", "centerFreq", "Center");
		// Valid values run from 10 MHz to 2.5 GHz, both given in Hz.
		cf.setValidator(new RangeValidator(10000000L, 2500000000L));
		cf.setValue(1000000000L);
		ActuatorEditor editor = new ActuatorEditor(cf, "cf");
		MenuPanel panel = new MenuPanel(null);
		Menu menu = new Menu("Freq", new MenuItem[] { editor });
		panel.installMenu(menu);
		EntryField field = editor.getField();

		// Enter takes the units shown (MHz)
		type(field, "881.52");
		key(field, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
		// "881.52" taken in the MHz units shown becomes 881520000 Hz.
		assertEquals(881520000L, cf.longValue());
		assertEquals("881.52 MHz", editor.getBodyText());
		assertSame(menu, panel.getMenu());

		// a units key enters the typed digits in its units and brings the menu back
		type(field, "1.85");
		find(panel, "GHz").press();
		assertEquals(1850000000L, cf.longValue());
		assertSame(menu, panel.getMenu());

		// 3 GHz is out of range: nothing is sent and the digits stay for correction
		type(field, "3");
		find(panel, "GHz").press();
		assertEquals(1850000000L, cf.longValue());
		// Backspace deletes the refused "3", so the "2" typed next is entered as 2 GHz.
		key(field, KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED);
		type(field, "2");
		find(panel, "GHz").press();
		assertEquals(2000000000L, cf.longValue());

		// the knob steps by the increment and stays inside the range
		cf.setIncrement(300000000);
		((ActuatorEditor.Field) field).scrollWheelMoved(new britevan.gui.wheel.ScrollWheelEvent(source, 3));
		// From 2 GHz, three wheel steps of 300 MHz would reach 2.9 GHz. The assertion expects the
		// value held at the 2.5 GHz upper bound.
		field.scrollWheelMoveComplete();
		assertEquals(2500000000L, cf.longValue());
	}
}
