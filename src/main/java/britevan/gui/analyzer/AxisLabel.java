package britevan.gui.analyzer;

/**
 * Number formats of the chart axes: the decimals shown for absolute x values, and per y axis the
 * decimals of the reference level and of the scale per division.
 */
public class AxisLabel
{
	/** Decimals of absolute x axis values in MHz. */
	public static final int XAXIS_ABS_DECIMALS = 3;

	/** The y axis of the fading (channel scanner) display: levels in dBm, steps in dB. */
	public static final AxisStrategy YAXIS_FADING_STRATEGY = new AxisStrategy(1, 1);

	/**
	 * The decimals a y axis shows.
	 */
	public static class AxisStrategy
	{
		private final int decimalPlaces;
		private final int decimalPlacesAtRefLevel;

		/**
		 * decimalPlaces is for the scale per division and decimalPlacesAtRefLevel for the
		 * reference level; YAXIS_FADING_STRATEGY gives one decimal to each.
		 */
		public AxisStrategy(int decimalPlaces, int decimalPlacesAtRefLevel)
		{
			this.decimalPlaces = decimalPlaces;
			this.decimalPlacesAtRefLevel = decimalPlacesAtRefLevel;
		}

		/** Decimals of the scale per division. */
		public int getDecimalPlaces()
		{
			return decimalPlaces;
		}

		/** Decimals of the reference level. */
		public int getDecimalPlacesAtRefLevel()
		{
			return decimalPlacesAtRefLevel;
		}
	}
}
