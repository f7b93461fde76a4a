/*
 * Turns a raw long reading into a formatted value and unit pair, dashing it out when the
 * measurement is invalid or the reading is a sentinel. Label and value colours come from the same
 * validity flags. Subclasses supply getRawValue and may transform it in cookValue. compute must
 * run first, since before it the strings are null and both flags false.
 */
package britevan.gui.metrics;

import britevan.gui.NumberFieldStrategy;
import britevan.gui.TabDelimitable;

import java.awt.Color;

public abstract class ValueSource implements TabDelimitable {

	public static final String NOT_MEASURED = "-----";

	public static final String NO_UNITS = "";

	public static final long NO_VALUE = -333000L;

	public static final Color darkBlue = new Color(0x04, 0x0e, 0x66);

	private boolean recognizeMinus333000;

	private String label = null;

	/**
	 * Shared buffer, index 0 value and index 1 units, overwritten by every compute, dashMetric or
	 * setResultsEmpty.
	 */
	private final String[] result = new String[2];

	private NumberFieldStrategy strategy = null;

	private boolean isMeasurementValid;

	private boolean validValue;

	public ValueSource(String label, NumberFieldStrategy strategy,
			boolean recognizeMinus333000) {
		this.strategy = strategy;
		this.label = label;
		this.recognizeMinus333000 = recognizeMinus333000;
	}

	public void compute(boolean isValid) {
		// The raw value is read even when isValid is false, and both flags are stored before the
		// text is set so the colour getters agree with the dashed or formatted result.
		long rawValue = getRawValue();
		isMeasurementValid = isValid;
		validValue = !isInvalidValue(rawValue);
		if (!isValid || !validValue) {
			dashMetric();
		} else {
			strategy.formatWithUnits(cookValue(rawValue), result);
		}
	}

	private boolean isInvalidValue(long rawValue) {
		// && binds tighter than ||, so -333000 counts as missing only when recognizeMinus333000 is
		// set, while Integer.MAX_VALUE and MIN_VALUE always do; a raw 2147483647 yields "-----"
		// with empty units.
		return recognizeMinus333000 && rawValue == NO_VALUE
				|| rawValue == Integer.MAX_VALUE || rawValue == Integer.MIN_VALUE;
	}

	private void dashMetric() {
		result[0] = NOT_MEASURED;
		result[1] = NO_UNITS;
	}

	protected abstract long getRawValue();

	protected long cookValue(long rawValue) {
		return rawValue;
	}

	protected String getFormattedValue() {
		return result[0];
	}

	protected String getFormattedUnits() {
		return result[1];
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Color getLabelColor() {
		return getColor(darkBlue);
	}

	public Color getValueColor() {
		return getColor(Color.black);
	}

	public Color getInvalidColor() {
		return Color.gray;
	}

	private Color getColor(Color color) {
		return !isMeasurementValid() || !isValueValid() ? getInvalidColor()
				: color;
	}

	protected final void setResultsEmpty() {
		result[0] = "";
		result[1] = "";
	}

	public boolean isMeasurementValid() {
		return isMeasurementValid;
	}

	public boolean isValueValid() {
		return validValue;
	}
	
	public String toTabDelimitedString() {
		StringBuffer buff = new StringBuffer(64);
		buff.append(getLabel()).append('\t');
		buff.append(getFormattedValue()).append('\t');
		buff.append(getFormattedUnits());
		return buff.toString();
	}

}
