/*
 * Shows return-loss traces and reports the best and worst points, each as frequency, return loss
 * and SWR. Like the one-port analyzer, it takes reference level, scale and frequency span from a
 * settings singleton, here ReturnLossMeasurementSettings. It adds start and stop frequency
 * listeners in the constructor and removes them in dispose. setMeasurement recycles the previous
 * measurement and clears any manual X range, but unlike the one-port analyzer it does not pass
 * reading fields to its metrics panel. Y-axis labels combine the decibel value with an SWR form,
 * while createReadingFields writes saved trace rows in decibels only.
 */
package britevan.gui.insertionloss;

import britevan.gui.BorderWrapper;
import britevan.gui.DBToSWRStrategy;
import britevan.gui.DecibelStrategy;
import britevan.gui.IntegerReadingField;
import britevan.gui.MultiplexingNumberStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.ReadingField;
import britevan.gui.TabDelimitable;
import britevan.gui.TraceSaveTabDelimitable;
import britevan.gui.analyzer.AntennaTraceAnalyzer;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.menu.MenuPanel;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.measurement.CommonLossMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.ReturnLossMeasurement;
import britevan.measurement.ReturnLossMeasurementSettings;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Component;

class ReturnLossAnalyzer extends AntennaTraceAnalyzer {

    private ReturnLossMeasurement measurement;
    private ReturnLossMetrics metrics;

    /**
     * Formatters for the saved trace columns; the Y column uses the decibel strategy, not the SWR
     * combination used for the Y axis.
     */
    private final NumberFieldStrategy freqStrategyTraceSave = new NumberFieldStrategy("Hz");
    private final NumberFieldStrategy decibelStrategyTraceSave = new DecibelStrategy(1, true);

    /**
     * The same instances must reach removeValueListener in dispose, which is why they are held in
     * fields.
     */
    private AntennaTraceAnalyzer.XStartListener xStartListener = new AntennaTraceAnalyzer.XStartListener();

    private AntennaTraceAnalyzer.XStopListener xStopListener = new AntennaTraceAnalyzer.XStopListener();


    public ReturnLossAnalyzer() {
        super(ReturnLossMeasurementSettings.instance().getRefLevel(),
              ReturnLossMeasurementSettings.instance().getScaleDiv());
        // Assigned before init(); createBottomPanel wraps this field, so it must not be null when
        // the panel is built.
        metrics = new ReturnLossMetrics();
        CommonLossMeasurementSettings settings = ReturnLossMeasurementSettings.instance();
        settings.getStartFrequency().addValueListener(xStartListener);
        settings.getStopFrequency().addValueListener(xStopListener);
        getChart().setManualXRange(false);
        init();
    }

    @Override
    public void dispose() {
        CommonLossMeasurementSettings settings = ReturnLossMeasurementSettings.instance();
        settings.getStartFrequency().removeValueListener(xStartListener);
        settings.getStopFrequency().removeValueListener(xStopListener);
        super.dispose();
    }

    @Override
    protected TraceAnalyzer.AverageDynamicLabel getAverageDynamicLabel() {
        return new TraceAnalyzer.AverageDynamicLabel(
                ReturnLossMeasurement.AVERAGE_TYPE,
                ReturnLossMeasurement.NUM_AVERAGES,
                ReturnLossMeasurement.AVERAGE_COUNT);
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
        // The old measurement is recycled first, so at most one is held. m must be a
        // ReturnLossMeasurement, or the cast below throws.
        if (measurement != null) {
            measurement.recycle();
        }
        TraceChart chart = getChart();
        // Clearing a manual X range keeps the new trace from being shown in a range left over from
        // the previous one.
        if (chart.isManualXRange()) {
            chart.setManualXRange(false);
        }
        this.measurement = (ReturnLossMeasurement) m;
    }

    @Override
    protected Color getDataBackgroundColor() {
        return MenuPanel.BG_COLOR;
    }

    @Override
    public MeasurementMetrics getMeasurementMetrics() {
        return metrics;
    }

    /**
     * Requires a current measurement. With the trace setting at 1 and a 101-point trace, the array
     * holds 6 + 101 + 3 = 110 entries: readings at 0–5, then a blank line, "Trace Data" and the
     * axis header at 6–8, then trace rows from 9. Any other setting value yields just the six
     * readings.
     */
    public TabDelimitable[] createReadingFields() {
        ReturnLossMeasurement m = (ReturnLossMeasurement) getMeasurement();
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
     * Each label is two Text words joined by a space, such as Best + " " + Frequency. MINIMUM_PT_*
     * keys back the "Best" rows and MAX_PT_* keys the "Worst" rows. Frequencies show in MHz,
     * losses in dB and SWR with no unit, all built with the same 1000.0 and 3 arguments.
     */
    private ReadingField[] createMyReadingFields() {
        return new ReadingField[] {
                   new IntegerReadingField(this,
                                           new StringBuffer().append(Text.Best).append(" ").
                                                   append(Text.Frequency).toString(),
                                           "MHz",
                                           ReturnLossMeasurement.MINIMUM_PT_FREQ, 1000.0, 3),
                   new IntegerReadingField(this,
                                           new StringBuffer().append(Text.Best).append(" ").
                                                   append(Text.Return_Loss).toString(),
                                           "dB",
                                           ReturnLossMeasurement.MINIMUM_PT_LOSS, 1000.0, 3),
                   new IntegerReadingField(this,
                                           new StringBuffer().append(Text.Best).append(" ").
                                                   append(Text.SWR).toString(),
                                           "",
                                           ReturnLossMeasurement.MINIMUM_PT_SWR, 1000.0, 3),
                   new IntegerReadingField(this,
                                           new StringBuffer().append(Text.Worst).append(" ").
                                                   append(Text.Frequency).toString(),
                                           "MHz",
                                           ReturnLossMeasurement.MAX_PT_FREQ, 1000.0, 3),
                   new IntegerReadingField(this,
                                           new StringBuffer().append(Text.Worst).append(" ").
                                                   append(Text.Return_Loss).toString(),
                                           "dB",
                                           ReturnLossMeasurement.MAX_PT_LOSS, 1000.0, 3),
                   new IntegerReadingField(this,
                                           new StringBuffer().append(Text.Worst).append(" ").
                                                   append(Text.SWR).toString(),
                                           "",
                                           ReturnLossMeasurement.MAX_PT_SWR, 1000.0, 3),
               };
    }

    @Override
    protected boolean isValidCalibration(Measurement m) {
        return ((ReturnLossMeasurement) m).isValidCalibration();
    }

    @Override
    public NumberFieldStrategy getYAxisNormalStrategy() {
        return new MultiplexingNumberStrategy(super.getYAxisNormalStrategy(),
                                              new DBToSWRStrategy(), ", ");
    }

    /**
     * Read from the settings on each call, so later span edits are seen.
     */
    protected long getSettingsXstart() {
        return ReturnLossMeasurementSettings.instance().getStartFrequency().longValue();
    }

    protected long getSettingsXstop() {
        return ReturnLossMeasurementSettings.instance().getStopFrequency().longValue();
    }
}
