package britevan.gui;

/**
 * A fixed point strategy whose unit is a suffix that changes with the value shown, for example
 * the channel letter of an identified signal. The suffix starts empty.
 */
public class SuffixedFixedPointNumberFieldStrategy extends FixedPointNumberFieldStrategy {

	public SuffixedFixedPointNumberFieldStrategy(int decimalPlaces) {
		super(decimalPlaces, "");
	}

	public void setSuffix(String suffix) {
		// A null suffix is turned into an empty one, so null never reaches the unit string.
		setUnitString(suffix == null ? "" : suffix);
	}
}
