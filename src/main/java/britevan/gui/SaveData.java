package britevan.gui;

import java.io.PrintWriter;

/**
 * Writes saved data: a title line, then one line per TabDelimitable.
 */
public class SaveData {
    public static void saveData(TabDelimitable[] fields, PrintWriter out, String title) {
        out.println(title);
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) out.println(fields[i].toTabDelimitedString());
        }
        out.flush();
    }
}
