package britevan.gui.spectrum;

import britevan.gui.DynamicLabel;
import britevan.gui.FrequencyStrategy;
import britevan.measurement.Measurement;
import britevan.measurement.SpectrumMeasurement;

import java.awt.Color;
import java.awt.Font;

/**
 * The stop frequency of the sweep shown.
 */
class StopFrequencyDynamicLabel extends DynamicLabel {
	StopFrequencyDynamicLabel(int alignment, Color color, Font font) {
		super(alignment, color, font);
	}

	protected String formatValue(Measurement measurement) {
		return new FrequencyStrategy().format(
			((SpectrumMeasurement)measurement).getStopFrequency());
	}
}
