/*
 * Shows two occupied-bandwidth readings of a measurement in a two-row label/value table: reading 4
 * is formatted as a frequency and reading 5 as decibels. Each value label is kept in a vector
 * through addLabel, so setMeasurement can refresh every label in one call. setMeasurement also
 * stores the measurement, which the export sources from getTabDelimitables read only when their
 * text is requested. Those sources use the same reading indices and formatters as the on-screen
 * labels.
 */
package britevan.gui.spectrum;

import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.gui.ELabel;
import britevan.gui.FrequencyStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.TabDelimitable;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.metrics.ValueSource;
import britevan.gui.tablelayout.TableLayout;
import britevan.measurement.Measurement;
import britevan.util.Text;

import java.util.Vector;

/**
 * Occupied Bandwidth
 */
class ObwMetrics extends MeasurementMetrics {
    private Measurement meas;
    static final FrequencyStrategy freq = FrequencyStrategy.createWithMaxDecimalPlaces(3);
    static final NumberFieldStrategy dBm = new DecibelStrategy(1, true);
    private final Vector labels = new Vector();

    ObwMetrics() {
        super();

        // Three columns (48% label, 4% gap, 48% value) and two rows of 25 pixels each.
        setLayout(new TableLayout(
                new float[][]{{0.48f, 0.04f, 0.48f}, {25, 25}}));

        add(new ELabel(Text.Occupied_BW, labelColor, labelFont,
                        ELabel.RIGHT, ELabel.CENTER),
                "0, 0, f, c");
        // Reading index 4 here must stay in step with the id 4 given to the bandwidth export
        // source in getTabDelimitables.
        add(addLabel(new DynamicLabel(ELabel.LEFT, valueColor, valueFont) {
            protected String formatValue(Measurement meas) {
                return freq.format(meas.getLongReadingValue(4));
            }

        }), "2, 0, f, c");

        add(new ELabel(Text.Occupied_PWR, labelColor, labelFont,
                        ELabel.RIGHT, ELabel.CENTER),
                "0, 1, f, c");
        add(addLabel(new DynamicLabel(ELabel.LEFT, valueColor, valueFont) {
            protected String formatValue(Measurement meas) {
                return dBm.format(meas.getLongReadingValue(5));
            }
        }), "2, 1, f, c");

    }

    /**
     * Returns its argument so that registering a label and adding it to the layout can happen in
     * one expression.
     */
    private DynamicLabel addLabel(DynamicLabel label) {
        getLabels().addElement(label);
        return label;
    }

    public Vector getLabels() {
        return labels;
    }

    /**
     * The stored measurement is read later by ObwValueSource.getRawValue, so exported text
     * reflects whichever measurement was set last.
     */
    public void setMeasurement(Measurement meas) {
        this.meas = meas;
        DynamicLabel.updateLabelsForMeasurement(getLabels(), meas);
    }

    public TabDelimitable[] getTabDelimitables() {
        TabDelimitable[] values = new TabDelimitable[2];
        values[0] = new ObwValueSource(Text.Occupied_BW, freq, 4);
        values[1] = new ObwValueSource(Text.Occupied_PWR, dBm, 5);
        return values;
    }

    /**
     * Non-static so that getRawValue can reach the enclosing meas field.
     */
    private class ObwValueSource extends ValueSource {
        private NumberFieldStrategy strategy;
        /**
         * Filled by formatWithUnits on each export; slot 0 becomes the value column and slot 1 the
         * units column.
         */
        private final String result[] = new String[2];
        private int id;

        public ObwValueSource(String label, NumberFieldStrategy strategy, int id) {
            super(label, strategy, true);
            this.strategy = strategy;
            this.id = id;
            result[0] = "";
            result[1] = "";
        }

        protected long getRawValue() {
            return meas.getLongReadingValue(id);
        }

        /**
         * @return a String suitable for a tab delimited table
         */
        public String toTabDelimitedString() {
            // The row has three tab-separated columns: label, formatted value, units.
            strategy.formatWithUnits(cookValue(getRawValue()), result);
            StringBuffer rval = new StringBuffer();
            rval.append(getLabel()).append('\t').append(result[0]);
            rval.append('\t').append(result[1]);
            return rval.toString();
        }
    }
}
