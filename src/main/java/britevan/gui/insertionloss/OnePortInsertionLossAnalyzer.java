/*
 * Shows one-port insertion-loss traces on an antenna trace chart and fills a metrics panel with
 * the average insertion loss. Its reference level, scale and frequency span come from the
 * OnePortLossMeasurementSettings singleton. The constructor registers start and stop frequency
 * listeners there, and dispose removes the same listener objects. Each setMeasurement call
 * recycles the previous measurement, returns the chart to an automatic X range and gives the
 * metrics panel fresh reading fields. createReadingFields builds the same fields, plus optional
 * trace rows, as the rows of a saved file.
 */
package britevan.gui.insertionloss;

import britevan.gui.BorderWrapper;
import britevan.gui.DecibelStrategy;
import britevan.gui.IntegerReadingField;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.ReadingField;
import britevan.gui.TabDelimitable;
import britevan.gui.TraceSaveTabDelimitable;
import britevan.gui.analyzer.AntennaTraceAnalyzer;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.measurement.CommonLossMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.OnePortInsertionLossMeasurement;
import britevan.measurement.OnePortLossMeasurementSettings;
import britevan.measurement.SystemMeasurementSettings;

import java.awt.Component;

class OnePortInsertionLossAnalyzer extends AntennaTraceAnalyzer {

    private OnePortInsertionLossMeasurement measurement;
    private InsertionLossMetrics metrics;

    /**
     * Formatters for the frequency (X) and Y columns of saved trace rows.
     */
    private final NumberFieldStrategy freqStrategyTraceSave = new NumberFieldStrategy("Hz");
    private final NumberFieldStrategy decibelStrategyTraceSave = new DecibelStrategy(1, true);

    /**
     * Held in fields so dispose can remove the exact instances added in the constructor; otherwise
     * the settings singleton would keep holding them after this panel is gone.
     */
    private AntennaTraceAnalyzer.XStartListener xStartListener = new AntennaTraceAnalyzer.XStartListener();

    private AntennaTraceAnalyzer.XStopListener xStopListener = new AntennaTraceAnalyzer.XStopListener();

    public OnePortInsertionLossAnalyzer() {
        super(OnePortLossMeasurementSettings.instance().getRefLevel(),
              OnePortLossMeasurementSettings.instance().getScaleDiv());
        // metrics is assigned before init(). createBottomPanel wraps this field, so building the
        // panel before this line would wrap null.
        metrics = new InsertionLossMetrics();
        CommonLossMeasurementSettings settings = OnePortLossMeasurementSettings.instance();
        settings.getStartFrequency().addValueListener(xStartListener);
        settings.getStopFrequency().addValueListener(xStopListener);
        getChart().setManualXRange(false);
        init();
    }

    @Override
    public void dispose() {
        CommonLossMeasurementSettings settings = OnePortLossMeasurementSettings.instance();
        settings.getStartFrequency().removeValueListener(xStartListener);
        settings.getStopFrequency().removeValueListener(xStopListener);
        super.dispose();
    }

    @Override
    protected TraceAnalyzer.AverageDynamicLabel getAverageDynamicLabel() {
        return new TraceAnalyzer.AverageDynamicLabel(
                OnePortInsertionLossMeasurement.AVERAGE_TYPE,
                OnePortInsertionLossMeasurement.NUM_AVERAGES,
                OnePortInsertionLossMeasurement.AVERAGE_COUNT);
    }

    @Override
    protected Component createBottomPanel() {
        return new BorderWrapper(metrics, MeasurementMetrics.BORDER, true);
    }

    @Override
    public Measurement getMeasurement() {
        return measurement;
    }

    @Override
    protected void setMeasurement(Measurement m) {
        // The old measurement is recycled before the reference is replaced, so at most one is
        // held. m must be a OnePortInsertionLossMeasurement, or the cast below throws.
        if (measurement != null) {
            measurement.recycle();
        }
        TraceChart chart = getChart();
        if (chart.isManualXRange()) {
            chart.setManualXRange(false);
        }
        this.measurement = (OnePortInsertionLossMeasurement) m;
        metrics.setReadingFields(createMyReadingFields());
    }

    @Override
    public MeasurementMetrics getMeasurementMetrics() {
        return metrics;
    }

    /**
     * Requires a current measurement, since its trace length sizes the array. With the trace
     * setting at 1 and a 401-point trace, the array holds 1 + 401 + 3 = 405 entries: the reading
     * at 0, then a blank line, "Trace Data" and the axis header at 1–3, then trace rows from 4.
     * Any other setting value yields only the reading.
     */
    public TabDelimitable[] createReadingFields() {
        OnePortInsertionLossMeasurement m = (OnePortInsertionLossMeasurement) getMeasurement();
        int traceLength = m.getTrace().length;
        int fillCount = 0;
        ReadingField[] readingFields = createMyReadingFields();
        int readingSize = readingFields.length;
        TabDelimitable[] tabDelimitables = null;
        if (SystemMeasurementSettings.instance().getSaveIncludeTraceActuator().intValue() == 1) {
            tabDelimitables = new TabDelimitable[readingSize + traceLength + 3];
            for (int i = 0; i < readingSize; i++) {
                tabDelimitables[fillCount++] = readingFields[i];
            }
            tabDelimitables[fillCount++] = new TraceSaveTabDelimitable("");
            tabDelimitables[fillCount++] = new TraceSaveTabDelimitable("Trace Data");
            tabDelimitables[fillCount++] = new TraceSaveTabDelimitable("X-AXIS\t\tY-AXIS");
            TraceSaveTabDelimitable.fillTabDelimitables(m, "Trace", freqStrategyTraceSave, 1,
                                                        decibelStrategyTraceSave, tabDelimitables, fillCount);
        } else {
            tabDelimitables = new TabDelimitable[readingSize];
            for (int i = 0; i < readingSize; i++) {
                tabDelimitables[fillCount++] = readingFields[i];
            }
        }
        return tabDelimitables;
    }

    /**
     * Builds a new array on every call, so each measurement's metrics panel and each save get
     * their own fields bound to this analyzer.
     */
    private ReadingField[] createMyReadingFields() {
        return new ReadingField[] {
                   new IntegerReadingField(this,
                                           "Average Insertion Loss", "dB",
                                           OnePortInsertionLossMeasurement.AVERAGE_INSERTION_LOSS, 1000.0, 2),
               };
    }

    @Override
    protected boolean isValidCalibration(Measurement m) {
        return ((OnePortInsertionLossMeasurement) m).isValidCalibration();
    }

    /**
     * Read from the settings on each call rather than cached, so later edits of the span are seen.
     */
    protected long getSettingsXstart() {
        return OnePortLossMeasurementSettings.instance().getStartFrequency().longValue();
    }

    protected long getSettingsXstop() {
        return OnePortLossMeasurementSettings.instance().getStopFrequency().longValue();
    }
}
