package britevan.gui;

/**
 * Shows one value through two strategies side by side, for example a return loss and its SWR:
 * "-10.0 dB, 1.92".
 */
public class MultiplexingNumberStrategy extends NumberFieldStrategy {

	private final NumberFieldStrategy first;

	private final NumberFieldStrategy second;

	private final String separator;

	public MultiplexingNumberStrategy(NumberFieldStrategy first, NumberFieldStrategy second, String separator) {
		this.first = first;
		this.second = second;
		this.separator = separator;
	}

	public String format(long value) {
		return first.format(value) + separator + second.format(value);
	}

	/**
	 * The joined text goes whole into result[0], since each strategy already adds its own units.
	 * The unit cell stays empty.
	 */
	public String[] formatWithUnits(long value, String[] result) {
		result[0] = format(value);
		result[1] = "";
		return result;
	}
}
