package britevan.gui.insertionloss;

import britevan.gui.DynamicLabel;
import britevan.measurement.Measurement;
import britevan.measurement.ReturnLossMeasurement;
import britevan.util.UIHelper;

import java.awt.Color;
import java.awt.Font;

class ReturnLossMetrics$2 extends DynamicLabel {
	private final ReturnLossMetrics this$0;

	ReturnLossMetrics$2(
		ReturnLossMetrics metrics,
		int value,
		Color color,
		Font font) {
		super(value, color, font);
		this$0 = metrics;
	}

	protected String formatValue(Measurement measurement) {
		// The integer reading is shown with one fixed decimal and a " dB" suffix, e.g. "12.3 dB",
		// for the minimum point loss.
		return new StringBuffer().append(UIHelper.formatFixed(
		 ((ReturnLossMeasurement)measurement).getIntegerReadingValue( ReturnLossMeasurement.MINIMUM_PT_LOSS),1)).append( " " + "dB").toString();
	}
}
