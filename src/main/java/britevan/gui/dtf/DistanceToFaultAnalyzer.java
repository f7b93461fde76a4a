/*
 * Builds the distance-to-fault chart view: the x axis runs from zero to a stop distance taken from
 * the DTF settings, and a panel under the chart lists the strongest faults. Each measurement given
 * to setMeasurement replaces the previous one. When the fault indicator setting is 1, it also
 * brings a new peak finder, which the fault labels, the panel's visibility and createReadingFields
 * all read. The constructor registers one listener on the distance and window length settings, and
 * dispose removes that same listener, so the two calls must be paired.
 */
package britevan.gui.dtf;

import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.gui.ELabel;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.TabDelimitable;
import britevan.gui.TraceSaveTabDelimitable;
import britevan.gui.analyzer.AntennaTraceAnalyzer;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.measurement.DistanceToFaultMeasurement;
import britevan.measurement.DtfMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.PeakFinder;
import britevan.measurement.SystemMeasurementSettings;
import britevan.measurement.UnitsFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Distance to fault: the return loss of the cable over distance, from zero to the display (or
 * entered) distance in the chosen units. With the fault indicators on, the strongest faults are
 * listed under the chart with their distance and level.
 */
public class DistanceToFaultAnalyzer extends AntennaTraceAnalyzer {
	/**
	 * Number of fault entries shown, and the most that are saved; the bottom panel puts them in a
	 * grid of two rows.
	 */
	static final int NUM_FAULTS = 4;

	/**
	 * Shared by the fault labels and the saved readings, so both show the same decibel text.
	 */
	private static final NumberFieldStrategy dbStrategy = new DecibelStrategy(1, false);

	private DistanceToFaultMeasurement measurement;
	/**
	 * Null while the fault indicator is off; every reader checks for null before using it.
	 */
	private PeakFinder faults;
	private JPanel faultPanel;

	/**
	 * Distances are held in hundredths of a metre and shown in the distance setting's units.
	 */
	private final NumberFieldStrategy distanceStrategy = new NumberFieldStrategy() {
		// The units are looked up on every call, so a change to the distance setting's units shows
		// on the next format without rebuilding this strategy.
		public String format(long value) {
			UnitsFactory units = DtfMeasurementSettings.instance().getDistance().getUnitsFactory();
			return units.toString(value) + " " + units.getDefaultUnits().getLabel();
		}
	};

	/**
	 * One listener object serves both settings, so dispose can remove exactly what the constructor
	 * added.
	 */
	private final AntennaTraceAnalyzer.XStopListener xStopListener = new AntennaTraceAnalyzer.XStopListener();

	public DistanceToFaultAnalyzer() {
		super(DtfMeasurementSettings.instance().getRefLevel(), DtfMeasurementSettings.instance().getScaleDiv());
		DtfMeasurementSettings settings = DtfMeasurementSettings.instance();
		settings.getDistance().addValueListener(xStopListener);
		settings.getDistanceWindowLength().addValueListener(xStopListener);
		listenToActuator(settings.getFaultIndicator());
		getChart().setManualXRange(false);
		init();
	}

	public void dispose() {
		DtfMeasurementSettings settings = DtfMeasurementSettings.instance();
		settings.getDistance().removeValueListener(xStopListener);
		settings.getDistanceWindowLength().removeValueListener(xStopListener);
		// The listeners are removed before super.dispose runs, mirroring how they were registered
		// before init.
		super.dispose();
	}

	protected Component createBottomPanel() {
		faultPanel = new JPanel(new GridLayout(2, NUM_FAULTS / 2));
		faultPanel.setBackground(Color.black);
		for (int i = 0; i < NUM_FAULTS; i++) {
			// Copied into a final local so each anonymous label keeps its own fault index.
			final int fault = i;
			JPanel entry = new JPanel(new BorderLayout(2, 0));
			entry.setBackground(null);
			entry.add(new JLabel(new PeakIndicator(i)), BorderLayout.WEST);
			entry.add(addLabel(new DynamicLabel(ELabel.LEFT, VALUE_COLOR, VALUE_FONT) {
				protected String formatValue(Measurement m) {
					// Blank while the indicator is off, or when fewer peaks were found than this
					// slot needs; with 2 peaks, slots 2 and 3 show nothing.
					if (faults == null || fault >= faults.getNumPeaks()) {
						return "";
					}
					// The level is read from the trace point at the peak's index, not from the
					// peak finder.
					return distanceStrategy.format(faults.getPeakXValue(fault)) + " "
						+ dbStrategy.format(measurement.getTrace()[faults.getPeakIndex(fault)]);
				}
			}), BorderLayout.CENTER);
			faultPanel.add(entry);
		}
		return faultPanel;
	}

