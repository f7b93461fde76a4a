package britevan.gui.insertionloss;

import britevan.gui.DynamicLabel;
import britevan.measurement.Measurement;
import britevan.measurement.ReturnLossMeasurement;

import java.awt.Color;
import java.awt.Font;

class ReturnLossMetrics$4 extends DynamicLabel {
	private final ReturnLossMetrics this$0;

	ReturnLossMetrics$4(
		ReturnLossMetrics metrics,
		int value,
		Color color,
		Font font) {
		super(value, color, font);
		this$0 = metrics;
	}

	protected String formatValue(Measurement measurement) {
		// The cast assumes only ReturnLossMeasurement objects reach this label.
		ReturnLossMeasurement returnLossMeasurement = (ReturnLossMeasurement)measurement;
		// Widened to long before the multiply by 1000 so large readings do not overflow int; same
		// scaling as the minimum point frequency label.
		return ReturnLossMetrics.frequencyStrategy.format( ((long)returnLossMeasurement.getIntegerReadingValue( ReturnLossMeasurement.MAX_PT_FREQ))*1000);
	}
}
