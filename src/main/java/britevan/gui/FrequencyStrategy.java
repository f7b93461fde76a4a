package britevan.gui;

/**
 * Formats frequencies in the largest unit (Hz, kHz, MHz, GHz) that keeps the number at or above
 * one, without trailing zeros: 1850000000 Hz is "1.85" "GHz". With a maximum number of decimal
 * places the number is rounded to that many places first. The millihertz strategy takes values in
 * mHz.
 */
public class FrequencyStrategy extends NumberFieldStrategy {

	private static final String[] UNITS = { "Hz", "kHz", "MHz", "GHz" };

	/** Decimal places shown at most; -1 shows every digit down to the input resolution. */
	private int maxDecimalPlaces = -1;

	/** Power of ten of the input unit relative to Hz: 0 for Hz, -3 for mHz. */
	private int inputPower = 0;

	public FrequencyStrategy() {
		super("Hz");
	}

	public static FrequencyStrategy createMillihertzFrequencyStrategy() {
		FrequencyStrategy s = new FrequencyStrategy();
		s.inputPower = -3;
		return s;
	}

	public static FrequencyStrategy createWithMaxDecimalPlaces(int maxDecimalPlaces) {
		FrequencyStrategy s = new FrequencyStrategy();
		s.maxDecimalPlaces = maxDecimalPlaces;
		return s;
	}

	public String[] formatWithUnits(long value, String[] result) {
		long abs = Math.abs(value);
		// Choose the unit from the size of the value in Hz.
		int unit = 0;
		// Unit choice works in Hz, so millihertz input is cut down to whole Hz first. For example,
		// 1500000 mHz becomes 1500 Hz and then 1 kHz.
		long hz = inputPower < 0 ? abs / pow10(-inputPower) : abs;
		while (unit < UNITS.length - 1 && hz >= 1000) {
			hz /= 1000;
			unit++;
		}
		// For example, GHz from Hz input gives 9, and Hz from mHz input gives 3.
		int scale = unit * 3 - inputPower;		// digits after the point at full resolution
		// A limit of -1, or one above the full resolution, shows every digit. The places never
		// exceed the scale, so the exponent below is never negative.
		int places = maxDecimalPlaces < 0 || maxDecimalPlaces > scale ? scale : maxDecimalPlaces;
		long divisor = pow10(scale - places);
		// Rounds half up on the magnitude. For example, 1850000000 Hz in GHz to two places gives a
		// divisor of 10^7 and a rounded value of 185, shown as "1.85".
		long rounded = (abs + divisor / 2) / divisor;
		if (rounded >= 1000 * pow10(places) && unit < UNITS.length - 1) {
			// rounding reached the next unit: 999999 Hz to two places is 1 MHz, not 1000 kHz
			unit++;
			// Exactly one of the next unit, with the sign kept, so the call formats as "1" or "-1"
			// of that unit.
			return formatWithUnits(value < 0 ? -pow10(unit * 3 - inputPower) : pow10(unit * 3 - inputPower), result);
		}
		StringBuffer buf = new StringBuffer(16);
		// A value that rounds to zero is shown without a minus sign.
		if (value < 0 && rounded != 0) {
			buf.append('-');
		}
		long whole = rounded / pow10(places);
		buf.append(whole);
		// Adding 10^places keeps the leading zeros. For example, 5 at two places gives "105", then
		// "05". At zero places the fraction is "".
		String fraction = Long.toString(rounded % pow10(places) + pow10(places)).substring(1);
		int end = fraction.length();
		while (end > 0 && fraction.charAt(end - 1) == '0') {
			end--;
		}
		if (end > 0) {
			buf.append('.').append(fraction.substring(0, end));
		}
		result[0] = buf.toString();
		result[1] = UNITS[unit];
		return result;
	}

	public String getUnitString() {
		return "Hz";
	}

	/**
	 * Returns 1 for n <= 0. Only n <= 18 fits in a long.
	 */
	private static long pow10(int n) {
		long p = 1;
		for (int i = 0; i < n; i++) {
			p *= 10;
		}
		return p;
	}
}