	protected TraceAnalyzer.AverageDynamicLabel getAverageDynamicLabel() {
		return new TraceAnalyzer.AverageDynamicLabel(DistanceToFaultMeasurement.AVERAGE_TYPE,
			DistanceToFaultMeasurement.NUM_AVERAGES, DistanceToFaultMeasurement.AVERAGE_COUNT);
	}

	protected boolean isValidCalibration(Measurement m) {
		return ((DistanceToFaultMeasurement)m).isCalibrated();
	}

	static boolean isFaultIndicatorOn() {
		return DtfMeasurementSettings.instance().getFaultIndicator().intValue() == 1;
	}

	public Measurement getMeasurement() {
		return measurement;
	}

	protected void setMeasurement(Measurement m) {
		// The old measurement is recycled before the field is overwritten.
		if (measurement != null) {
			measurement.recycle();
		}
		// Any manual x range is cleared with each new measurement.
		if (getChart().isManualXRange()) {
			getChart().setManualXRange(false);
		}
		measurement = (DistanceToFaultMeasurement)m;
		// A new finder for each measurement keeps the fault labels from reading peaks of an older
		// trace; the panel is hidden when there is no finder.
		faults = isFaultIndicatorOn() ? measurement.createFaultFinder() : null;
		faultPanel.setVisible(faults != null);
	}

	public MeasurementMetrics getMeasurementMetrics() {
		// No metrics object is given; the fault readings in the bottom panel and in
		// createReadingFields take its place.
		return null;
	}

	protected long getSettingsXstart() {
		return 0;
	}

	protected long getSettingsXstop() {
		DtfMeasurementSettings settings = DtfMeasurementSettings.instance();
		// In frequency mode the stop comes from the window length setting; in any other mode it
		// comes from the distance setting.
		return settings.getDistFreqMode().intValue() == DtfMeasurementSettings.FREQUENCY_MODE
			? settings.getDistanceWindowLength().longValue() : settings.getDistance().longValue();
	}

	public NumberFieldStrategy getXAxisStrategy() {
		return distanceStrategy;
	}

	protected DynamicLabel makeStartFrequencyLabel() {
		return new DynamicLabel("startDistance", ELabel.LEFT, VALUE_COLOR, VALUE_FONT) {
			protected String formatValue(Measurement m) {
				return distanceStrategy.format(getViewStartValue());
			}
		};
	}

	protected DynamicLabel makeCenterFrequencyLabel() {
		return new DynamicLabel("centerDistance", ELabel.CENTER, VALUE_COLOR, VALUE_FONT) {
			protected String formatValue(Measurement m) {
				// The centre slot is left blank.
				return "";
			}
		};
	}

	protected DynamicLabel makeStopFrequencyLabel() {
		return new DynamicLabel("stopDistance", ELabel.RIGHT, VALUE_COLOR, VALUE_FONT) {
			protected String formatValue(Measurement m) {
				return distanceStrategy.format(getViewStopValue());
			}
		};
	}

	/**
	 * The faults shown, then (when traces are saved) one row per trace point.
	 */
	public TabDelimitable[] createReadingFields() {
		// Capped at NUM_FAULTS: if 6 peaks are found, only 4 fault rows are written.
		int numFaults = faults == null ? 0 : Math.min(NUM_FAULTS, faults.getNumPeaks());
		int[] trace = measurement.getTrace();
		boolean withTrace = SystemMeasurementSettings.instance().getSaveIncludeTraceActuator().intValue() == 1;
		// Size example: 3 faults and a 100-point trace, with traces saved, give 3 + 2 + 100 = 105
		// fields; without traces, 3.
		TabDelimitable[] fields = new TabDelimitable[numFaults + (withTrace ? 2 + trace.length : 0)];
		int n = 0;
		for (int i = 0; i < numFaults; i++) {
			fields[n++] = new TraceSaveTabDelimitable("Fault " + (i + 1) + "\t"
				+ distanceStrategy.format(faults.getPeakXValue(i)) + "\t" + dbStrategy.format(trace[faults.getPeakIndex(i)]));
		}
		if (withTrace) {
			fields[n++] = new TraceSaveTabDelimitable("Trace Data");
			fields[n++] = new TraceSaveTabDelimitable("X-AXIS\t\tY-AXIS");
			for (int i = 0; i < trace.length; i++) {
				fields[n++] = new TraceSaveTabDelimitable(distanceStrategy.format(measurement.getXValueForIndex(i))
					+ "\t" + dbStrategy.format(trace[i]));
			}
		}
		return fields;
	}
}
