package britevan.gui;

import britevan.gui.menu.MenuItem;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

/**
 * The keys of the program started by StubRun as a user presses them: soft keys by their title,
 * typed numbers ended with Enter.
 */
public class StubKeys
{
	/** Presses the soft key whose title starts with the label: on the right menu if it has one, else the left. */
	public static void press(final String label) throws Exception
	{
		final MainWindow window = StubRun.start();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The right menu is searched first, so a title on both sides presses the
				// right-hand key.
				MenuItem item = find(window.getRightMenuPanel().getMenuItems(), label);
				if (item == null) item = find(window.getLeftMenuPanel().getMenuItems(), label);
				// The failure message lists only the right menu's titles.
				if (item == null) throw new AssertionError("no soft key " + label + " in " + titles(window));
				item.press();
			}
		});
	}

	/** Types the text in the entry field shown and presses Enter, which takes the units shown. */
	public static void enter(String text) throws Exception
	{
		type(text + '\n');
	}

	/** Types the text in the entry field shown; a new line is the Enter key. */
	public static void type(final String text) throws Exception
	{
		final MainWindow window = StubRun.start();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < text.length(); i++) {
					char c = text.charAt(i);
					// '.' and '-' are sent as the keypad decimal and minus key codes. Any other
					// character is its own key code, which matches the VK codes for digits and
					// upper-case letters.
					int code = c == '.' ? KeyEvent.VK_DECIMAL : c == '-' ? KeyEvent.VK_MINUS : c;
					if (c == '\n') {
						code = KeyEvent.VK_ENTER;
						// Enter is sent with its key code and no character.
						c = KeyEvent.CHAR_UNDEFINED;
					}
					window.keyPressed(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, 0, code, c));
				}
			}
		});
	}

	private static String titles(MainWindow window)
	{
		StringBuffer titles = new StringBuffer();
		MenuItem[] items = window.getRightMenuPanel().getMenuItems();
		for (int i = 0; i < items.length; i++)
			if (items[i] != null) titles.append(items[i].getText()).append('|');
		return titles.toString();
	}

	private static MenuItem find(MenuItem[] items, String label)
	{
		for (int i = 0; i < items.length; i++)
			if (items[i] != null && items[i].getText() != null && items[i].getText().startsWith(label)) return items[i];
		return null;
	}
}
