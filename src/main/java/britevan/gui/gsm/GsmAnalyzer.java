/*
 * Builds and drives the GSM trace display: a row of labels, one or two bar charts and a metrics
 * panel, and it exports the current reading as tab-delimited rows. Each new measurement comes in
 * through setMeasurement. That method rebuilds the charts when the bar count changes, then derives
 * the focused bar (metricsIndex) from the measurement's decode centre frequency. DecodeCfListener
 * watches the decode-centre-frequency setting and moves metricsIndex on key presses, wheel moves
 * or typed entries, then pushes the new focus to the charts and metrics. The listener and
 * calculateMetricsIndex share metricsIndex, the last-seen frequencies and two flags, so a
 * key-driven change makes the next measurement skip its own recalculation once.
 * createReadingFields writes metrics, per-bar channel powers and per-decoded-channel results,
 * using getChanNumSuffixStr to turn a bar into frequency, channel number and direction.
 */
package britevan.gui.gsm;

import britevan.gui.BorderWrapper;
import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.gui.ELabel;
import britevan.gui.FixedPointNumberFieldStrategy;
import britevan.gui.GlobalKeyManager;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.TabDelimitable;
import britevan.gui.TraceSaveTabDelimitable;
import britevan.gui.analyzer.PlainLabelPainter;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.gui.wheel.ScrollWheelManager;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.GsmMeasurementSettings;
import britevan.measurement.LongActuator;
import britevan.measurement.Measurement;
import britevan.measurement.SystemMeasurementSettings;
import britevan.measurement.TraceMeasurement;
import britevan.measurement.gsm.GsmMeasurement;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.InvalidFrequencyException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
* Handles all of the charts
*/
class GsmAnalyzer extends TraceAnalyzer {
    private static final Logger logger = LogManager.getLogger(GsmMeasurement.class);
    static final int DISPVALUE_OFF = 0;
    static final int DISPVALUE_PWR = 1;

    static final int DECODECF_FROM_MEASUREMENT = 0;
    static final int DECODECF_FROM_LISTENER = 1;

    /**
     * Current measurement, replaced by setMeasurement, which recycles the previous one first. It
     * is null until the first one arrives, and several handlers return early while it is null.
     */
    private GsmMeasurement measurement;
    private Component pane;

    JPanel chartAndTop;
    GsmChartsPanel chartPanel;
    /**
     * Number of bar slots the charts were last built for. It starts at 0, so the constructor
     * builds a single chart whose end slot is -1. setMeasurement rebuilds only when this count
     * differs, and the step handlers also compare step counts against it.
     */
    private int currentNumChans;
    /**
     * Static, so it is shared by every instance. createReadingFields fills it from the current
     * measurement, and getChanNumSuffixStr reads it for auto and list bars, so that path depends
     * on createReadingFields having set it first.
     */
    private static GsmMeasurement.XYContainer[] xyContainers;
    /**
     * Index of the focused bar into the trace and XY arrays. It is shared by
     * calculateMetricsIndex, the decode listener, the step handler and the range branch of the
     * decoded-channel export.
     */
    private int metricsIndex;
    /**
     * Last decode centre frequency handled for auto and list modes, in the setting's scale
     * (measurement value times 1000). Incoming values equal to it are ignored, and differences
     * from it give step counts.
     */
    private long decodeCfOldAutoList;
    /**
     * Range-mode counterpart of decodeCfOldAutoList. It is the base for incremental steps and,
     * when decodeCfRangeDirty is set, the source of the next index.
     */
    private long decodeCfOldRange;
    /**
     * Set by the listener when a range step wraps. The next calculateMetricsIndex then derives the
     * index from decodeCfOldRange instead of the measurement and clears the flag.
     */
    private boolean decodeCfRangeDirty = false;
    /**
     * Set by the listener during key-driven changes. calculateMetricsIndex consumes it and returns
     * without touching the index, so the next measurement keeps the bar the key chose.
     */
    private boolean keyPressInProcess = false;
    private BorderWrapper chartAndTopWithBorder;

    /**
     * One-decimal fixed-point strategy labelled dBm, shared by all instances and applied to every
     * chart's y axis by updateYAxisStrategy.
     */
    private static final NumberFieldStrategy dBmStrategy = new FixedPointNumberFieldStrategy(1, "dBm");

    private DecodeCfListener decodeCfListener = new DecodeCfListener();

    private GsmMeasurementSettings settings = GsmMeasurementSettings.instance();

    private GsmMetrics metrics = new GsmMetrics();

    /**
     * Reapplies the y-axis strategy whenever the dBm/watts units setting changes. The null check
     * covers calls before the chart panel exists.
     */
    private ValueListener dBmWattsUnitsListener = new ValueListener() {
        public void valueChanged(ValueInterface val) {
            if (chartPanel != null) {
                chartPanel.updateYAxisStrategy();
            }
        }
    };

