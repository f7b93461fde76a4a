/*
 * Builds a pane with a table of readings above a bar chart, all read from the current
 * ACPMeasurement and the ACPMeasurementSettings singleton. The pass/fail rules are shared by the
 * labels, the chart bars and the saved reading fields, so all three color or mark a channel alike.
 * setMeasurement swaps in each new measurement and recycles the old one; the chart copes with no
 * measurement, but the labels and createReadingFields expect one to be set. The vertical range
 * comes from the reference level and scale per division.
 */
package britevan.gui.acp;

import britevan.gui.BorderWrapper;
import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.gui.ELabel;
import britevan.gui.FrequencyStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.TabDelimitable;
import britevan.gui.TraceSaveTabDelimitable;
import britevan.gui.analyzer.BarChart;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.menu.MenuPanel;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.tablelayout.TableLayout;
import britevan.measurement.ACPMeasurement;
import britevan.measurement.ACPMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.util.Text;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Channel power and adjacent channel power: one bar per channel (lower adjacent channels, the
 * center channel, upper adjacent channels) and the readings, each green when it passes its limit
 * and red when it fails. Limits are checked only while their toggle is on.
 */
class ACPAnalyzer extends TraceAnalyzer {
	static final Color PASS_COLOR = Color.green;
	static final Color FAIL_COLOR = Color.red;
	/**
	 * Only this many adjacent rows get labels; the chart draws every adjacent channel the
	 * measurement reports.
	 */
	static final int MAX_ADJACENT = 3;

	static final NumberFieldStrategy dbmStrategy = new DecibelStrategy(1, true);
	static final NumberFieldStrategy dbStrategy = new DecibelStrategy(1, false);
	static final NumberFieldStrategy frequencyStrategy = FrequencyStrategy.createWithMaxDecimalPlaces(3);

	private ACPMeasurement measurement;
	private final ACPChart chart = new ACPChart();
	private final Component pane;

