package britevan.gui.spectrum;

import britevan.gui.DynamicLabel;
import britevan.measurement.Measurement;
import britevan.measurement.SpectrumMeasurement;
import britevan.util.UIHelper;

import java.awt.Color;
import java.awt.Font;

/**
 * The sweep time of the sweep shown, from its span and resolution bandwidth by the swept
 * analyzer rule: time = 2.5 * span / RBW squared, shown in milliseconds.
 */
class SweepTimeDynamicLabel extends DynamicLabel {
	SweepTimeDynamicLabel(int alignment, Color color, Font font) {
		super(alignment, color, font);
	}

	/**
	 * @return sweep time in microseconds for a span and a resolution bandwidth in Hz
	 */
	static long getSweepTimeMicros(long span, long rbw) {
		// The divisor is taken in double, so RBW squared cannot overflow a long. E.g. span 10 MHz,
		// RBW 100 kHz: 2.5e6 * 1e7 / 1e10 = 2500 us.
		return Math.round(2.5e6 * span / ((double)rbw * rbw));
	}

	protected String formatValue(Measurement measurement) {
		SpectrumMeasurement m = (SpectrumMeasurement)measurement;
		// Guards the division: with no positive RBW the label is left empty.
		if (m.getResBandWidth() <= 0) {
			return "";
		}
		long micros = getSweepTimeMicros(m.getStopFrequency() - m.getStartFrequency(),
			m.getResBandWidth());
		// from a second on in seconds, so the microseconds never overflow an int
		if (micros >= 1000000) {
			return "Swp " + UIHelper.formatFixed((int)(micros / 1000), 3) + " s";
		}
		return "Swp " + UIHelper.formatFixed((int)micros, 3) + " ms";
	}
}