    protected GsmAnalyzer() {
        GsmMeasurementSettings settings = GsmMeasurementSettings.instance();

        // These settings are handed to the inherited listenToActuator; they are the values that
        // shape the bars, axis and labels.
        listenToActuator(getRefLevel());
        listenToActuator(getScaleDiv());
        listenToActuator(settings.getBarTop());
        listenToActuator(settings.getMidBar());
        listenToActuator(settings.getAutoOrder());
        listenToActuator(settings.getdBmWattsUnits());
        listenToActuator(DisplayGlobalMeasurementSettings.instance().getChanFreqUnits());

        currentNumChans = 0;

        JPanel top = new JPanel();
        top.setBackground(null);
        top.setLayout(new BorderLayout());

        // Constraint strings passed to add are "column,row": the scan-mode label goes in the
        // middle column of row 0 and the RF-in loss label in the right column.
        JPanel topPanel = new JPanel(new TableLayout(new float[][]{{.333f, -1, .333f}, {-2, -2}}));
        topPanel.setBackground(null);

        // scan type: 0 = range, 1 = auto, 2 = list
        topPanel.add(addLabel(new DynamicLabel(ELabel.CENTER, TraceAnalyzer.VALUE_COLOR, TraceAnalyzer.VALUE_FONT) {
            protected String formatValue(Measurement measurement) {
                // Any scan type other than range or auto is shown as List. For example, auto mode
                // gives Scan_Mode + "-" + Auto.
                int typeOfChannelScan = ((GsmMeasurement) measurement).getTypeOfChannelScan();
                String strTypeOfChannelScan = "";
                if (typeOfChannelScan == GsmMeasurementSettings.SCANTYPE_RANGE) {
                    strTypeOfChannelScan = Text.Range;
                } else if (typeOfChannelScan == GsmMeasurementSettings.SCANTYPE_AUTO) {
                    strTypeOfChannelScan = Text.Auto;
                } else {
                    strTypeOfChannelScan = Text.List;
                }
                return Text.Scan_Mode + "-" + strTypeOfChannelScan;
            }
        }), "1,0");

        topPanel.add(addLabel(new DynamicLabel(ELabel.RIGHT, TraceAnalyzer.VALUE_COLOR, TraceAnalyzer.VALUE_FONT) {
            protected String formatValue(Measurement measurement) {
                GsmMeasurement m = (GsmMeasurement) measurement;
                return Text.RF_IN_Loss + " " + new DecibelStrategy(1, false).format(m.getAtten()) + "  ";
            }
        }), "2,0");

        chartAndTop = new JPanel(new BorderLayout());

        // The panel needs this analyzer because building charts reads currentNumChans and calls
        // back into updateChartMeasurements and updateChartVerticalRange.
        chartPanel = new GsmChartsPanel(GsmAnalyzer.this);
        chartPanel.setBackground(null);

        chartAndTop.add(topPanel, BorderLayout.NORTH);
        chartAndTop.add(chartPanel, BorderLayout.CENTER);

        chartAndTopWithBorder = new BorderWrapper(chartAndTop, TraceAnalyzer.getChartBorder(), true);
        top.add(chartAndTopWithBorder, BorderLayout.CENTER);

        // add metrics
        top.add(new BorderWrapper(metrics, MeasurementMetrics.BORDER, true), BorderLayout.SOUTH);

        pane = top;


        // No measurement exists yet, so the updateChartVerticalRange call made during installation
        // returns early. The charts get real ranges once setMeasurement runs.
        chartPanel.setViewAndInstallCharts();
        chartPanel.validate();

        // add listeners
        settings.getDecodeCf().addValueListener(decodeCfListener);
        // Both listeners are registered only after chartPanel exists, and dispose removes exactly
        // these two.
        settings.getdBmWattsUnits().addValueListener(dBmWattsUnitsListener);
    }

    public MeasurementMetrics getMeasurementMetrics() {
        return metrics;
    }

