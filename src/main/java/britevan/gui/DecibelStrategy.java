package britevan.gui;

import britevan.util.UIHelper;

/**
 * Decibel values held in thousandths of a dB, with a fixed number of decimal places. Absolute
 * levels (dbm true) are in dBm, the others in dB: -30000 with one place is "-30.0 dBm".
 */
public class DecibelStrategy extends NumberFieldStrategy {

	private final int decimalPlaces;

	public DecibelStrategy(int decimalPlaces) {
		this(decimalPlaces, false);
	}

	public DecibelStrategy(int decimalPlaces, boolean dbm) {
		// The unit is fixed at construction.
		super(dbm ? "dBm" : "dB");
		this.decimalPlaces = decimalPlaces;
	}

	public String[] formatWithUnits(long value, String[] result) {
		// The value is formatted as thousandths, as the class holds them: -30000 with one place
		// gives "-30.0".
		result[0] = UIHelper.formatFixed((int) value, decimalPlaces);
		result[1] = getUnitString();
		return result;
	}
}
