package britevan.gui.spectrum;

import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.measurement.Measurement;
import britevan.measurement.SpectrumMeasurementSettings;

import java.awt.Color;
import java.awt.Font;

/**
 * The scale per division setting, in dB (held in thousandths of a dB).
 */
class ScaleDivDynamicLabel extends DynamicLabel {
	ScaleDivDynamicLabel(int alignment, Color color, Font font) {
		super(alignment, color, font);
	}

	/**
	 * The trailing "/" marks the value as per division; the measurement argument is unused.
	 */
	protected String formatValue(Measurement measurement) {
		return new DecibelStrategy(1, false).format(
			SpectrumMeasurementSettings.instance().getScaleDiv().longValue()) + "/";
	}
}