    /**
     * Always starts with the metrics fields. When the include-trace save setting is 1, it appends
     * a channel-power section (one row per bar) and a decoded-channel section (one row per decoded
     * channel), each preceded by its own header rows.
     */
    public TabDelimitable[] createReadingFields() {
        GsmMeasurement gsmMeasurement = (GsmMeasurement) getMeasurement();
        int traceLength = gsmMeasurement.getTraceLength();

        int count = 0;
        int index = 0;

        TabDelimitable[] metricsFields = metrics.getTabDelimitables();
        int readingFieldsLength = metricsFields.length;

        int decodedChansNum = gsmMeasurement.getNumDecodedChannels();

        TabDelimitable[] traceFields = null;

        if (SystemMeasurementSettings.instance().
                getSaveIncludeTraceActuator().intValue() == 1) {

            // The 9 extra slots are the fixed rows: 5 before the bar rows (blank, two titles, bar
            // count, header) and 4 before the decoded rows (blank, title, count, header). For
            // example, 10 metrics, 24 bars and 3 decoded channels give 46 entries.
            traceFields = new TabDelimitable[readingFieldsLength + traceLength + 9 + decodedChansNum];

            for (index = 0; index < readingFieldsLength; index++) {
                traceFields[count++] = metricsFields[index];
            }

            traceFields[count++] = new TraceSaveTabDelimitable("");
            traceFields[count++] = new TraceSaveTabDelimitable("Trace Data");
            traceFields[count++] =
                    new TraceSaveTabDelimitable("Channel Powers");
            traceFields[count++] =
                    new TraceSaveTabDelimitable("Bar Count" + '\t' +
                            String.valueOf(traceLength));
            // write header line for the channel power section of the .csv file
            traceFields[count++] =
                    new TraceSaveTabDelimitable("Bar #" + '\t' + "Frequency"
                            + '\t' + '\t' +
                            "Channel Number" + '\t' + '\t' +
                            "Channel Power");

            float stepSize = TraceSaveTabDelimitable.getStepSize(gsmMeasurement);

            // The static containers must be refreshed here, before the bar loop, because
            // getChanNumSuffixStr reads them for auto and list bars.
            xyContainers = this.measurement.getXYContainers();

            // channel standard, needed by getChanNumSuffixStr()
            int chanStd = DisplayGlobalMeasurementSettings.instance().getChanStd().intValue();

            for (int indexTrace = 0; indexTrace < gsmMeasurement.getTraceLength(); indexTrace++) {
                String[] strChanNumStuff;

                if (gsmMeasurement.getTypeOfChannelScan() == GsmMeasurementSettings.SCANTYPE_RANGE) {
                    strChanNumStuff = getChanNumSuffixStr(gsmMeasurement, chanStd, indexTrace, stepSize, true);
                } else {
                    strChanNumStuff = getChanNumSuffixStr(gsmMeasurement, chanStd, indexTrace, stepSize, false);
                }

                float barPower = convertPowerToFloat(xyContainers[indexTrace].yValue);
                // Each row holds a 1-based bar number, frequency, "Hz", channel number, Fwd/Rev,
                // power and "dBm". The first bar's row therefore starts with "1".
                String strTraceData = String.valueOf(indexTrace + 1) + '\t' +
                        strChanNumStuff[0] + '\t' + "Hz" + '\t' +
                        strChanNumStuff[1] + '\t' +
                        strChanNumStuff[2] + '\t' +
                        String.valueOf(barPower) + '\t' +
                        "dBm";
                traceFields[count++] =
                        new TraceSaveTabDelimitable(strTraceData);
            }

            traceFields[count++] = new TraceSaveTabDelimitable("");
            traceFields[count++] = new TraceSaveTabDelimitable("Decoded Channels");

            traceFields[count++] =
                    new TraceSaveTabDelimitable("Decoded Channel Count" + '\t' +
                            String.valueOf(decodedChansNum));

            traceFields[count++] =
                    new TraceSaveTabDelimitable("Channel Frequency" + '\t' + '\t' +
                            "Channel Number" + '\t' + '\t' +
                            "Channel Frequency Error" + '\t' + '\t' +
                            "BSIC" + '\t' +
                            "Pk Ch Pwr (dBm)" + '\t' + '\t' +
                            "Pk Ch Pwr (pW)" + '\t' + '\t' +
                            "Ch OBW" + '\t' + '\t' +
                            "RMS Phase Error" + '\t' + '\t' +
                            " Peak Phase Error" + '\t' + '\t' +
                            "IQ Offset");

            for (int decodeIndex = 0; decodeIndex < decodedChansNum; decodeIndex++) {

                String strChFreqError = valueToString(gsmMeasurement.getChannelFreqErrArr()[decodeIndex]);

                String strBsic = valueToString(gsmMeasurement.getBsicArr()[decodeIndex]);

                // The raw value is divided by 1000 to give dBm. Picowatts come from 10^(dBm/10),
                // which is milliwatts, times 1e9. For example, -30000 gives -30.0 dBm, then 0.001
                // mW, then 1.0E6 pW.
                double pkTsPwrArr_dbm = gsmMeasurement.getPkTsPwrArr()[decodeIndex] / 1000D;
                double pkTsPwrArr_pico_w = pkTsPwrArr_dbm / 10D;
                pkTsPwrArr_pico_w = Math.pow(10, pkTsPwrArr_pico_w);
                pkTsPwrArr_pico_w = pkTsPwrArr_pico_w * 1000000000D;

                String strObw = valueToString(gsmMeasurement.getObwArr()[decodeIndex]);

                String strRmsPhaseErr = valueToString(gsmMeasurement.getRmsPhaseErrArr()[decodeIndex]);

                String strPeakPhaseErr = valueToString(gsmMeasurement.getPeakPhaseErrArr()[decodeIndex]);

                String strIqOffset = valueToString(gsmMeasurement.getIqOffsetArr()[decodeIndex]);

                // get string containing frequency, channel number suffixes for a given channel
                String[] strChanNumStuff;

                if (gsmMeasurement.getTypeOfChannelScan() == GsmMeasurementSettings.SCANTYPE_RANGE) {
                    // In range mode the frequency comes from metricsIndex, so every decoded row
                    // shows the focused bar's frequency. In the other modes it comes from the bar
                    // of decoded channel decodeIndex, which Auto Order may have sorted elsewhere.
                    strChanNumStuff = getChanNumSuffixStr(gsmMeasurement, chanStd, metricsIndex, stepSize, true);
                } else {
                    // If no bar carries this decoded channel's original index, the decoded index
                    // itself is used as the bar index.
                    int barIndex = decodeIndex;
                    for (int i = 0; i < traceLength; i++) {
                        if (xyContainers[i].xIndexOrig == decodeIndex) {
                            barIndex = i;
                            break;
                        }
                    }
                    strChanNumStuff = getChanNumSuffixStr(gsmMeasurement, chanStd, barIndex, stepSize, false);
                }

                String strChanFreq, strChanNum, dir;
                strChanFreq = strChanNumStuff[0];
                strChanNum = strChanNumStuff[1];
                dir = strChanNumStuff[2];

                // (char) 176 is the degree sign, used as the unit for both phase-error columns.
                // Missing integer readings appear as dashes through valueToString.
                String strDecodeChan = strChanFreq + '\t' + "Hz" + '\t' +
                        strChanNum + '\t' + dir + '\t' +
                        strChFreqError + '\t' + "Hz" + '\t' +
                        strBsic + '\t' +
                        String.valueOf(pkTsPwrArr_dbm) + '\t' +
                        "dBm" + '\t' +
                        String.valueOf(pkTsPwrArr_pico_w) + '\t' +
                        "pW" + '\t' +
                        strObw + '\t' + "Hz" + '\t' +
                        strRmsPhaseErr + '\t' + (char) 176 + '\t' +
                        strPeakPhaseErr + '\t' + (char) 176 + '\t' +
                        strIqOffset + '\t' + "dBc";

                traceFields[count++] =
                        new TraceSaveTabDelimitable(strDecodeChan);
            }

        } else {
            // When trace saving is off, the result is just the metrics fields, in order.
            traceFields = new TabDelimitable[readingFieldsLength];
            for (index = 0; index < readingFieldsLength; index++) {
                traceFields[count++] = metricsFields[index];
            }
        }
        return traceFields;
    }