	ACPAnalyzer() {
		ACPMeasurementSettings settings = ACPMeasurementSettings.instance();
		listenToActuator(settings.getRefLevel());
		listenToActuator(settings.getScaleDiv());

		chart.setDrawYAxisLabels(true);
		chart.setyAxisStrategy(dbmStrategy);
		chart.addDLabel(new TraceAnalyzer.AverageDynamicLabel(
			ACPMeasurement.AVERAGE_TYPE, ACPMeasurement.NUM_AVERAGES, ACPMeasurement.AVERAGE_COUNT),
			-12, 20, Color.white);

		// Three columns and three rows, placed as "column,row": column 0 holds center power and
		// frequency error, column 1 the lower adjacents, column 2 the upper ones.
		JPanel readings = new JPanel(new TableLayout(new float[][]{{-1, -1, -1}, {-2, -2, -2}}));
		readings.setBackground(Color.black);
		readings.add(addLabel(new DynamicLabel(ELabel.LEFT, VALUE_COLOR, VALUE_FONT) {
			protected String formatValue(Measurement m) {
				setAttributes(isCenterPowerPassing() ? PASS_COLOR : FAIL_COLOR, VALUE_FONT);
				return Text.Chan_Pwr + " " + dbmStrategy.format(measurement.getCenterChanPower());
			}
		}), "0,0");
		readings.add(addLabel(new DynamicLabel(ELabel.LEFT, VALUE_COLOR, VALUE_FONT) {
			protected String formatValue(Measurement m) {
				// The frequency error label goes blank when its setting is 0, although
				// createReadingFields still saves it.
				if (ACPMeasurementSettings.instance().getFrequencyError().intValue() == 0) {
					return "";
				}
				setAttributes(isFrequencyErrorPassing() ? PASS_COLOR : FAIL_COLOR, VALUE_FONT);
				return Text.Freq_Err + " " + frequencyStrategy.format(measurement.getFrequencyError());
			}
		}), "0,1");
		for (int i = 0; i < MAX_ADJACENT; i++) {
			readings.add(addLabel(new AdjacentLabel(i, false)), "1," + i);
			readings.add(addLabel(new AdjacentLabel(i, true)), "2," + i);
		}

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.black);
		panel.add(readings, BorderLayout.NORTH);
		panel.add(chart, BorderLayout.CENTER);
		pane = new BorderWrapper(panel, getChartBorder(), true);
		updateChartVerticalRange();
	}

	/** True when value lies between low and high, both included. */
	static boolean isWithinLimits(long value, long low, long high) {
		// Inclusive: 10 with limits 10 to 20 passes.
		return value >= low && value <= high;
	}

	/** True when an adjacent channel's power relative to the center channel is at most the limit. */
	static boolean isAdjacentPassing(long relativePower, long highLimit) {
		// Only an upper limit: -450 against -400 passes, -350 fails.
		return relativePower <= highLimit;
	}

	boolean isCenterPowerPassing() {
		ACPMeasurementSettings s = ACPMeasurementSettings.instance();
		// A toggle of 0 means limits are not checked, so the reading counts as passing.
		return s.getPowerLimitsToggle().intValue() == 0 || isWithinLimits(measurement.getCenterChanPower(),
			s.getCenterChanLowLimit().longValue(), s.getCenterChanHighLimit().longValue());
	}

	boolean isFrequencyErrorPassing() {
		ACPMeasurementSettings s = ACPMeasurementSettings.instance();
		return s.getFrequencyLimitsToggle().intValue() == 0 || isWithinLimits(measurement.getFrequencyError(),
			s.getFrequencyLowLimit().longValue(), s.getFrequencyHighLimit().longValue());
	}

	/**
	 * @param index 0 for the adjacent channels next to the center channel
	 */
	boolean isAdjacentPassing(int index, boolean upper) {
		ACPMeasurementSettings s = ACPMeasurementSettings.instance();
		// Index 0 takes the first channel's limit, 1 the second's and any other the third's.
		long limit = (index == 0 ? s.getAdjChan1HighLimit() : index == 1 ? s.getAdjChan2HighLimit()
			: s.getAdjChan3HighLimit()).longValue();
		return s.getPowerLimitsToggle().intValue() == 0 || isAdjacentPassing(getAdjacentPower(index, upper), limit);
	}

	private int getAdjacentPower(int index, boolean upper) {
		// The measurement numbers adjacent channels from 1, hence index + 1.
		return upper ? measurement.getAdjChanHighPower(index + 1) : measurement.getAdjChanLowPower(index + 1);
	}

	/**
	 * One adjacent reading; upper channels are right-aligned, lower ones left-aligned.
	 */
	private class AdjacentLabel extends DynamicLabel {
		private final int index;
		private final boolean upper;

		AdjacentLabel(int index, boolean upper) {
			super(upper ? ELabel.RIGHT : ELabel.LEFT, VALUE_COLOR, VALUE_FONT);
			this.index = index;
			this.upper = upper;
		}

		protected String formatValue(Measurement m) {
			// Rows beyond the measurement's channel count stay blank: with 2 channels, row 2 shows
			// nothing.
			if (index >= measurement.getAdjChanCount()) {
				return "";
			}
			setAttributes(isAdjacentPassing(index, upper) ? PASS_COLOR : FAIL_COLOR, VALUE_FONT);
			// The "c" suffix marks the dB value as relative to the center channel.
			return (upper ? "U" : "L") + (index + 1) + " " + dbStrategy.format(getAdjacentPower(index, upper)) + "c";
		}
	}

	/**
	 * Bars from the lowest adjacent channel up to the highest; adjacent bars stand at the center
	 * power plus their relative power.
	 */
	private class ACPChart extends BarChart {
		protected int getSlotCount() {
			// One slot when there is no measurement; with 2 adjacent channels, 5 slots.
			return ACPAnalyzer.this.measurement == null ? 1 : 2 * ACPAnalyzer.this.measurement.getAdjChanCount() + 1;
		}

		protected int getSlotSpacing() {
			return 4;
		}

		protected void drawTrace(Graphics g, int x, int y, int w, int h) {
			// Nothing is drawn without a measurement, without height or with a flat vertical
			// range.
			if (ACPAnalyzer.this.measurement == null || h <= 0 || getYTop() == getYBottom()) {
				return;
			}
			int count = ACPAnalyzer.this.measurement.getAdjChanCount();
			int center = ACPAnalyzer.this.measurement.getCenterChanPower();
			int barWidth = getUnitBarWidth();
			for (int slot = 0; slot < 2 * count + 1; slot++) {
				int power;
				boolean pass;
				if (slot == count) {
					power = center;
					pass = isCenterPowerPassing();
				} else {
					boolean upper = slot > count;
					// With count 2, slots 0 and 1 are lower channels 2 and 1, slot 2 the center
					// and slots 3 and 4 upper channels 1 and 2, so bars run from the lowest
					// frequency to the highest.
					int index = upper ? slot - count - 1 : count - 1 - slot;
					// Adjacent powers are relative, so the center power is added: center -100 and
					// relative -450 give a bar at -550.
					power = center + getAdjacentPower(index, upper);
					pass = isAdjacentPassing(index, upper);
				}
				int barY = valueToY(power, h);
				g.setColor(pass ? PASS_COLOR : FAIL_COLOR);
				// Each bar fills from its value down to the chart bottom, at least 1 pixel wide,
				// with 4 pixels between slots.
				g.fillRect(x + slot * (barWidth + getSlotSpacing()), y + barY, Math.max(barWidth, 1), h - barY);
			}
		}
	}

	public void updateChartVerticalRange() {
		ACPMeasurementSettings s = ACPMeasurementSettings.instance();
		int refLevel = s.getRefLevel().intValue();
		// Top at the reference level, bottom DIVISIONS scale steps below: ref 0 and scale 100 give
		// a bottom of -100 times DIVISIONS.
		chart.setVerticalRange(refLevel, refLevel - s.getScaleDiv().intValue() * TraceChart.DIVISIONS);
	}

	public Measurement getMeasurement() {
		return measurement;
	}

	protected void setMeasurement(Measurement m) {
		// The previous measurement goes back through recycle, so the analyzer holds only the
		// latest.
		if (measurement != null) {
			measurement.recycle();
		}
		// Any measurement other than an ACPMeasurement fails this cast.
		measurement = (ACPMeasurement)m;
	}

	protected Component getPane() {
		return pane;
	}

	protected TraceChart getChart() {
		return chart;
	}

	protected TraceChart[] getCharts() {
		return new TraceChart[]{chart};
	}

	protected Color getDataBackgroundColor() {
		return MenuPanel.BG_COLOR;
	}

	public MeasurementMetrics getMeasurementMetrics() {
		return null;
	}

	public TabDelimitable[] createReadingFields() {
		int count = measurement.getAdjChanCount();
		// Two fixed lines plus two per adjacent channel: 2 channels give 6 lines.
		TabDelimitable[] fields = new TabDelimitable[2 + 2 * count];
		int n = 0;
		fields[n++] = new TraceSaveTabDelimitable(Text.Chan_Pwr + "\t" + dbmStrategy.format(measurement.getCenterChanPower())
			+ "\t" + (isCenterPowerPassing() ? "Pass" : "Fail"));
		fields[n++] = new TraceSaveTabDelimitable(Text.Freq_Err + "\t" + frequencyStrategy.format(measurement.getFrequencyError())
			+ "\t" + (isFrequencyErrorPassing() ? "Pass" : "Fail"));
		for (int i = 0; i < count; i++) {
			// Lower before upper for each channel: Lower Adjacent 1, Upper Adjacent 1, Lower
			// Adjacent 2 and so on.
			for (int u = 0; u < 2; u++) {
				boolean upper = u == 1;
				fields[n++] = new TraceSaveTabDelimitable((upper ? "Upper " : "Lower ") + "Adjacent " + (i + 1) + "\t"
					+ dbStrategy.format(getAdjacentPower(i, upper)) + "c\t" + (isAdjacentPassing(i, upper) ? "Pass" : "Fail"));
			}
		}
		return fields;
	}

	public NumberFieldStrategy getYAxisNormalStrategy() {
		return dbmStrategy;
	}

	public NumberFieldStrategy getYAxisDeltaStrategy() {
		return dbStrategy;
	}

	public NumberFieldStrategy getXAxisStrategy() {
		return frequencyStrategy;
	}
}
