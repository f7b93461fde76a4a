package britevan.gui.backhaul;

import britevan.measurement.E1Measurement;
import britevan.util.Text;

/**
 * E1 analyzer: the T1 analyzer's display for the E1 measurement.
 */
public class E1Screen extends T1Screen {

	/**
	 * Only the title, measurement name and class differ from the T1 screen; the inherited rows
	 * still cast each measurement to T1Measurement.
	 */
	protected String getTitle() {
		return Text.E1_Analyzer;
	}

	protected String getMeasurementName() {
		return "e1Analyzer";
	}

	protected Class getMeasurementClass() {
		return E1Measurement.class;
	}
}