    /**
     * Integer.MIN_VALUE marks a reading with no value and is written as a dash run; any other
     * value is written in plain decimal.
     */
    private String valueToString(int value) {
        if (value == Integer.MIN_VALUE) {
            return "-------";
        }
        return String.valueOf(value);
    }

    // returns frequency, channel number and direction (Fwd/Rev) for the channel at traceArrayIndex
    private String[] getChanNumSuffixStr(TraceMeasurement measurement,
                                         int chanStd, int traceArrayIndex,
                                         float stepSize,
                                         boolean isRangeScanType) {

        // Slot 0 holds the frequency, slot 1 the channel number and slot 2 the direction. All
        // three start empty.
        String[] strChanNumStuff = new String[3];
        strChanNumStuff[0] = "";
        strChanNumStuff[1] = "";
        strChanNumStuff[2] = "";

        long chanFreq = 0;
        if (isRangeScanType) {
            // For range scans the frequency is computed from the trace start and step. For
            // example, start 935.2, step 0.2 and index 3 give 935.8, which is scaled by 1000 and
            // rounded to 935800.
            float rawChanFreq = measurement.getTraceStartValue() + (traceArrayIndex * stepSize);

            chanFreq = (long) ((rawChanFreq * 1000f) + 0.5);
        } else {
            // Auto and list bars are not evenly spaced, so each bar's own x value from the shared
            // containers is scaled by 1000 instead.
            chanFreq = (long) (((xyContainers[traceArrayIndex].xValue) * 1000L) + 0.5);
        }

        strChanNumStuff[0] = String.valueOf(chanFreq);
        try {
            // Both Band calls can throw InvalidFrequencyException. If either does, the frequency
            // stays filled in but the number and direction become "?".
            if (Band.getCurrentBand(chanStd).isFrequencyFwdChannel(chanFreq)) {
                strChanNumStuff[2] = "Fwd";
            } else {
                strChanNumStuff[2] = "Rev";
            }

            double fChan = Band.getCurrentBand(chanStd).convertFrequencyToChannelNumber(chanFreq);
            // Adding 0.05 before truncation lifts values just under a whole number. For example,
            // 123.96 becomes 124, but 123.9 stays 123.
            long chanNum = (long) (fChan + 0.05f);
            strChanNumStuff[1] = String.valueOf(chanNum);

        } catch (InvalidFrequencyException e) {
            strChanNumStuff[1] = "?";
            strChanNumStuff[2] = "?";
        }

        return strChanNumStuff;
    }

    /**
     * Both values are read fresh from the settings singleton on each call, so range updates always
     * use the current setting.
     */
    private LongActuator getRefLevel() {
        return GsmMeasurementSettings.instance().getRefLevel();
    }

    private LongActuator getScaleDiv() {
        return GsmMeasurementSettings.instance().getScaleDiv();
    }

    /**
     * Each chart spans from the reference level down by scale-per-division times
     * TraceChart.DIVISIONS. For example, a reference of -20 at 10 per division reaches down to -20
     * - 10 * DIVISIONS. Nothing happens before a measurement or charts exist.
     */
    public void updateChartVerticalRange() {
        if (measurement == null || chartPanel.getAllCharts() == null) {
            return;
        }
        for (int index = 0; index < chartPanel.getAllCharts().length; index++) {
            chartPanel.getAllCharts()[index].setVerticalRange(getRefLevel().intValue(),
                    getRefLevel().intValue() - getScaleDiv().intValue() * TraceChart.DIVISIONS);
        }
    }

