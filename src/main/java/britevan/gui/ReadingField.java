package britevan.gui;

import java.math.BigDecimal;

/**
 * One named reading of a measurement with its units, as shown in a metrics panel and saved as a
 * "name, value, units" line. Subclasses work out the value text.
 */
public abstract class ReadingField implements TabDelimitable {

	private final String name;

	private final String units;

	private final int readingIndex;

	public ReadingField(String name, String units, int readingIndex) {
		this.name = name;
		this.units = units;
		this.readingIndex = readingIndex;
	}

	public abstract String getValue();

	public String getName() {
		return name;
	}

	/**
	 * The units, "" when the field was made without any.
	 */
	public String getUnits() {
		return units == null ? "" : units;
	}

	public int getReadingIndex() {
		return readingIndex;
	}

	/**
	 * The value rounded half up to exactly decimalPlaces places: 850.0 with 3 places is
	 * "850.000".
	 */
	protected String formatValue(double value, int decimalPlaces) {
		// BigDecimal.valueOf works from the double's shortest decimal text, so 2.675 with 2 places
		// gives "2.68", and 1.25 with 1 place gives "1.3". toPlainString never uses exponent
		// notation such as "1E+3".
		return BigDecimal.valueOf(value).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public String toTabDelimitedString() {
		// Empty units still leave the trailing tab, so every line has three columns.
		return getName() + '\t' + getValue() + '\t' + getUnits();
	}
}
