package britevan.gui.insertionloss;

import britevan.gui.DynamicLabel;
import britevan.measurement.Measurement;
import britevan.measurement.ReturnLossMeasurement;
import britevan.util.UIHelper;

import java.awt.Color;
import java.awt.Font;

class ReturnLossMetrics$6 extends DynamicLabel {
	private final ReturnLossMetrics this$0;

	ReturnLossMetrics$6(
		ReturnLossMetrics metrics,
		int value,
		Color color,
		Font font) {
		super(value, color, font);
		this$0 = metrics;
	}

	protected String formatValue(Measurement measurement) {
		// The maximum point SWR is shown with two fixed decimals, matching the minimum point SWR
		// label.
		return UIHelper.formatFixed(
			((ReturnLossMeasurement)measurement).getIntegerReadingValue( ReturnLossMeasurement.MAX_PT_SWR),2);
	}
}
