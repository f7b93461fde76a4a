package britevan.gui.spectrum;

import britevan.gui.DynamicLabel;
import britevan.gui.FrequencyStrategy;
import britevan.measurement.Measurement;
import britevan.measurement.SpectrumMeasurement;

import java.awt.Color;
import java.awt.Font;

/**
 * The stop frequency of the sweep shown, to at most three decimals so it fits over the chart.
 */
class StopFrequencyDynamicLabel extends DynamicLabel {
	StopFrequencyDynamicLabel(int alignment, Color color, Font font) {
		super(alignment, color, font);
	}

	/**
	 * Same cast as the start label, so only a SpectrumMeasurement is accepted.
	 */
	protected String formatValue(Measurement measurement) {
		return FrequencyStrategy.createWithMaxDecimalPlaces(3).format(
			((SpectrumMeasurement)measurement).getStopFrequency());
	}
}
