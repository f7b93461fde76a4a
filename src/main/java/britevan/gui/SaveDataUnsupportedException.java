package britevan.gui;

/**
 * Thrown when the current screen has no data to save.
 */
public class SaveDataUnsupportedException extends Exception {
    public SaveDataUnsupportedException() {
        // SaveDataMessageScreen shows this message in the status bar.
        super("Save data not supported");
    }
}
