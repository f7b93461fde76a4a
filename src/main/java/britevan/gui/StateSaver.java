package britevan.gui;

import britevan.gui.menu.AlphaEditScreen;
import britevan.measurement.Command;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.SavedState;
import britevan.util.Text;

/**
 * Saves the instrument state under a name: creating it shows the screen of the writable saved
 * states; the selected name is offered for editing, and the instrument saves under the name
 * entered.
 */
public class StateSaver extends StateRecaller {
    /** True while the save screen is shown. */
    public static boolean isActive = false;

    public StateSaver(ScreenManager screenManager) {
        // Creating one shows it, so it must not be pushed again.
        screenManager.pushScreen(this);
    }

    protected void setActive(boolean active) {
        // This sets StateSaver.isActive. StateRecaller.isActive stays false while this screen is
        // shown.
        isActive = active;
    }

    protected String getTitle() {
        return Text.Save;
    }

    protected SavedState[] getStates() {
        return MeasurementFactory.instance().getWritableSavedStates();
    }

    protected void choose() {
        SavedState state = (SavedState) list.getSelectedValue();
        String[] names = new String[list.getModel().getSize()];
        for (int i = 0; i < names.length; i++) names[i] = list.getModel().getElementAt(i).toString();
        final ScreenManager sm = getScreenManager();
        // With nothing selected, an empty name is offered. All listed names go to the edit screen
        // as well.
        sm.pushScreen(new AlphaEditScreen(Text.Save, state == null ? "" : state.getName(), names,
                new AlphaEditScreen.AlphaEditScreenExitListener() {
                    public void alphaEditScreenExit(int flag, String name) {
                        // Leaving the edit screen another way, or with an empty name, saves
                        // nothing.
                        if (flag != AlphaEditScreen.EXIT_DONE || name.length() == 0) return;
                        save(name);
                        sm.popScreen();
                    }
                }));
    }

    /** Have the instrument save its state under the name. */
    static void save(String name) {
        Command command = new Command("save");
        command.addProperty("config", name);
        MeasurementFactory.instance().getCommandProcessor().send(command);
    }
}
