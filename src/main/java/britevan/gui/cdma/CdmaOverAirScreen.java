package britevan.gui.cdma;

import britevan.gui.menu.PushButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.measurement.CdmaOverAirMeasurementSettings;
import britevan.measurement.CommonCdmaMeasurementSettings;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.cdma.CdmaOverAirMeasurement;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * CDMA over-air screen: the CDMA analyzer screen with the over-air settings, measurement and
 * analyzer (top N pilots and the over-air metrics).
 */
public class CdmaOverAirScreen extends CdmaScreen {

	protected CommonCdmaMeasurementSettings getMeasurementSettings() {
		return CdmaOverAirMeasurementSettings.instance();
	}

	/**
	 * Adds the button that clears the accumulated utilization and amplifier capacity metrics.
	 */
	protected SimpleMenuButton createDisplayMenu() {
		SimpleMenuButton button = super.createDisplayMenu();
		// Puts the reset button at position 1 of the display menu; position 0 holds the codogram
		// sub-menu built by CdmaScreen.
		button.getMenu().setMenuItem(new PushButton(Text.Reset_n_Metrics, getContextString("reset.metrics"),
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The instrument clears the metrics; nothing is reset on the display side.
					MeasurementFactory.instance().getCommandProcessor().set(
						CdmaOverAirMeasurementSettings.TOPIC_CDMA_OA, "resetMetrics", 1);
				}
			}), 1);
		return button;
	}

	/**
	 * Read by CdmaScreen.setupAnalyzer when it builds the analyzer.
	 */
	protected boolean isOverAir() {
		return true;
	}

	protected String getLeftMenuTitle() {
		return Text.CDMA_Over_Air;
	}

	protected String getMeasurementName() {
		return "cdmaOa";
	}

	protected Class getMeasurementClass() {
		return CdmaOverAirMeasurement.class;
	}
}
