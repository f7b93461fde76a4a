package britevan.gui;

import britevan.util.UIHelper;

/**
 * Formats values held in thousandths (for example 12345 for 12.345) with a fixed number of
 * decimal places. The unit is appended as given, so a unit with a leading space (" %") is set
 * off from the number and one without ("%", "dBc") is not.
 */
public class FixedPointNumberFieldStrategy extends NumberFieldStrategy {

	private final int decimalPlaces;

	public FixedPointNumberFieldStrategy(int decimalPlaces, String units) {
		super(units);
		this.decimalPlaces = decimalPlaces;
	}

	public String[] formatWithUnits(long value, String[] result) {
		// The number and the unit stay apart here, while format joins them with no space. A unit's
		// own leading space gives "12.345 %" with three places.
		result[0] = UIHelper.formatFixed((int) value, decimalPlaces);
		result[1] = getUnitString();
		return result;
	}

	public String format(long value) {
		return UIHelper.formatFixed((int) value, decimalPlaces) + getUnitString();
	}
}
