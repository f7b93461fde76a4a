package britevan.gui.insertionloss;

import britevan.gui.DynamicLabel;
import britevan.measurement.Measurement;
import britevan.measurement.ReturnLossMeasurement;
import britevan.util.UIHelper;

import java.awt.Color;
import java.awt.Font;

class ReturnLossMetrics$3 extends DynamicLabel {
	private final ReturnLossMetrics this$0;

	ReturnLossMetrics$3(
		ReturnLossMetrics metrics,
		int value,
		Color color,
		Font font) {
		super(value, color, font);
		this$0 = metrics;
	}

	protected String formatValue(Measurement measurement) {
		// The minimum point SWR is shown with two fixed decimals and no unit suffix.
		return UIHelper.formatFixed(
			((ReturnLossMeasurement)measurement).getIntegerReadingValue( ReturnLossMeasurement.MINIMUM_PT_SWR),2);
	}
}