    /**
     * Sets a one-decimal decibel strategy on the given chart, but only once a measurement exists.
     */
    private void setYAxisStrategy(GsmChart chart) {
        if (measurement == null) {
            return;
        }
        chart.setyAxisStrategy(new DecibelStrategy(1, true));
    }

    public Measurement getMeasurement() {
        return measurement;
    }

    /**
     * Replaces the measurement, rebuilds the charts if the slot count changed, then recomputes the
     * focused bar. The cast means any other Measurement type throws ClassCastException.
     */
    protected void setMeasurement(Measurement measurement) {
        if (this.measurement != null)
            this.measurement.recycle();

        this.measurement = (GsmMeasurement) measurement;
        logger.debug("GsmAnalyzer():setMeasurement(): scanType = " + this.measurement.getTypeOfChannelScan());
        int numSlots;

        // Auto scans size the charts by the number of auto channels. Range and list scans use the
        // number of channel powers.
        if (this.measurement.getTypeOfChannelScan() == GsmMeasurementSettings.SCANTYPE_AUTO)
            numSlots = this.measurement.getIntegerReadingValue(GsmMeasurement.NUM_OF_AUTO_CHANNELS);
        else
            numSlots = this.measurement.getIntegerReadingValue(GsmMeasurement.NUM_CHANNEL_POWERS);

        if (numSlots != currentNumChans) {
            // currentNumChans must be updated before rebuilding, because setViewAndInstallCharts
            // sizes the charts from it.
            currentNumChans = numSlots;
            chartPanel.setViewAndInstallCharts();
            chartPanel.validate();
        }

        // This runs after any rebuild so that setChartFocus works on the charts that match this
        // measurement.
        calculateMetricsIndex();
    }

    protected Component getPane() {
        return pane;
    }

    /**
     * Returns the top chart, which is the only chart when there are 20 or fewer slots.
     */
    protected TraceChart getChart() {
        return chartPanel.getAllCharts()[0];
    }

    protected TraceChart[] getCharts() {
        return chartPanel.getAllCharts();
    }

    public NumberFieldStrategy getYAxisNormalStrategy() {
        throw new RuntimeException("not implemented");
    }

    public NumberFieldStrategy getYAxisDeltaStrategy() {
        throw new RuntimeException("not implemented");
    }

    public NumberFieldStrategy getXAxisStrategy() {
        throw new RuntimeException("not implemented");
    }

    /**
     * Derives metricsIndex from the current measurement, then pushes it to the metrics and charts.
     * A pending key press or a frequency mismatch skips everything, including the metrics update.
     */
    private void calculateMetricsIndex() {
        if (keyPressInProcess) {
            keyPressInProcess = false;
            return;
        } else {
            // When the measurement's decode frequency times 1000 differs from the setting, it
            // returns and leaves the index and metrics unchanged.
            if ((measurement.getDecodeCentFreq() * 1000) != GsmMeasurementSettings.instance().getDecodeCf().longValue()) {
                logger.debug("GsmAnalyzer:calculateMetricsIndex(): measurement decodeCf = "
                        + (measurement.getDecodeCentFreq() * 1000) + "  decodeCfSetting = "
                        + (GsmMeasurementSettings.instance().getDecodeCf().longValue()));
                return;
            } else {
                if (measurement.getTypeOfChannelScan() == GsmMeasurementSettings.SCANTYPE_RANGE) {
                    if (decodeCfRangeDirty == true) {
                        // Uses the frequency stored when the listener wrapped. For example,
                        // decodeCfOldRange 935000, start 935 and step 1 give index 0.
                        metricsIndex = ((int) (decodeCfOldRange / 1000) - measurement.getStartCentFreq()) / measurement.getStepSize();
                        decodeCfRangeDirty = false;
                    } else {
                        decodeCfOldRange = measurement.getDecodeCentFreq() * 1000;
                        // Integer division picks the bar. For example, decode 950, start 935 and
                        // step 5 give index 3.
                        metricsIndex = (measurement.getDecodeCentFreq() - measurement.getStartCentFreq()) / measurement.getStepSize();
                    }
                } else {
                    decodeCfOldAutoList = (measurement.getDecodeCentFreq() * 1000);
                    // Passing false lets list mode keep the current index when that bar still has
                    // this frequency, instead of jumping to the first match.
                    metricsIndex = findMetricsIndexFromXYContainers(measurement.getDecodeCentFreq(), false);
                }

                if (measurement.getTypeOfChannelScan() == GsmMeasurementSettings.SCANTYPE_RANGE)
                    logger.debug("GsmAnalyzer:calculateMetricsIndex(): RangeMode: metricsIndex = " + metricsIndex);
                else if (measurement.getTypeOfChannelScan() == GsmMeasurementSettings.SCANTYPE_AUTO)
                    logger.debug("GsmAnalyzer:calculateMetricsIndex(): AutoMode: metricsIndex = " + metricsIndex);
                else
                    logger.debug("GsmAnalyzer:calculateMetricsIndex(): ListMode: metricsIndex = " + metricsIndex);
            }
        }
        metrics.setMetricsIndex(metricsIndex);
        setChartFocus(metricsIndex);
        // DECODECF_FROM_MEASUREMENT with -1 tells the metrics that the change came from the
        // measurement and carries no new frequency.
        metrics.decodeCfChanged(DECODECF_FROM_MEASUREMENT, -1);
        metrics.setMeasurement(measurement);
    }

