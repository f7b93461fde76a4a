package britevan.gui.insertionloss;

import britevan.gui.DynamicLabel;
import britevan.measurement.Measurement;
import britevan.measurement.ReturnLossMeasurement;
import britevan.util.UIHelper;

import java.awt.Color;
import java.awt.Font;

class ReturnLossMetrics$5 extends DynamicLabel {
	private final ReturnLossMetrics this$0;

	ReturnLossMetrics$5(
		ReturnLossMetrics metrics,
		int value,
		Color color,
		Font font) {
		super(value, color, font);
		this$0 = metrics;
	}

	protected String formatValue(Measurement measurement) {
		// The maximum point loss is shown with one fixed decimal plus " dB", matching the minimum
		// point loss label.
		return new StringBuffer().append(UIHelper.formatFixed(
		 ((ReturnLossMeasurement)measurement).getIntegerReadingValue( ReturnLossMeasurement.MAX_PT_LOSS),1)).append( " " + "dB").toString();
	}
}
