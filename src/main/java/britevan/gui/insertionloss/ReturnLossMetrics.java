/*
 * Builds a two-row table of the best and worst points of a return loss sweep. Six dynamic labels
 * read their values from the measurement's integer readings, each picked by a constant of
 * ReturnLossMeasurement. They are kept in one list so that setMeasurement can refresh them all in
 * a single call. The two row titles are fixed labels outside that list. Every dynamic label casts
 * the measurement, so only a ReturnLossMeasurement may be passed in.
 */
package britevan.gui.insertionloss;

import britevan.gui.DynamicLabel;
import britevan.gui.ELabel;
import britevan.gui.FrequencyStrategy;
import britevan.gui.TabDelimitable;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.tablelayout.TableLayout;
import britevan.measurement.Measurement;
import britevan.measurement.ReturnLossMeasurement;
import britevan.util.Text;
import britevan.util.UIHelper;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

/**
 * Best (minimum point) and worst (maximum point) frequency, return loss and SWR of a return loss
 * sweep, one row each.
 */
class ReturnLossMetrics extends MeasurementMetrics {
	/**
	 * Shared by the two frequency labels; the readings are in kHz and are scaled to Hz first.
	 */
	static final FrequencyStrategy frequencyStrategy = FrequencyStrategy.createWithMaxDecimalPlaces(3);

	/**
	 * Holds only the dynamic labels, in the order added: frequency, loss and SWR of the best row,
	 * then the same three for the worst row.
	 */
	private final Vector labels = new Vector();

	ReturnLossMetrics() {
		// Columns: row title, frequency, return loss, SWR; rows: best, worst.
		setLayout(new TableLayout(new float[][]{{0.16f, 0.32f, 0.28f, 0.24f}, {25, 25}}));

		// Constraints give the column first, then the row. This title is a plain label that is not
		// updated for each measurement.
		add(new ELabel(Text.Best, labelColor, labelFont, ELabel.LEFT, ELabel.CENTER), "0, 0, f, c");
		add(addLabel(new MinimumPointFrequencyLabel(this, ELabel.LEFT, valueColor, valueFont)), "1, 0, f, c");
		add(addLabel(new MinimumPointLossLabel(this, ELabel.LEFT, valueColor, valueFont)), "2, 0, f, c");
		add(addLabel(new MinimumPointSwrLabel(this, ELabel.LEFT, valueColor, valueFont)), "3, 0, f, c");

		add(new ELabel(Text.Worst, labelColor, labelFont, ELabel.LEFT, ELabel.CENTER), "0, 1, f, c");
		add(addLabel(new MaximumPointFrequencyLabel(this, ELabel.LEFT, valueColor, valueFont)), "1, 1, f, c");
		add(addLabel(new MaximumPointLossLabel(this, ELabel.LEFT, valueColor, valueFont)), "2, 1, f, c");
		add(addLabel(new MaximumPointSwrLabel(this, ELabel.LEFT, valueColor, valueFont)), "3, 1, f, c");
	}

	/**
	 * Returns its argument so that registering a label can be nested inside add().
	 */
	private DynamicLabel addLabel(DynamicLabel label) {
		labels.addElement(label);
		return label;
	}

	public void setMeasurement(Measurement measurement) {
		// One call updates every label collected by addLabel.
		DynamicLabel.updateLabelsForMeasurement(labels, measurement);
	}

	/**
	 * The analyzer saves these readings itself (createReadingFields), so none are given here.
	 */
	public TabDelimitable[] getTabDelimitables() {
		// Returns a new empty array rather than null, so callers can loop over it without a check.
		return new TabDelimitable[0];
	}

	private static class MinimumPointFrequencyLabel extends DynamicLabel {
		private final ReturnLossMetrics metrics;

		MinimumPointFrequencyLabel(
			ReturnLossMetrics metrics,
			int hAlignment,
			Color color,
			Font font) {
			super(hAlignment, color, font);
			this.metrics = metrics;
		}

