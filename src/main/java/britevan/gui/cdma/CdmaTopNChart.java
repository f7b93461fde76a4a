package britevan.gui.cdma;

import britevan.gui.analyzer.TopNChart;
import britevan.measurement.cdma.CdmaOverAirMeasurement;

/**
 * The strongest pilots of a CDMA over-air measurement with their PN offsets.
 */
class CdmaTopNChart extends TopNChart {

	/**
	 * Both getters cast, so this chart must only be given CdmaOverAirMeasurement results.
	 */
	public int[] getTopNPilotsValues() {
		return ((CdmaOverAirMeasurement)getMeasurement()).getTopNPilotsValues();
	}

	public int[] getTopPnOffsets() {
		return ((CdmaOverAirMeasurement)getMeasurement()).getTopPnOffsets();
	}
}
