package britevan.gui;

/**
 * Formats a long value for display. The base strategy prints the plain integer followed by its
 * unit string, if any; subclasses scale the value and pick the units. formatWithUnits gives the
 * number and the unit apart, so a screen can draw them in separate cells.
 */
public class NumberFieldStrategy {

	private String units;

	public NumberFieldStrategy() {
		this("");
	}

	public NumberFieldStrategy(String units) {
		this.units = units;
	}

	/**
	 * The number and its unit joined by one space; the unit is left off when it is empty.
	 */
	public String format(long value) {
		String[] result = formatWithUnits(value, new String[2]);
		// A subclass may leave result[1] null. That is treated like an empty unit.
		if (result[1] == null || result[1].length() == 0) {
			return result[0];
		}
		return result[0] + " " + result[1];
	}

	/**
	 * Puts the number into result[0] and the unit into result[1] and returns result. A subclass
	 * that only overrides format (LabelOnlyStrategy, the watts strategies of DbmUnitsFactory)
	 * gets its whole text in result[0].
	 */
	public String[] formatWithUnits(long value, String[] result) {
		// Without this check, a subclass that overrides only format would get the plain integer
		// here instead of its own text. Such a subclass must not fall back to this class's format,
		// or format and formatWithUnits would call each other without end.
		if (overridesFormat()) {
			result[0] = format(value);
			result[1] = "";
			return result;
		}
		result[0] = Long.toString(value);
		result[1] = getUnitString();
		return result;
	}

	private boolean overridesFormat() {
		try {
			// getMethod finds the public format(long) nearest in the class chain. Any declaring
			// class other than this one means a subclass redefines it. This is looked up on every
			// call.
			return getClass().getMethod("format", new Class[] {Long.TYPE}).getDeclaringClass() != NumberFieldStrategy.class;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	public String getUnitString() {
		return units;
	}

	protected void setUnitString(String units) {
		this.units = units;
	}
}
