/*
 * Exercises MainWindow's screen stack and menu panels with TestScreen objects. Each TestScreen
 * installs its own left and right menus and a JLabel display, and adds its install and uninstall
 * events to a shared log. Every window call runs inside invokeAndWait, and the assertions after it
 * read the state that task left. The expected log strings fix which screens are installed or
 * uninstalled, and in what order.
 */
package britevan.gui;

import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * MainWindow's screen stack: push saves the view, pop restores both menus (with their focused
 * items) and the display without installing the screen again, load replaces every screen.
 */
public class MainWindowTest {
    private MainWindow window;
    /**
     * Shared by every TestScreen of one test. JUnit makes a new test object for each test, so each
     * test starts with an empty log.
     */
    private Vector log = new Vector();

    /** A screen with its own menus and display that logs its install and uninstall. */
    class TestScreen extends Screen {
        final String name;
        final Menu left;
        final Menu right;
        final Component display;

        TestScreen(String name) {
            this.name = name;
            left = new Menu(name + "L", new MenuItem[] {new PushButton("a", ""), new PushButton("b", "")});
            right = new Menu(name + "R", new MenuItem[] {new PushButton("c", ""), new PushButton("d", "")});
            display = new JLabel(name);
        }

        public void installScreen(ScreenManager sm) {
            super.installScreen(sm);
            log.addElement("install " + name);
            sm.installLeftMenu(left);
            sm.installRightMenu(right);
            sm.installDisplay(display);
        }

        public void uninstallScreen(ScreenManager sm) {
            log.addElement("uninstall " + name);
            super.uninstallScreen(sm);
        }
    }

    @Before
    public void setUp() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window = new MainWindow();
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        window.dispose();
    }

    @Test
    public void testPushPopRestoresMenusAndDisplay() throws Exception {
        final TestScreen a = new TestScreen("A");
        final TestScreen b = new TestScreen("B");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.pushScreen(a);
                // A second left item and the first right item are focused, so the restore can be
                // checked against the exact items that were focused.
                window.getLeftMenuPanel().focusButton(a.left.getItems()[1]);
                window.getRightMenuPanel().focusButton(a.right.getItems()[0]);
                window.pushScreen(b);
                assertSame(b, window.getCurrentScreen());
                assertSame(b.display, window.getInstalledDisplay());
                // The stack holds only the covered screen A; the current screen B is not counted.
                assertEquals(1, window.getScreenStack().size());
                // The previous screen's menu title is A's left menu title, "A" + "L".
                assertEquals("AL", window.getPreviousScreenMenuTitle());

                window.popScreen();
            }
        });
        assertSame(a, window.getCurrentScreen());
        assertSame(a.left, window.getLeftMenuPanel().getMenu());
        assertSame(a.right, window.getRightMenuPanel().getMenu());
        assertSame(a.left.getItems()[1], window.getLeftMenuPanel().getSelectedItem());
        assertSame(a.right.getItems()[0], window.getRightMenuPanel().getSelectedItem());
        assertSame(a.display, window.getInstalledDisplay());
        assertEquals(0, window.getScreenStack().size());
        // A is restored from its saved view, not installed again
        assertEquals("[install A, install B, uninstall B]", log.toString());
    }

    @Test
    public void testLoadReplacesAllScreens() throws Exception {
        final TestScreen a = new TestScreen("A");
        final TestScreen b = new TestScreen("B");
        final TestScreen c = new TestScreen("C");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.pushScreen(a);
                window.pushScreen(b);
                window.loadScreen(c);
            }
        });
        assertSame(c, window.getCurrentScreen());
        assertEquals(0, window.getScreenStack().size());
        assertSame(c.display, window.getInstalledDisplay());
        // Load uninstalls from the top of the stack down, B and then A, before it installs C.
        assertEquals("[install A, install B, uninstall B, uninstall A, install C]", log.toString());
    }

    @Test
    public void testSubMenuCancelRestoresParentMenu() throws Exception {
        final Menu sub = new Menu("sub", new MenuItem[] {new PushButton("x", "")});
        final britevan.gui.menu.SubMenuButton subButton = new britevan.gui.menu.SubMenuButton("s", "", sub);
        // The null leaves slot 0 empty and puts the submenu button in slot 1, which
        // invokeButton(1) presses.
        final Menu parent = new Menu("parent", new MenuItem[] {null, subButton});
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.installRightMenu(parent);
                window.getRightMenuPanel().invokeButton(1);
                assertSame(sub, window.getRightMenuPanel().getMenu());
                // The submenu has a single item, so slot 6 is none of its items. The assertions
                // below expect this press to return to the parent menu.
                window.getRightMenuPanel().invokeButton(6);
            }
        });
        assertSame(parent, window.getRightMenuPanel().getMenu());
        // Focus goes back to the button that opened the submenu.
        assertSame(subButton, window.getRightMenuPanel().getSelectedItem());
    }
}
