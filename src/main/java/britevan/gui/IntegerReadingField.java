package britevan.gui;

import britevan.gui.analyzer.TraceAnalyzer;

/**
 * An integer reading of the analyzer's present measurement, divided by a divisor and shown with
 * a fixed number of decimal places: 1500 with divisor 1000 and 3 places is "1.500".
 */
public class IntegerReadingField extends ReadingField {

	private final TraceAnalyzer analyzer;

	private final double divisor;

	private final int decimalPlaces;

	public IntegerReadingField(TraceAnalyzer analyzer, String name, String units, int readingIndex,
			double divisor, int decimalPlaces) {
		super(name, units, readingIndex);
		this.analyzer = analyzer;
		this.divisor = divisor;
		this.decimalPlaces = decimalPlaces;
	}

	public String getValue() {
		// Uses whatever measurement the analyzer holds at each call, so a replaced measurement is
		// picked up.
		int raw = analyzer.getMeasurement().getIntegerReadingValue(getReadingIndex());
		// The divisor is a double, so the fraction is kept.
		return formatValue(raw / divisor, decimalPlaces);
	}
}