    /**
     * Only list mode uses the search hints. Searching forward looks for the next bar after
     * metricsIndex with this frequency, so repeated frequencies in a list can be stepped through.
     * For example, xValues [100, 200, 100] with index 0 and decodeCf 100 give 2.
     */
    private int findMetricsIndexFromXYContainers(long decodeCf, boolean searchForward) {
        if (measurement.getTypeOfChannelScan() == GsmMeasurementSettings.SCANTYPE_LIST) {
            if (searchForward == true) {
                int arrayindexFound = -1;

                for (int i = metricsIndex + 1; i < measurement.getTraceLength(); i++) {
                    if (decodeCf == measurement.getXYContainers()[i].xValue) {
                        arrayindexFound = i;
                        break;
                    }
                }

                if (arrayindexFound != -1) {
                    return arrayindexFound;
                }
            } else {
                if (metricsIndex >= 0 && metricsIndex < measurement.getTraceLength()
                        && decodeCf == measurement.getXYContainers()[metricsIndex].xValue) {
                    return metricsIndex;
                }
            }
        }

        // Falls back to the first matching bar. It returns 0 if none matches, so callers always
        // get a usable index.
        for (int i = 0; i < measurement.getTraceLength(); i++) {
            if (decodeCf == measurement.getXYContainers()[i].xValue) {
                return i;
            }
        }

        logger.debug("GsmAnalyzer:findMetricsIndexFromXYContainers(): decodeCf=" + decodeCf + " invalid!");
        return 0;
    }

    /**
     * With two charts, only the chart holding the index shows focus, and the other gets -1. For
     * example, with 25 slots the bottom chart starts at 13, so index 14 focuses the bottom chart.
     */
    private void setChartFocus(int index) {
        if (chartPanel.getAllCharts() != null) {
            if (chartPanel.getAllCharts().length == 2) {
                if (index >= chartPanel.getStartIndexBottomChart()) {
                    ((GsmChart) chartPanel.getAllCharts()[1]).setFocus(index);
                    ((GsmChart) chartPanel.getAllCharts()[0]).setFocus(-1);
                } else {
                    ((GsmChart) chartPanel.getAllCharts()[0]).setFocus(index);
                    ((GsmChart) chartPanel.getAllCharts()[1]).setFocus(-1);
                }
            } else {
                ((GsmChart) chartPanel.getAllCharts()[0]).setFocus(index);
            }
        }
    }

    public void dispose() {
        // The settings objects would otherwise keep calling into this analyzer after disposal, so
        // both listeners added in the constructor are removed here.
        settings.getDecodeCf().removeValueListener(decodeCfListener);
        settings.getdBmWattsUnits().removeValueListener(dBmWattsUnitsListener);
        super.dispose();
    }

    /**
     * Moves metricsIndex by the number of steps between the new and the last auto/list frequency.
     * It then snaps the frequency to the chosen bar and writes it to the focus-index setting.
     */
    private void updownRpgActionAutoList(long decodeCf) {
        long stepSize = GsmMeasurementSettings.instance().getStepSize().longValue();
        // For example, old 935000, new 935400 and step 200 give an increment of 2.
        int incrValue = (int) ((decodeCf - decodeCfOldAutoList) / stepSize);

        // An increment larger than the channel count is treated as a single step back rather than
        // a jump forward.
        if (incrValue > currentNumChans) {
            metricsIndex--;
        } else {
            metricsIndex = metricsIndex + incrValue;
        }

        int maxIndex = measurement.getTraceLength() - 1;
        if (metricsIndex > maxIndex) {
            metricsIndex = maxIndex;
        } else if (metricsIndex < 0) {
            metricsIndex = 0;
        }
        // The stored frequency becomes the bar's own x value times 1000. Later comparisons
        // therefore use the snapped value, not the raw input.
        long newCf = measurement.getXYContainers()[metricsIndex].xValue * 1000L;
        decodeCfOldAutoList = newCf;
        GsmMeasurementSettings.instance().getFocusIndex().setValue(newCf);
        if (GsmMeasurementSettings.instance().getScanMode().intValue() == 1) {
            logger.debug("GsmAnalyzer:DecodeCfListener(): AutoMode: decodeCf = " + newCf + " metricsIndex = " + metricsIndex);
        } else if (GsmMeasurementSettings.instance().getScanMode().intValue() == 2) {
            logger.debug("GsmAnalyzer:DecodeCfListener(): ListMode: decodeCf = " + newCf + " metricsIndex = " + metricsIndex);
        }

    }

    /**
     * Same tail as calculateMetricsIndex, but it tags the change as coming from the listener and
     * passes the new frequency to the metrics.
     */
    private void updateChartFocusAndMetrics(long newCf) {
        setChartFocus(metricsIndex);
        metrics.setMetricsIndex(metricsIndex);
        metrics.decodeCfChanged(DECODECF_FROM_LISTENER, newCf);

        metrics.setMeasurement(measurement);
    }

