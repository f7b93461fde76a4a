package britevan.gui;

import java.io.PrintWriter;

/**
 * Something whose data can be saved as text, e.g. an analyzer with its readings and trace.
 */
public interface Saveable {
    /**
     * Throw before writing anything when there is no data. The caller then leaves the target file
     * unchanged.
     */
    void saveData(PrintWriter out) throws SaveDataUnsupportedException;
}
