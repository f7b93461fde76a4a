package britevan.gui;

import britevan.measurement.TraceMeasurement;
import britevan.measurement.gsm.GsmMeasurement;

/**
 * A fixed line of saved data, and the helper that turns a trace into lines of x and y values.
 */
public class TraceSaveTabDelimitable implements TabDelimitable {
    private final String text;

    public TraceSaveTabDelimitable(String text) {
        this.text = text;
    }

    public String toTabDelimitedString() {
        return text;
    }

    /**
     * Fill the array from index start with one line per trace point: x value, x units, y value and
     * y units, each followed by a tab.
     * @param name not written; names the trace
     * @param xScale the trace's x values are divided by this before formatting
     */
    public static void fillTabDelimitables(TraceMeasurement m, String name, NumberFieldStrategy xStrategy,
            int xScale, NumberFieldStrategy yStrategy, TabDelimitable[] fields, int start) {
        int[] trace = m.getTrace();
        // Stops at the end of the trace or of the array, whichever comes first; points that do not
        // fit are dropped.
        for (int i = 0; i < trace.length && start + i < fields.length; i++) {
            // The x value is divided by xScale before formatting, e.g. xScale 1000 turns 1500000
            // into 1500.
            String[] x = xStrategy.formatWithUnits(m.getXValueForIndex(i) / xScale, new String[2]);
            // formatWithUnits fills index 0 with the number and index 1 with the units.
            String[] y = yStrategy.formatWithUnits(trace[i], new String[2]);
            // Tabs stand only between the four fields; none follows the y units.
            fields[start + i] = new TraceSaveTabDelimitable(x[0] + "\t" + x[1] + "\t" + y[0] + "\t" + y[1]);
        }
    }

    /** The step between the channels of a GSM measurement, in the units of its trace start (kHz). */
    public static float getStepSize(GsmMeasurement m) {
        return m.getStepSize();
    }
}