    public Image filterPrintImage(Image image, Rectangle clip) {
        // The bounds of the bordered label-and-chart group are shifted by the clip origin, so the
        // print image covers that group and not the metrics panel below it.
        Rectangle groupBounds = chartAndTopWithBorder.getBounds();
        groupBounds.x += clip.x;
        groupBounds.y += clip.y;
        return super.filterPrintImage(image, groupBounds);
    }

    /**
     * Reacts to every change of the decode-centre-frequency setting, splitting on whether a global
     * key press is in progress and on scan mode (0 range, 1 auto, 2 list, as the log messages name
     * them).
     */
    private class DecodeCfListener implements ValueListener {
        public void valueChanged(ValueInterface val) {
            if (measurement == null) {
                return;
            }

            long newCf = val.longValue();
            if (GlobalKeyManager.isKeyPressInProcess() == true) {
                // Marks the key press so the next calculateMetricsIndex keeps the index chosen
                // here.
                keyPressInProcess = true;

                if (GsmMeasurementSettings.instance().getScanMode().intValue() == 0) {
                    long startFreq = GsmMeasurementSettings.instance().getStartFreq().longValue();
                    long stepSize = GsmMeasurementSettings.instance().getStepSize().longValue();
                    int chanFreqUnits = DisplayGlobalMeasurementSettings.instance().getChanFreqUnits().intValue();
                    // When channel-frequency units is 1, the index moves by steps from the last
                    // range frequency. Otherwise it is computed from the start frequency. For
                    // example, new 936000, start 935000 and step 200 give index 5.
                    if (chanFreqUnits == 1) {
                        int incrValue = (int) ((newCf - decodeCfOldRange) / stepSize);

                        if (incrValue > currentNumChans) {
                            // On wrap, the index steps back one, the stored frequency resets to
                            // the start, and the dirty flag hands that value to the next
                            // calculateMetricsIndex.
                            metricsIndex--;
                            decodeCfOldRange = startFreq;
                            decodeCfRangeDirty = true;
                            GsmMeasurementSettings.instance().getFocusIndex().setValue(decodeCfOldRange);
                        } else {
                            metricsIndex = metricsIndex + incrValue;
                            decodeCfOldRange = newCf;
                        }
                    } else {
                        metricsIndex = (int) ((newCf - startFreq) / stepSize);
                        decodeCfOldRange = newCf;
                    }
                    // Clamps the index to 0 through traceLength - 1 before focusing.
                    if (metricsIndex < 0) {
                        metricsIndex = 0;
                    } else if (metricsIndex > measurement.getTraceLength() - 1) {
                        metricsIndex = measurement.getTraceLength() - 1;
                    }
                    updateChartFocusAndMetrics(decodeCfOldRange);
                    repaint();
                    logger.debug("GsmAnalyzer:DecodeCfListener(): RangeMode: value.longValue() (ie. decodeCf) = " + val.longValue() + " metricsIndex = " + metricsIndex);
                } else if (GsmMeasurementSettings.instance().getScanMode().intValue() == 1 ||
                        GsmMeasurementSettings.instance().getScanMode().intValue() == 2) {
                    // Arrow keys and the wheel move relative to the last frequency. Other
                    // key-driven entries search forward for the typed frequency.
                    if ((GsmScreen.isUpDownArrowEvent() == true) || (ScrollWheelManager.isWheelMoveInProcess() == true)) {
                        if (newCf != decodeCfOldAutoList) {
                            updownRpgActionAutoList(newCf);
                            updateChartFocusAndMetrics(decodeCfOldAutoList);
                            repaint();
                        }
                    } else {
                        if (newCf != decodeCfOldAutoList) {
                            decodeCfOldAutoList = newCf;
                            // The stored value is in the setting's scale, so it is divided by 1000
                            // to compare with bar x values.
                            metricsIndex = findMetricsIndexFromXYContainers(decodeCfOldAutoList / 1000, true);
                            updateChartFocusAndMetrics(decodeCfOldAutoList);
                            logger.warn("GsmAnalyzer:DecodeCfListener(): manual entry or up/down: metricsIndex = " + metricsIndex);
                            repaint();
                        }
                    }
                }
            } else {
                // Without a key press, nothing happens unless the value differs from
                // decodeCfOldAutoList. Range mode computes the index directly from start and step,
                // and auto or list mode steps on arrow events or otherwise searches.
                if (newCf != decodeCfOldAutoList) {
                    if (GsmMeasurementSettings.instance().getScanMode().intValue() == 0) {
                        decodeCfOldRange = newCf;
                        decodeCfOldAutoList = newCf;
                        metricsIndex = (int) (((newCf - GsmMeasurementSettings.instance().getStartFreq().longValue()) /
                                GsmMeasurementSettings.instance().getStepSize().longValue()));
                    } else {
                        decodeCfOldRange = newCf;
                        if (GsmMeasurementSettings.instance().getScanMode().intValue() == 1) {
                            if (GsmScreen.isUpDownArrowEvent()) {
                                updownRpgActionAutoList(newCf);
                            } else {
                                decodeCfOldAutoList = newCf;
                                metricsIndex = findMetricsIndexFromXYContainers(decodeCfOldAutoList / 1000, true);
                            }
                        } else {
                            if (GsmScreen.isUpDownArrowEvent()) {
                                updownRpgActionAutoList(newCf);
                            } else {
                                decodeCfOldAutoList = newCf;
                                metricsIndex = findMetricsIndexFromXYContainers(decodeCfOldAutoList / 1000, true);
                            }
                        }
                    }

                    updateChartFocusAndMetrics(decodeCfOldAutoList);
                    logger.debug("GsmAnalyzer:DecodeCfListener(): manual entry or up/down: metricsIndex = " + metricsIndex);
                    repaint();
                }
            }
        }
    }

