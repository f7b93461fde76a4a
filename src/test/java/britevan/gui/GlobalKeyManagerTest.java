/*
 * Starts a command channel emulator, registers a stub measurement factory on it, connects, and
 * loads licences and hardware features. It then builds the MainWindow and its key manager on the
 * event thread. Each test sends key events to the GlobalKeyManager singleton on the event thread,
 * then checks the current screen, the menu titles and the depth of the screen stack. Listeners
 * added by record put the name of each save or recall command the emulator receives into sent.
 * tearDown loads a ModeScreen so every stacked screen is uninstalled before the window is
 * disposed.
 */
package britevan.gui;

import britevan.gui.mode.ModeScreen;
import britevan.measurement.Command;
import britevan.measurement.CommandChannelEmulator;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.StubMeasurementFactory;
import britevan.util.Text;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Key routing of GlobalKeyManager against the real MainWindow and its menus, in stub mode with the
 * emulator noting the save and recall commands it receives.
 */
public class GlobalKeyManagerTest {
    private MainWindow window;
    private CommandChannelEmulator emulator;
    private final Vector sent = new Vector();

    @Before
    public void setUp() throws Exception {
        emulator = new CommandChannelEmulator(0);
        emulator.start();
        record("recall");
        record("save");
        // The stub must be registered before instance() is used, so that the connect and feature
        // calls that follow go to the emulator.
        MeasurementFactory.registerInstance(new StubMeasurementFactory(emulator));
        MeasurementFactory.instance().getCommandProcessor().connect();
        // as at start-up, before any screen asks for them
        MeasurementFactory.instance().setLicensesAndWorkingHardware();
        MeasurementFactory.instance().retrieveHardwareFeatures();
        // The window is created, set as the factory's screen manager and given its key manager in
        // one event-thread task, which finishes before any test sends a key.
        onEventThread(new Runnable() {
            public void run() {
                window = new MainWindow();
                MeasurementFactory.instance().setScreenManager(window);
                window.initKeyManager();
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                // Loading a screen uninstalls every stacked screen, so state screens opened by a
                // test do not stay installed.
                window.loadScreen(new ModeScreen());
            }
        });
        window.dispose();
        emulator.stop();
    }

    /** Note the name of each command of this name the emulator receives. */
    private void record(final String name) {
        emulator.addListener(new Command(name), new CommandChannelEmulator.EmulatorCommandListener() {
            public Command processCommand(Command command) {
                sent.addElement(command.getName());
                return null;
            }
        });
    }

    private void onEventThread(Runnable r) throws Exception {
        // invokeAndWait returns only after the task has run on the event thread, so assertions
        // that follow see its result.
        SwingUtilities.invokeAndWait(r);
    }

    private void press(final int keyCode, final int modifiers, final char keyChar) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                GlobalKeyManager.instance().keyPressed(
                        new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, modifiers, keyCode, keyChar));
            }
        });
    }

    private void ctrl(int keyCode) throws Exception {
        // The Ctrl press goes as its own event before the combined key, as a real keyboard sends
        // it.
        press(KeyEvent.VK_CONTROL, InputEvent.CTRL_MASK, KeyEvent.CHAR_UNDEFINED);
        press(keyCode, InputEvent.CTRL_MASK, KeyEvent.CHAR_UNDEFINED);
    }

    private void softkey(final KeyEvent e) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                // Calls the soft-key mapping directly instead of routing the event through
                // keyPressed.
                GlobalKeyManager.instance().processSoftkeyPress(e);
            }
        });
    }

    @Test
    public void testModeKeyShowsModeMenuAndSoftKeysOpenSubMenus() throws Exception {
        // Ctrl+F1 is the mode key.
        ctrl(KeyEvent.VK_F1);
        assertTrue(window.getCurrentScreen() instanceof ModeScreen);
        assertEquals(Text.Mode, window.getLeftMenuPanel().getMenu().getTitle());
        // The mode menu leaves the right panel's first slot empty until a left key opens a
        // submenu.
        assertNull(window.getRightMenuPanel().getMenuItems()[0]);
        assertSame(ModeScreen.getSplashScreen(), window.getInstalledDisplay());

        // F2 presses the second left key, Tools; 'e' the fifth, TX Analyzer
        softkey(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED));
        assertEquals(Text.Tools, window.getRightMenuPanel().getMenu().getTitle());
        softkey(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_E, 'e'));
        assertEquals(Text.TX_Analyzer, window.getRightMenuPanel().getMenu().getTitle());

        // backslash is the mode key too; it loads a fresh mode screen
        Screen first = window.getCurrentScreen();
        press(KeyEvent.VK_BACK_SLASH, 0, '\\');
        assertTrue(window.getCurrentScreen() instanceof ModeScreen);
        assertTrue(first != window.getCurrentScreen());
        // An empty stack shows that the mode key loads its screen, replacing the stack instead of
        // pushing onto it.
        assertEquals(0, window.getScreenStack().size());
    }

    @Test
    public void testModeKeyIgnoredWhileRemote() throws Exception {
        // With local input off, the mode key is dropped, and no screen has been installed since
        // setUp.
        GlobalKeyManager.instance().setLocalEnabled(false);
        ctrl(KeyEvent.VK_F1);
        assertNull(window.getCurrentScreen());
    }

    @Test
    public void testSaveAndRecallStateScreensExcludeEachOther() throws Exception {
        ctrl(KeyEvent.VK_F1);
        // Ctrl+F3 opens the save state screen on top of the mode screen.
        ctrl(KeyEvent.VK_F3);
        assertTrue(window.getCurrentScreen() instanceof StateSaver);
        assertTrue(StateSaver.isActive);

        // Ctrl+F6 replaces the save screen instead of stacking on it. StateSaver is deactivated,
        // and only the mode screen stays underneath.
        ctrl(KeyEvent.VK_F6);
        assertTrue(window.getCurrentScreen() instanceof StateRecaller);
        assertFalse(StateSaver.isActive);
        assertTrue(StateRecaller.isActive);
        assertEquals(1, window.getScreenStack().size());

        // a second recall press leaves the one recall screen
        ctrl(KeyEvent.VK_F6);
        assertEquals(1, window.getScreenStack().size());
    }

    @Test
    public void testSystemKeyPushesOneSystemScreen() throws Exception {
        ctrl(KeyEvent.VK_F1);
        ctrl(KeyEvent.VK_F4);
        assertTrue(window.getCurrentScreen() instanceof SystemScreen);
        assertEquals(Text.System, window.getLeftMenuPanel().getMenu().getTitle());
        // A further Ctrl+Period while the system screen is shown leaves the stack at one, so no
        // second SystemScreen goes on top.
        ctrl(KeyEvent.VK_PERIOD);
        assertEquals(1, window.getScreenStack().size());
    }
}
