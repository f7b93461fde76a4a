/*
 * Lays out the over-air CDMA metrics in three columns. The first is the frequency column inherited
 * from CdmaMetricsTable. The second holds rho, channel and pilot power and utilization, and the
 * third holds amplifier capacity and peak utilization.
 */
package britevan.gui.cdma;

import britevan.gui.DecibelStrategy;
import britevan.gui.FixedPointNumberFieldStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.metrics.ValueSource;
import britevan.measurement.cdma.CdmaOverAirMeasurement;
import britevan.util.Text;

/**
 * Metrics of the CDMA over-air analyzer: frequency and levels, utilization and amplifier
 * capacity (current, peak and average).
 */
class CdmaOverAirMetricsTable extends CdmaMetricsTable {

	/**
	 * The inherited frequency column reads the center frequency through this id; its other rows
	 * keep the ids of CdmaMetricsTable.
	 */
	protected int getCenterFrequencyReadingId() {
		return CdmaOverAirMeasurement.CENTER_FREQ;
	}

	/**
	 * All percentages share one strategy with one decimal and a " %" suffix. In these two columns,
	 * channel power alone ignores the valid flag, and every reading id comes from
	 * CdmaOverAirMeasurement.
	 */
	protected ValueSource[][] createValueSources() {
		DecibelStrategy relativeDecibelStrategy = new DecibelStrategy(1, true);
		NumberFieldStrategy percentStrategy = new FixedPointNumberFieldStrategy(1, " %");
		return new ValueSource[][] {
			createFrequencyColumn(),
			{
				new ReadingValueSource(Text.Est_Rho, new FixedPointNumberFieldStrategy(3, ""), true,
					CdmaOverAirMeasurement.ESTIMATED_RHO),
				new ReadingValueSource(Text.Chan_Pwr, relativeDecibelStrategy, true,
					CdmaOverAirMeasurement.CHANNEL_POWER).setIgnoreValidFlag(true),
				new ReadingValueSource(Text.Pilot_Pwr, relativeDecibelStrategy, true,
					CdmaOverAirMeasurement.PILOT_POWER),
				new ReadingValueSource(Text.Utilization, percentStrategy, true,
					CdmaOverAirMeasurement.CURRENT_PERCENT_UTILIZATION),
				new ReadingValueSource(Text.Avg_Util, percentStrategy, true,
					CdmaOverAirMeasurement.AVERAGE_PERCENT_UTILIZATION)
			},
			{
				new ReadingValueSource(Text.Amp_Cap, percentStrategy, true,
					CdmaOverAirMeasurement.CURRENT_PERCENT_AMPLIFIER_CAPACITY),
				new ReadingValueSource(Text.Pk_Amp_Cap, percentStrategy, true,
					CdmaOverAirMeasurement.PEAK_PERCENT_AMPLIFIER_CAPACITY),
				new ReadingValueSource(Text.Avg_Amp_Cap, percentStrategy, true,
					CdmaOverAirMeasurement.AVERAGE_PERCENT_AMPLIFIER_CAPACITY),
				new ReadingValueSource(Text.Pk_Util, percentStrategy, true,
					CdmaOverAirMeasurement.PEAK_PERCENT_UTILIZATION)
			}
		};
	}
}
