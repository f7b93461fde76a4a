/*
 * Adapts the code domain analyzer to over-air measurements by overriding its construction hooks:
 * over-air metrics, its own actuator id base and average count id, and an east panel.
 * createEastPanel runs inside the superclass constructor. It builds a table of captions and value
 * labels above a top N chart and stores that chart, so getTopNChart can add it to the superclass's
 * chart list. On each update the two value labels recolour themselves, using the pass colour when
 * the measurement reports the value within its limit and the fail colour otherwise. Both colours
 * and the font come from the topn resources.
 */
package britevan.gui.umts;

import britevan.gui.BorderWrapper;
import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.gui.ELabel;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.metrics.BasicMeasurementMetrics;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.tablelayout.TableLayoutConstraints;
import britevan.measurement.CommonUMTSMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.umts.UMTSOverAirMeasurement;
import britevan.util.Resources;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPanel;

/**
 * Over-air W-CDMA analyzer: the code domain analyzer with the over-air metrics and, right of the
 * chart, the pilot dominance and multipath power (coloured pass or fail against their limits)
 * above the top N pilots chart.
 */
class UMTSOverAirAnalyzer extends UMTSAnalyzer {
	/**
	 * Whole-dB strategy, used only for the unit text of the two unit labels.
	 */
	private static final DecibelStrategy dbStrategy0 = new DecibelStrategy(0, false);

	/** Assigned in createEastPanel during the superclass constructor, so it has no initializer. */
	private UMTSTopNChart topNChart;

	UMTSOverAirAnalyzer(CommonUMTSMeasurementSettings settings) {
		super(settings);
	}

	protected BasicMeasurementMetrics createMetrics() {
		return new UMTSOverAirMetrics();
	}

	/**
	 * Moves every reading id the base analyzer derives from the base, including the average
	 * label's +8 and +9.
	 */
	protected int getActuatorIDBase() {
		return UMTSOverAirMeasurement.ACTUATOR_ID_BASE;
	}

	protected int getAverageCountId() {
		return UMTSOverAirMeasurement.AVERAGE_COUNT;
	}

	/**
	 * The superclass constructor reads this right after createEastPanel, so topNChart is already
	 * set.
	 */
	protected TraceChart getTopNChart() {
		return topNChart;
	}

	/**
	 * Title, dominance value and unit, multipath value and unit, then the chart filling the rest.
	 */
	protected Component createEastPanel() {
		Resources res = Resources.getResources("britevan.gui.topn");
		Color labelColor = res.getColor("label.color");
		Font labelFont = res.getFont("label.font");
		Font valueFont = res.getFont("value.font");

		topNChart = new UMTSTopNChart();
		// A fixed vertical range of 0 to -30000, which does not follow the scale setting.
		topNChart.setVerticalRange(0, -30000);
		// room for the six 16 pixel bars of the top pilots, a bar width each side and small gaps
		topNChart.setPreferredSize(new Dimension(8 * 16 + 5 * 4, 0));

		// Columns: a value column that fills the width and a 16-pixel unit column. Rows: a 5-pixel
		// gap; the Pilot and Dominance captions and their value; a gap; the Multipath and Power
		// captions and their value; a gap; then the chart filling the rest.
		JPanel panel = new JPanel(new TableLayout(new float[][]{
			{-1, 16},
			{5, -2, -2, -2, 5, -2, -2, -2, 5, -1}}));
		// A null background makes the panel take its parent's background.
		panel.setBackground(null);
		panel.add(new ELabel(Text.Pilot, labelColor, labelFont, ELabel.CENTER, ELabel.CENTER),
			TableLayoutConstraints.newSpan(0, 1, 1, 1));
		panel.add(new ELabel(Text.Dominance, labelColor, labelFont, ELabel.CENTER, ELabel.CENTER),
			TableLayoutConstraints.newSpan(0, 2, 1, 2));
		panel.add(addLabel(new PilotDominanceLabel(this, ELabel.RIGHT, labelColor, valueFont, res)),
			TableLayoutConstraints.newCell(0, 3));
		panel.add(addLabel(new DominanceUnitLabel(this, ELabel.LEFT, labelColor, valueFont, dbStrategy0)),
			TableLayoutConstraints.newCell(1, 3));
		panel.add(new ELabel(Text.Multipath, labelColor, labelFont, ELabel.CENTER, ELabel.CENTER),
			TableLayoutConstraints.newSpan(0, 5, 1, 5));
		panel.add(new ELabel(Text.Power, labelColor, labelFont, ELabel.CENTER, ELabel.CENTER),
			TableLayoutConstraints.newSpan(0, 6, 1, 6));
		panel.add(addLabel(new MultipathPowerLabel(this, ELabel.RIGHT, labelColor, valueFont, res)),
			TableLayoutConstraints.newCell(0, 7));
		panel.add(addLabel(new MultipathUnitLabel(this, ELabel.LEFT, labelColor, valueFont, dbStrategy0)),
			TableLayoutConstraints.newCell(1, 7));
		panel.add(topNChart, TableLayoutConstraints.newSpan(0, 9, 1, 9));

		return new BorderWrapper(panel, Resources.getResources("britevan.gui.cdma.topn").getBorderConfig("border"), true);
	}