    /**
     * Static nested panel that holds one chart, or two charts splitting the slots, and hands focus
     * and range work back to its analyzer.
     */
    protected static class GsmChartsPanel extends JPanel {
        private TraceChart[] charts;
        private GsmChart chart1;
        private GsmChart chart2;
        private GsmChartModel chartModel1;
        private GsmChartModel chartModel2;
        private int numSlotsEachChart;
        private final GsmAnalyzer analyzer;


        public GsmChartsPanel(GsmAnalyzer analyzer) {
            // One column split into two equal rows. A single chart spans both rows, and two charts
            // take one row each.
            super(new TableLayout(new float[][]{{ -1f}, {.5f, .5f}}));
            this.analyzer = analyzer;
        }

        private void setViewAndInstallCharts() {
            removeAll();
            // Up to 20 slots fit one chart; more are split across two.
            if (analyzer.currentNumChans <= 20) {
                chartModel1 = new GsmChartModel();
                chart1 = new GsmChart(chartModel1,
                        new PlainLabelPainter());
                chart1.addDLabel(new TraceAnalyzer.AverageDynamicLabel(GsmMeasurement.AVERAGE_TYPE,
                        GsmMeasurement.NUM_AVERAGES,
                        GsmMeasurement.AVERAGE_COUNT),
                        450, 20, Color.white);

                chart1.setDrawYAxisLabels(true);
                chart1.setWidestYAxisString("-999.9");

                int startSlot = 0;
                int endSlot = analyzer.currentNumChans - 1;
                // set the trace and horizontal axis ranges for this chart
                chartModel1.setSlotRange(0, endSlot, startSlot);
                numSlotsEachChart = analyzer.currentNumChans;
                add(chart1, "0,0,0,1");
                charts = new TraceChart[]{chart1};
            } else {
                chartModel1 = new GsmChartModel();
                chart1 = new GsmChart(chartModel1,
                        new PlainLabelPainter());
                chart1.addDLabel(new TraceAnalyzer.AverageDynamicLabel(GsmMeasurement.AVERAGE_TYPE,
                        GsmMeasurement.NUM_AVERAGES,
                        GsmMeasurement.AVERAGE_COUNT),
                        450, 20, Color.white);

                chart1.setDrawYAxisLabels(true);
                // set the font width that the vertical axis string is created with
                chart1.setWidestYAxisString("-999.9");

                // The top chart takes the larger half. For example, 25 slots give 13 on top (0 to
                // 12) and 12 below (13 to 24).
                numSlotsEachChart = (analyzer.currentNumChans + 1) / 2;
                int startSlot = 0;
                int endSlot = numSlotsEachChart - 1;
                // set the trace and horizontal axis ranges for this chart
                chartModel1.setSlotRange(startSlot, endSlot, startSlot);

                chartModel2 = new GsmChartModel();
                chart2 = new GsmChart(chartModel2,
                        new PlainLabelPainter());

                chart2.setDrawYAxisLabels(true);
                chart2.setWidestYAxisString("-999.9");

                startSlot = numSlotsEachChart;
                endSlot = analyzer.currentNumChans - 1;
                // Padding is how many fewer slots the bottom chart has than the top: 0 for an even
                // count, 1 for an odd one. For example, 25 slots give 13 - 12 = 1.
                int paddingSlots = startSlot - (((analyzer.currentNumChans - 1) - startSlot) + 1);
                // set the trace and horizontal axis ranges for this chart
                chartModel2.setSlotRange(startSlot, endSlot, paddingSlots);

                add(chart1, "0,0");
                add(chart2, "0,1");
                charts = new TraceChart[]{chart1, chart2};
            }

            // These calls iterate the charts array, so they must run after it has been rebuilt
            // above.
            analyzer.updateChartMeasurements();
            updateYAxisStrategy();
            analyzer.updateChartVerticalRange();
        }


        /**
         * Returns all of the charts
         *
         * @see britevan.gui.gsm.GsmChart so we know what type of charts to cast to
         */
        public TraceChart[] getAllCharts() {
            return charts;
        }

        /**
         * Returns the index of the first slot shown in the bottom chart.
         * Only valid after setViewAndInstallCharts has run.
         */
        public int getStartIndexBottomChart() {
            return numSlotsEachChart;
        }

        /**
         * Call this method from the Analyzer when a ValueListener on the charts NumberFieldStrategy changes
         */
        public void updateYAxisStrategy() {
            // Every chart always gets the fixed one-decimal dBm strategy, whichever units setting
            // triggered the call.
            // then update the individual charts
            for (int i = 0; i < charts.length; i++) {
                TraceChart curChart = charts[i];
                if (curChart != null)
                    curChart.setyAxisStrategy(dBmStrategy);
            }
        }
    }

}
