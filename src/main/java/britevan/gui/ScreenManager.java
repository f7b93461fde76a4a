package britevan.gui;

import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuPanel;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * The window that holds the screens: a stack of screens, the display area and the two menu
 * panels. MainWindow implements it.
 */
public interface ScreenManager {
    /**
     * StateSaver pushes itself from its constructor. StateRecaller leaves by loadScreen of the
     * mode screen instead of popping.
     */
    void pushScreen(Screen screen);

    void popScreen();

    void loadScreen(Screen screen);

    Screen getCurrentScreen();

    Screen getPreviousScreen();

    String getPreviousScreenMenuTitle();

    /** The screens below the current one, bottom first. */
    Vector getScreenStack();

    /**
     * The save screens report their results through this.
     */
    StatusHandler getStatusHandler();

    MenuPanel getLeftMenuPanel();

    MenuPanel getRightMenuPanel();

    void installLeftMenu(Menu m);

    void installRightMenu(Menu m);

    void clearRightMenu();

    void installDisplay(Component c);

    Component getInstalledDisplay();

    void installField(EntryField field);

    void uninstallField();

    void keyPressed(KeyEvent e);

    void handlePreset();

    String getHelpContext();

    void printScreen();

    boolean isLocal();

    void installFullscreenComponent(Component c);

    void uninstallFullscreenComponent();

    void repaintImmediately();
}
