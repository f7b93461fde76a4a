/*
 * Power-meter screen that fills in the hooks of MeasurementScreen. It supplies a left menu with
 * one loss button, the measurement name and class, and a settings refresh. setupAnalyzer builds a
 * two-row reading panel inside the chart border. That call must come before getAnalyzerPanel or
 * measurementReceived, since both use fields that stay null until then. Each measurement received
 * is passed to the panel, whose labels format it.
 */
package britevan.gui.power;

import britevan.gui.BorderWrapper;
import britevan.gui.DynamicLabel;
import britevan.gui.DynamicLabelPanel;
import britevan.gui.ELabel;
import britevan.gui.MeasurementScreen;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.measurement.DbmUnitsFactory;
import britevan.measurement.Measurement;
import britevan.measurement.PowerMeterMeasurement;
import britevan.measurement.PowerMeterMeasurementSettings;
import britevan.util.Text;
import britevan.util.UIHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;


/**
 * Power meter: the power the sensor reads, in dBm and in watts. The loss (offset) is set from
 * the left menu.
 */
public class PowerMeterScreen extends MeasurementScreen {
	private static final Font FONT = new Font("SansSerif", Font.BOLD, 24);
	/**
	 * Formats the same power reading as the first row for the second row, with 2 decimals.
	 */
	private static final NumberFieldStrategy WATTS = DbmUnitsFactory.getDBToWattDecimalsStrategy(2);

	private ReadingPanel panel;
	private BorderWrapper wrapper;

	protected Menu buildLeftMenu() {
		PowerMeterMeasurementSettings settings = PowerMeterMeasurementSettings.instance();
		// The loss button is built from three settings, the stashed loss, the power offset and the
		// loss toggle, and is placed in slot 0.
		return new Menu(Text.Power_Meter, new MenuItem[] {
			createLossButton(settings.getStashedLoss(), settings.getPwrOffset(), settings.getLossToggle(),
				getContextString("pm.loss"))
		});
	}

	protected String getMeasurementName() {
		return "pwrMeter";
	}

	protected void setupAnalyzer() {
		panel = new ReadingPanel();
		wrapper = new BorderWrapper(panel, TraceAnalyzer.getChartBorder(), true);
	}

	protected Component getAnalyzerPanel() {
		return wrapper;
	}

	protected Class getMeasurementClass() {
		return PowerMeterMeasurement.class;
	}

	protected void refreshMeasurementSettings() {
		PowerMeterMeasurementSettings.instance().refresh();
	}

	public void measurementReceived(Measurement m) {
		// This throws NullPointerException if setupAnalyzer has not run yet.
		panel.measurementReceived(m);
	}

	/**
	 * The power in dBm over the power in watts; without a sensor, a notice instead.
	 */
	private static class ReadingPanel extends DynamicLabelPanel {
		ReadingPanel() {
			// A single column with as many equal-height rows as there are labels.
			super(new GridLayout(0, 1));
			add(label(new DynamicLabel(ELabel.CENTER, Color.white, FONT) {
				protected String formatValue(Measurement m) {
					// This cast assumes every measurement sent here is a PowerMeterMeasurement;
					// any other type throws ClassCastException.
					PowerMeterMeasurement p = (PowerMeterMeasurement)m;
					if (!p.isSensorPresent()) {
						return Text.No_Power_Sensor_Installed;
					}
					// The power is shown with two decimals and a " dBm" suffix.
					return UIHelper.formatFixed(p.getPower(), 2) + " dBm";
				}
			}));
			add(label(new DynamicLabel(ELabel.CENTER, Color.white, FONT) {
				protected String formatValue(Measurement m) {
					PowerMeterMeasurement p = (PowerMeterMeasurement)m;
					// Left empty without a sensor, so that only the notice in the first row is
					// shown.
					return p.isSensorPresent() ? WATTS.format(p.getPower()) : "";
				}
			}));
		}
	}
}
