/*
 * Pushes manufacturing test screens onto the main window and feeds them synthetic key events. The
 * checks are that the display test steps through its patterns and the keyboard test echoes the
 * keys pressed. Each test runs inside invokeAndWait, so screen changes and key handling happen on
 * the Swing event thread. An assertion failing there comes back out of invokeAndWait as an
 * exception.
 */
package britevan.manufacturing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import britevan.gui.MainWindow;
import britevan.gui.StubRun;

import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DisplayTestScreenTest
{
	/**
	 * Builds a KEY_PRESSED event with zero time and zero modifiers and hands it straight to the
	 * window's keyPressed, without going through the AWT event queue.
	 */
	private static void press(MainWindow window, int code, char c)
	{
		window.keyPressed(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0L, 0, code, c));
	}

	/** Each key shows the next of the six patterns; after the last the test closes. */
	@Test
	public void displayTestShowsEachPatternThenCloses() throws Exception
	{
		final MainWindow window = StubRun.start();
		final DisplayTestScreen screen = new DisplayTestScreen();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window.pushScreen(screen);
				// The first five presses must leave the screen current; only the sixth press
				// closes it.
				for (int i = 0; i < 5; i++) press(window, KeyEvent.VK_A, 'a');
				assertSame(screen, window.getCurrentScreen());
				press(window, KeyEvent.VK_A, 'a');
				assertFalse(window.getCurrentScreen() == screen);
			}
		});
	}

	/** The keyboard test lists every key pressed. */
	@Test
	public void keyboardTestListsThePressedKeys() throws Exception
	{
		final MainWindow window = StubRun.start();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window.pushScreen(new KeyboardTestScreen());
				press(window, KeyEvent.VK_A, 'a');
				press(window, KeyEvent.VK_1, '1');
				String text = ((JLabel) window.getInstalledDisplay()).getText();
				assertTrue(text, text.indexOf("A 1 ") >= 0);
			}
		});
	}
}
