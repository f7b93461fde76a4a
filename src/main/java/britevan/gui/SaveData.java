package britevan.gui;

import java.io.PrintWriter;

/**
 * Writes saved data: a title line, then one line per TabDelimitable.
 */
public class SaveData {
    public static void saveData(TabDelimitable[] fields, PrintWriter out, String title) {
        out.println(title);
        // an analyzer with nothing to save gives null (SpectrumAnalyzer.createReadingFields)
        for (int i = 0; fields != null && i < fields.length; i++) {
            // Null entries are skipped, and nothing marks where they were.
            if (fields[i] != null) out.println(fields[i].toTabDelimitedString());
        }
        // Flushed so that all lines reach the underlying writer. The writer is not closed; that is
        // left to the caller.
        out.flush();
    }
}
