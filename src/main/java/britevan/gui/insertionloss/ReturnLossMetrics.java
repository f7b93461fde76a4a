package britevan.gui.insertionloss;

import britevan.gui.DynamicLabel;
import britevan.gui.ELabel;
import britevan.gui.FrequencyStrategy;
import britevan.gui.TabDelimitable;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.tablelayout.TableLayout;
import britevan.measurement.Measurement;
import britevan.util.Text;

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

	private final Vector labels = new Vector();

	ReturnLossMetrics() {
		// Columns: row title, frequency, return loss, SWR; rows: best, worst.
		setLayout(new TableLayout(new float[][]{{0.16f, 0.32f, 0.28f, 0.24f}, {25, 25}}));

		add(new ELabel(Text.Best, labelColor, labelFont, 3, 2), "0, 0, f, c");
		add(addLabel(new ReturnLossMetrics$1(this, 3, valueColor, valueFont)), "1, 0, f, c");
		add(addLabel(new ReturnLossMetrics$2(this, 3, valueColor, valueFont)), "2, 0, f, c");
		add(addLabel(new ReturnLossMetrics$3(this, 3, valueColor, valueFont)), "3, 0, f, c");

		add(new ELabel(Text.Worst, labelColor, labelFont, 3, 2), "0, 1, f, c");
		add(addLabel(new ReturnLossMetrics$4(this, 3, valueColor, valueFont)), "1, 1, f, c");
		add(addLabel(new ReturnLossMetrics$5(this, 3, valueColor, valueFont)), "2, 1, f, c");
		add(addLabel(new ReturnLossMetrics$6(this, 3, valueColor, valueFont)), "3, 1, f, c");
	}

	private DynamicLabel addLabel(DynamicLabel label) {
		labels.addElement(label);
		return label;
	}

	public void setMeasurement(Measurement measurement) {
		DynamicLabel.updateLabelsForMeasurement(labels, measurement);
	}

	/**
	 * The analyzer saves these readings itself (createReadingFields), so none are given here.
	 */
	public TabDelimitable[] getTabDelimitables() {
		return new TabDelimitable[0];
	}
}
