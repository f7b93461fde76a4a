package britevan.gui;

import britevan.measurement.Measurement;

/**
 * One element of an integer array reading, divided by a divisor and shown with a fixed number of
 * decimal places: a level of -45123 with divisor 1000 and 1 place is "-45.1".
 */
public class IntegerArrayReadingField extends ReadingField {

	private final Measurement measurement;

	private final int arrayIndex;

	private final float divisor;

	private final int decimalPlaces;

	public IntegerArrayReadingField(Measurement measurement, String name, String units,
			int readingIndex, int arrayIndex, float divisor, int decimalPlaces) {
		super(name, units, readingIndex);
		this.measurement = measurement;
		this.arrayIndex = arrayIndex;
		this.divisor = divisor;
		this.decimalPlaces = decimalPlaces;
	}

	public String getValue() {
		// Read on every call, so the field follows the latest values of this measurement.
		int raw = measurement.getIntegerArrayReadingValue(getReadingIndex(), arrayIndex);
		// The cast to double keeps the fraction. Otherwise integer division would drop it.
		return formatValue(raw / (double) divisor, decimalPlaces);
	}
}
