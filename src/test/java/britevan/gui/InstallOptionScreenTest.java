/*
 * Starts the program in stub mode through StubRun and drives the option install and revision info
 * screens on the event thread. It then reads the HTML page left on the display. The first test
 * types a key into the alpha edit screen one character at a time and submits it. The emulator
 * refuses the key, so the install screen comes back with the bad-key text and the option stays
 * uninstalled.
 */
package britevan.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import britevan.gui.html.HTMLRenderer;
import britevan.gui.menu.AlphaEditScreen;
import britevan.util.Text;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The option manager: installing an option is a licence, and the instrument (here the emulator)
 * refuses every key.
 */
public class InstallOptionScreenTest
{
	@Test
	public void aMadeUpKeyIsRefused() throws Exception
	{
		final MainWindow window = StubRun.start();
		// Takes the first installable option, so the list must not be empty.
		final InstallableOption option = new FactoryInstallableOptionsScreen(window).getInstallableList()[0];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window.pushScreen(new InstallOptionScreen(option));
				window.getRightMenuPanel().invokeButton(0);
				assertTrue(window.getCurrentScreen() instanceof AlphaEditScreen);
				String key = "A1B2C3D4";
				for (int i = 0; i < key.length(); i++) {
					// With VK_UNDEFINED, only the key character carries what is typed.
					window.keyPressed(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_UNDEFINED, key.charAt(i)));
				}
				// The same first right key that opened the editor now submits the typed key.
				window.getRightMenuPanel().invokeButton(0);
			}
		});
		assertTrue(window.getCurrentScreen() instanceof InstallOptionScreen);
		// The page is read after invokeAndWait returns, so it shows the outcome of the finished
		// install attempt.
		String page = ((HTMLRenderer) window.getInstalledDisplay()).getText();
		assertTrue(page, page.indexOf(Text.SCREEN_INSTALL_OPTION_CONFIRM_FAILURE_BAD_KEY) >= 0);
		assertFalse(option.isInstalled());
	}

	/** The revision page shows what the instrument reported about itself. */
	@Test
	public void revisionInfoShowsTheInstrumentsReport() throws Exception
	{
		final MainWindow window = StubRun.start();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window.pushScreen(new SystemStatisticsScreen(window, SystemStatisticsScreen.REVISION_INFO));
			}
		});
		String page = ((HTMLRenderer) window.getInstalledDisplay()).getText();
		assertTrue(page, page.indexOf("Model: Emulator") >= 0 && page.indexOf("Emulator: 1.0") >= 0);
	}
}
