/*
 * Lets the user pick one of the saved instrument states from a list. installScreen sets the active
 * flag, fills the list from getStates with the first entry selected, and installs an empty left
 * menu and a right menu with a choose button and a return button. choose sends a recall command
 * naming the selected state, reads all settings back, runs preset handling and loads the mode
 * screen. Up, Down and Enter work the list from the keyboard. A subclass can change the flag,
 * title, states and choice through the protected methods, as StateSaver does.
 */
package britevan.gui;

import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.measurement.Command;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementSettings;
import britevan.measurement.SavedState;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The screen listing the saved instrument states; Recall has the instrument recall the selected
 * one by name and shows the mode screen again.
 */
public class StateRecaller extends Screen {
    /** True while the recall screen is shown. */
    public static boolean isActive = false;

    /**
     * Protected so a subclass's choose can read the selection and the entries.
     */
    protected final JList list = new JList();

    public static void showRecallScreen(ScreenManager screenManager) {
        screenManager.pushScreen(new StateRecaller());
    }

    public void installScreen(ScreenManager screenManager) {
        super.installScreen(screenManager);
        // Goes through setActive so a subclass sets its own flag rather than
        // StateRecaller.isActive.
        setActive(true);
        SavedState[] states = getStates();
        list.setListData(states);
        // With no states nothing is selected, and choose then does nothing.
        if (states.length > 0) list.setSelectedIndex(0);
        screenManager.installLeftMenu(new Menu(getTitle(), new MenuItem[0]));
        // Seven slots: the choose button first, five empty ones, the return button last.
        screenManager.installRightMenu(new Menu(getTitle(), new MenuItem[] {
            new PushButton(getTitle(), getContextString("ok"), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    choose();
                }
            }),
            null, null, null, null, null,
            PushButton.createPopScreenReturnButton(screenManager),
        }));
        screenManager.installDisplay(new JScrollPane(list));
    }

    public void uninstallScreen(ScreenManager screenManager) {
        // Through setActive, as in installScreen, so the same flag that was set is cleared.
        setActive(false);
        super.uninstallScreen(screenManager);
    }

    protected void setActive(boolean active) {
        isActive = active;
    }

    protected String getTitle() {
        return Text.Recall_State;
    }

    protected SavedState[] getStates() {
        return MeasurementFactory.instance().getSavedStateList().getStates();
    }

    /** Act on the selected state. */
    protected void choose() {
        SavedState state = (SavedState) list.getSelectedValue();
        if (state == null) return;
        Command command = new Command("recall");
        command.addProperty("config", state.getName());
        MeasurementFactory.instance().getCommandProcessor().send(command);
        // The settings are read back right after the recall is sent, before the mode screen is
        // loaded.
        MeasurementSettings.readBackAll();
        getScreenManager().handlePreset();
        getScreenManager().loadScreen(new britevan.gui.mode.ModeScreen());
    }

    public void keyPressed(KeyEvent e) {
        int i = list.getSelectedIndex();
        // Up at the first entry and Down at the last leave the selection as it is; with an empty
        // list the index is -1, so neither moves.
        if (e.getKeyCode() == KeyEvent.VK_UP && i > 0) {
            list.setSelectedIndex(i - 1);
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN && i < list.getModel().getSize() - 1) {
            list.setSelectedIndex(i + 1);
        } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            choose();
        } else {
            // Other keys are left unconsumed.
            return;
        }
        e.consume();
    }
}
