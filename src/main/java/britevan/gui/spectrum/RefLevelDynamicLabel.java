/*
 * Shows the Text.Ref caption and the reference level, formatted in dBm to one decimal. The value
 * comes from the global spectrum settings, not from the measurement passed in.
 */
package britevan.gui.spectrum;

import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.measurement.Measurement;
import britevan.measurement.SpectrumMeasurementSettings;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Font;

/**
 * The reference level setting, in dBm (held in thousandths of a dB).
 */
class RefLevelDynamicLabel extends DynamicLabel {
	RefLevelDynamicLabel(int alignment, Color color, Font font) {
		super(alignment, color, font);
	}

	protected String formatValue(Measurement measurement) {
		return Text.Ref + " " + new DecibelStrategy(1, true).format(
			SpectrumMeasurementSettings.instance().getRefLevel().longValue());
	}
}
