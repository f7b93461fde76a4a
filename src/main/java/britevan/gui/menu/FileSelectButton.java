package britevan.gui.menu;

import britevan.measurement.SettingsModel;

/**
 * A soft key to enter a file name: it shows an AlphaEditScreen with the existing file names to
 * pick from. The listener gets the name entered.
 */
public class FileSelectButton extends MenuItem {
    private final String prompt;
    private final String[] names;
    private final AlphaEditScreen.AlphaEditScreenExitListener listener;

    public FileSelectButton(String title, String prompt, String contextString, SettingsModel settings, String field,
            String[] names, AlphaEditScreen.AlphaEditScreenExitListener listener) {
        super(title, contextString);
        this.prompt = prompt;
        this.names = names;
        this.listener = listener;
    }

    public void press() {
        getScreenManager().pushScreen(new AlphaEditScreen(prompt, "", names, listener));
    }
}