		protected String formatValue(Measurement measurement) {
			ReturnLossMeasurement returnLossMeasurement = (ReturnLossMeasurement)measurement;
			// The reading is cast to long before multiplying: 3,000,000 kHz times 1000 is
			// 3,000,000,000, which is beyond the int maximum of 2,147,483,647.
			return ReturnLossMetrics.frequencyStrategy.format( ((long)returnLossMeasurement.getIntegerReadingValue( ReturnLossMeasurement.MINIMUM_PT_FREQ))*1000);
		}
	}

	private static class MinimumPointLossLabel extends DynamicLabel {
		private final ReturnLossMetrics metrics;

		MinimumPointLossLabel(
			ReturnLossMetrics metrics,
			int hAlignment,
			Color color,
			Font font) {
			super(hAlignment, color, font);
			this.metrics = metrics;
		}

		protected String formatValue(Measurement measurement) {
			// Loss text is the integer reading passed through UIHelper.formatFixed with 1,
			// followed by " dB".
			return new StringBuffer().append(UIHelper.formatFixed(
			 ((ReturnLossMeasurement)measurement).getIntegerReadingValue( ReturnLossMeasurement.MINIMUM_PT_LOSS),1)).append( " " + "dB").toString();
		}
	}

	private static class MinimumPointSwrLabel extends DynamicLabel {
		private final ReturnLossMetrics metrics;

		MinimumPointSwrLabel(
			ReturnLossMetrics metrics,
			int hAlignment,
			Color color,
			Font font) {
			super(hAlignment, color, font);
			this.metrics = metrics;
		}

		protected String formatValue(Measurement measurement) {
			// SWR gets no unit suffix and uses 2 as the formatFixed argument, where the loss
			// labels use 1.
			return UIHelper.formatFixed(
				((ReturnLossMeasurement)measurement).getIntegerReadingValue( ReturnLossMeasurement.MINIMUM_PT_SWR),2);
		}
	}

	private static class MaximumPointFrequencyLabel extends DynamicLabel {
		private final ReturnLossMetrics metrics;

		MaximumPointFrequencyLabel(
			ReturnLossMetrics metrics,
			int hAlignment,
			Color color,
			Font font) {
			super(hAlignment, color, font);
			this.metrics = metrics;
		}

		protected String formatValue(Measurement measurement) {
			ReturnLossMeasurement returnLossMeasurement = (ReturnLossMeasurement)measurement;
			// Uses the same kHz-to-Hz scaling as the best row, but reads MAX_PT_FREQ.
			return ReturnLossMetrics.frequencyStrategy.format( ((long)returnLossMeasurement.getIntegerReadingValue( ReturnLossMeasurement.MAX_PT_FREQ))*1000);
		}
	}

	private static class MaximumPointLossLabel extends DynamicLabel {
		private final ReturnLossMetrics metrics;

		MaximumPointLossLabel(
			ReturnLossMetrics metrics,
			int hAlignment,
			Color color,
			Font font) {
			super(hAlignment, color, font);
			this.metrics = metrics;
		}

		protected String formatValue(Measurement measurement) {
			// Same format as the best-row loss, but reads MAX_PT_LOSS.
			return new StringBuffer().append(UIHelper.formatFixed(
			 ((ReturnLossMeasurement)measurement).getIntegerReadingValue( ReturnLossMeasurement.MAX_PT_LOSS),1)).append( " " + "dB").toString();
		}
	}

	private static class MaximumPointSwrLabel extends DynamicLabel {
		private final ReturnLossMetrics metrics;

		MaximumPointSwrLabel(
			ReturnLossMetrics metrics,
			int hAlignment,
			Color color,
			Font font) {
			super(hAlignment, color, font);
			this.metrics = metrics;
		}

		protected String formatValue(Measurement measurement) {
			// Same format as the best-row SWR, but reads MAX_PT_SWR.
			return UIHelper.formatFixed(
				((ReturnLossMeasurement)measurement).getIntegerReadingValue( ReturnLossMeasurement.MAX_PT_SWR),2);
		}
	}
}
