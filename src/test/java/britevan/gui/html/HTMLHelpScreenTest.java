/*
 * Starts a MainWindow on a stub measurement factory and sends key events through GlobalKeyManager
 * on the Swing thread, then checks the help screen, its page, the screen stack and Exit Help.
 * setUp must register the factory and make the key manager before any press. tearDown loads a
 * ModeScreen before disposing the window.
 */
package britevan.gui.html;

import britevan.gui.GlobalKeyManager;
import britevan.gui.MainWindow;
import britevan.gui.mode.ModeScreen;
import britevan.gui.menu.MenuItem;
import britevan.measurement.CommandChannelEmulator;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.StubMeasurementFactory;
import britevan.util.Text;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The help key in the running main window (stub mode) shows the page of the current screen,
 * and Exit Help returns to that screen.
 */
public class HTMLHelpScreenTest {
    /**
     * Built on the event thread in setUp and read there by press and the tests.
     */
    private MainWindow window;

    @Before
    public void setUp() throws Exception {
        MeasurementFactory.registerInstance(new StubMeasurementFactory(new CommandChannelEmulator(0)));
        // invokeAndWait builds the window on the event thread and returns only when it exists, so
        // the first press finds it.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window = new MainWindow();
                MeasurementFactory.instance().setScreenManager(window);
                GlobalKeyManager.makeInstance(window);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Loading a ModeScreen first leaves the window off the help screen before it is
                // disposed.
                window.loadScreen(new ModeScreen());
            }
        });
        window.dispose();
    }

    /**
     * Each event goes straight to keyPressed inside invokeAndWait, so its effect on the screens is
     * complete when press returns.
     */
    private void press(final int keyCode, final int modifiers) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                GlobalKeyManager.instance().keyPressed(
                        new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    @Test
    public void testHelpKeyShowsPageOfCurrentScreenAndExitReturns() throws Exception {
        press(KeyEvent.VK_CONTROL, InputEvent.CTRL_MASK);
        press(KeyEvent.VK_F1, InputEvent.CTRL_MASK);
        // The cast requires Control then Ctrl+F1 to have left a ModeScreen current; it is kept to
        // compare after Exit Help.
        final ModeScreen mode = (ModeScreen) window.getCurrentScreen();

        press(KeyEvent.VK_CONTROL, InputEvent.CTRL_MASK);
        // The help key is Control followed by a separate H press with no modifiers.
        press(KeyEvent.VK_H, 0);
        assertTrue(window.getCurrentScreen() instanceof HTMLHelpScreen);
        assertTrue(HTMLHelpScreen.isHelpActive());
        HTMLRenderer renderer = (HTMLRenderer) window.getInstalledDisplay();
        // The page shown must be the one HTMLManager holds under the current screen's class name.
        assertEquals(HTMLManager.getPage("ModeScreen"), renderer.getText());

        // a second help press leaves the one help screen
        press(KeyEvent.VK_CONTROL, InputEvent.CTRL_MASK);
        press(KeyEvent.VK_H, 0);
        // The stack holding one screen shows the second press did not push another help screen.
        assertEquals(1, window.getScreenStack().size());

        final MenuItem[] items = window.getRightMenuPanel().getMenuItems();
        // Exit Help is expected on the fourth right soft key.
        assertEquals(Text.Exit_Help, items[3].getText());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                items[3].press();
            }
        });
        assertSame(mode, window.getCurrentScreen());
        assertFalse(HTMLHelpScreen.isHelpActive());
    }
}