	private static class PilotDominanceLabel extends DynamicLabel {

		PilotDominanceLabel(UMTSOverAirAnalyzer analyzer, int hAlignment, Color color, Font font, Resources res) {
			super(hAlignment, color, font);
			this.analyzer = analyzer;
			topNRes = res;
		}

		protected String formatValue(Measurement measurement) {
			// Dominance passes when it is above its limit.
			if (((UMTSOverAirMeasurement)measurement).isPilotDominanceAboveLimit()) {
				setAttributes(topNRes.getColor("value.color.pass"), topNRes.getFont("value.font"));
			} else {
				setAttributes(topNRes.getColor("value.color.fail"), topNRes.getFont("value.font"));
			}
			// A dominance of exactly -1 is shown as "< 0" instead of being formatted.
			if (((UMTSOverAirMeasurement)measurement).getPilotDominance()==-1)
				return "< 0";
			// Only element 0 of the formatWithUnits result is shown; the unit label in the next
			// column supplies the unit.
			return (new DecibelStrategy(1, false)).formatWithUnits(((UMTSOverAirMeasurement)measurement).getPilotDominance(), new String[2])[0];
		}

		private final Resources topNRes;
		private final UMTSOverAirAnalyzer analyzer;
	}

	private static class DominanceUnitLabel extends DynamicLabel {

		DominanceUnitLabel(UMTSOverAirAnalyzer analyzer, int hAlignment, Color color, Font font, DecibelStrategy dbStrategy) {
			super(hAlignment, color, font);
			this.analyzer = analyzer;
			this.dbStrategy = dbStrategy;
		}

		protected String formatValue(Measurement measurement)
		{
			// Only the unit, led by a space so it stands apart from the value in the left column;
			// the measurement is not read.
			return " " + dbStrategy.getUnitString();
		}

		private final DecibelStrategy dbStrategy;
		private final UMTSOverAirAnalyzer analyzer;
	}

	private static class MultipathPowerLabel extends DynamicLabel {

		MultipathPowerLabel(UMTSOverAirAnalyzer analyzer, int hAlignment, Color color, Font font, Resources res) {
			super(hAlignment, color, font);
			this.analyzer = analyzer;
			topNRes = res;
		}

		protected String formatValue(Measurement measurement) {
			// Multipath passes when it is below its limit, the opposite sense to dominance.
			if (((UMTSOverAirMeasurement)measurement).isMultipathPowerBelowLimit()) {
				setAttributes(topNRes.getColor("value.color.pass"), topNRes.getFont("value.font"));
			} else {
				setAttributes(topNRes.getColor("value.color.fail"), topNRes.getFont("value.font"));
			}

			// Shown to two decimals, where dominance uses one.
			return (new DecibelStrategy(2, false)).formatWithUnits(((UMTSOverAirMeasurement)measurement).getMultipathPower(), new String[2])[0];
		}

		private final Resources topNRes;
		private final UMTSOverAirAnalyzer analyzer;
	}

	private static class MultipathUnitLabel extends DynamicLabel {

		MultipathUnitLabel(UMTSOverAirAnalyzer analyzer, int hAlignment, Color color, Font font, DecibelStrategy dbStrategy) {
			super(hAlignment, color, font);
			this.analyzer = analyzer;
			this.dbStrategy = dbStrategy;
		}

		protected String formatValue(Measurement measurement)
		{
			return " " + dbStrategy.getUnitString();
		}

		private final DecibelStrategy dbStrategy;
		private final UMTSOverAirAnalyzer analyzer;
	}
}
