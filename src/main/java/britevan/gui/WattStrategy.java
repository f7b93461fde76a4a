package britevan.gui;

import britevan.util.UIHelper;

/**
 * Formats a power in thousandths of a unit whose engineering power of ten is given: with power -3
 * the unit is mW, and 1500 with one decimal place is "1.5 mW".
 */
public class WattStrategy extends NumberFieldStrategy {

	private final int decimalPlaces;

	public WattStrategy(int decimalPlaces, int power) {
		super(prefix(power) + "W");
		this.decimalPlaces = decimalPlaces;
	}

	private static String prefix(int power) {
		switch (power) {
		case -15:
			return "f";
		case -12:
			return "p";
		case -9:
			return "n";
		case -6:
			return "u";
		case -3:
			return "m";
		case 3:
			return "k";
		case 6:
			return "M";
		default:
			// Any other power, 0 included, gets no prefix and shows plain W.
			return "";
		}
	}

	public String[] formatWithUnits(long value, String[] result) {
		// Formatting works on an int, so the long is narrowed first.
		result[0] = UIHelper.formatFixed((int) value, decimalPlaces);
		result[1] = getUnitString();
		return result;
	}
}
