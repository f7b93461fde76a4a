package britevan.gui.insertionloss;

import britevan.gui.DynamicLabel;
import britevan.measurement.Measurement;
import britevan.measurement.ReturnLossMeasurement;

import java.awt.Color;
import java.awt.Font;

class ReturnLossMetrics$1 extends DynamicLabel {
	private final ReturnLossMetrics this$0;

	ReturnLossMetrics$1(
		ReturnLossMetrics metrics,
		int value,
		Color color,
		Font font) {
		super(value, color, font);
		this$0 = metrics;
	}

	protected String formatValue(Measurement measurement) {
		// The cast assumes this label is only ever fed ReturnLossMeasurement objects; any other
		// type throws ClassCastException.
		ReturnLossMeasurement returnLossMeasurement = (ReturnLossMeasurement)measurement;
		// The reading is widened to long before multiplying by 1000, so a large int value cannot
		// overflow; e.g. 2400000 becomes 2400000000 for the frequency strategy.
		return ReturnLossMetrics.frequencyStrategy.format( ((long)returnLossMeasurement.getIntegerReadingValue( ReturnLossMeasurement.MINIMUM_PT_FREQ))*1000);
	}
}
