package britevan.gui.cdma;

import britevan.gui.DecibelStrategy;
import britevan.gui.FixedPointNumberFieldStrategy;
import britevan.gui.FrequencyStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.metrics.BasicMeasurementMetrics;
import britevan.gui.metrics.ValueSource;
import britevan.measurement.cdma.CdmaMeasurement;
import britevan.util.Text;

/**
 * Metrics of the CDMA analyzer in three columns. The numbers are reading ids: 0..11 is the
 * sensor block both CDMA measurements share (PN offset, frequency error, channel power, pilot
 * delay, estimated rho, carrier feedthrough, noise floor, pilot power, sync, page and quick page
 * power relative to the pilot, threshold), followed by the center frequency actuator.
 */
class CdmaMetricsTable extends BasicMeasurementMetrics {
	/**
	 * Reading ids index the measurement's readings, so these values must match its reading order.
	 */
	static final int PN_OFFSET = 0;
	static final int FREQ_ERROR = 1;
	static final int CHANNEL_POWER = 2;
	static final int PILOT_DELAY = 3;
	static final int ESTIMATED_RHO = 4;
	static final int CARRIER_FEED_THROUGH = 5;
	static final int NOISE_FLOOR = 6;
	static final int PILOT_POWER = 7;
	static final int DIFF_SYNC_POWER = 8;
	static final int DIFF_PAGE_POWER = 9;
	static final int DIFF_QUICK_PAGE_POWER = 10;
	static final int CDP_TRACE_THRESHOLD = 11;

	/**
	 * Metrics are shown for a result worth showing (over air: its strongest pilot is above
	 * -21 dB); the others are dashed, except those that ignore the flag.
	 */
	protected boolean isMeasurementValid() {
		return ((CdmaMeasurement) getMeasurement()).isValidForMetricDisplay();
	}

	/** The center frequency actuator follows the sensor block in the analyzer measurement. */
	protected int getCenterFrequencyReadingId() {
		return CdmaMeasurement.CENTER_FREQ;
	}

	/**
	 * The first column, shared with the over-air table.
	 */
	protected ValueSource[] createFrequencyColumn() {
		// The center frequency ignores the valid flag, so it stays visible when the result is not
		// worth showing. Its id comes from getCenterFrequencyReadingId, which lets the over-air
		// table reuse this column.
		return new ValueSource[] {
			new ReadingValueSource(Text.Freq, new FrequencyStrategy(), true, getCenterFrequencyReadingId()).
				setIgnoreValidFlag(true),
			new ReadingValueSource(Text.Freq_Error, FrequencyStrategy.createWithMaxDecimalPlaces(3), true, FREQ_ERROR),
			new ReadingValueSource(Text.PN_Offset, new NumberFieldStrategy(), true, PN_OFFSET),
			new ReadingValueSource(Text.Noise_Floor, new DecibelStrategy(1), true, NOISE_FLOOR),
			new ReadingValueSource(Text.Threshold, new DecibelStrategy(1), true, CDP_TRACE_THRESHOLD)
		};
	}

	protected ValueSource[][] createValueSources() {
		// A single strategy instance serves several readings in the same table.
		DecibelStrategy decibelStrategy = new DecibelStrategy(1);
		DecibelStrategy relativeDecibelStrategy = new DecibelStrategy(1, true);
		// Three columns: frequency, signal quality and power, then powers relative to the pilot.
		// Channel power ignores the valid flag, as the center frequency does.
		return new ValueSource[][] {
			createFrequencyColumn(),
			{
				new ReadingValueSource(Text.Est_Rho, new FixedPointNumberFieldStrategy(3, ""), true, ESTIMATED_RHO),
				new ReadingValueSource(Text.Carr_Feedthru, new FixedPointNumberFieldStrategy(1, "dBc"), true,
					CARRIER_FEED_THROUGH),
				new ReadingValueSource(Text.Chan_Pwr, relativeDecibelStrategy, true, CHANNEL_POWER).
					setIgnoreValidFlag(true),
				new ReadingValueSource(Text.Pilot_Pwr, relativeDecibelStrategy, true, PILOT_POWER),
				new ReadingValueSource(Text.Delay, new FixedPointNumberFieldStrategy(1, " us"), true, PILOT_DELAY)
			},
			{
				new ReadingValueSource(Text.DeltaSymbol_Page_Pwr, decibelStrategy, true, DIFF_PAGE_POWER),
				new ReadingValueSource(Text.DeltaSymbol_Sync_Pwr, decibelStrategy, true, DIFF_SYNC_POWER),
				new ReadingValueSource(Text.DeltaSymbol_QPCH_Pk_Pwr, decibelStrategy, true,
					DIFF_QUICK_PAGE_POWER)
			}
		};
	}
}
