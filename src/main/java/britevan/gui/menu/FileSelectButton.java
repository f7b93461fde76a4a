package britevan.gui.menu;

import britevan.measurement.SettingsModel;

/**
 * A soft key to enter a file name: it shows the name in use (the settings' field) and opens an
 * AlphaEditScreen on that name, with the existing file names to pick from. The listener gets the
 * name entered; the key then shows the field again.
 */
public class FileSelectButton extends MenuItem {
    private final String prompt;
    private final SettingsModel settings;
    private final String field;
    private final String[] names;
    private final AlphaEditScreen.AlphaEditScreenExitListener listener;

    public FileSelectButton(String title, String prompt, String contextString, SettingsModel settings, String field,
            String[] names, AlphaEditScreen.AlphaEditScreenExitListener listener) {
        super(title, contextString);
        this.prompt = prompt;
        this.settings = settings;
        this.field = field;
        this.names = names;
        this.listener = listener;
    }

    public void addNotify(MenuPanel parent) {
        // Shows the settings field each time the key is placed on a panel, not the last typed
        // text.
        setBodyText(settings.getValue(field));
    }

    public void press() {
        // Editing starts from the name the key shows.
        getScreenManager().pushScreen(new AlphaEditScreen(prompt, getBodyText(), names,
                new AlphaEditScreen.AlphaEditScreenExitListener() {
                    public void alphaEditScreenExit(int flag, String text) {
                        // The listener gets the text on cancel as well as on done.
                        listener.alphaEditScreenExit(flag, text);
                        // Read back from the settings, so the key shows what the listener stored,
                        // not what was typed.
                        setBodyText(settings.getValue(field));
                    }
                }));
    }
}
