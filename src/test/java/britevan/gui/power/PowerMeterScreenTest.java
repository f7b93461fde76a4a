package britevan.gui.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import britevan.gui.StubRun;
import britevan.gui.menu.MenuItem;
import britevan.measurement.PowerMeterMeasurementSettings;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class PowerMeterScreenTest
{
	/**
	 * The power meter mode key shows the power the sensor reads in dBm and in watts; with a
	 * 10 dB loss switched on the reading is 10 dB higher (about -10 dBm without, 0 dBm with).
	 */
	@Test
	public void powerMeterJob() throws Exception
	{
		final Component analyzer = StubRun.load("pwrMeter");
		String labels = StubRun.labels(analyzer);
		// The pattern allows only -9.x or -10.00 dBm, which is about -10 dBm, with the power in
		// microwatts.
		assertTrue(labels, labels.matches("-(9\\.[0-9]+|10\\.00) dBm\\|[0-9.]+ uW\\|"));

		final PowerMeterMeasurementSettings s = PowerMeterMeasurementSettings.instance();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The 10000 gives a 10 dB loss. It is stashed before the toggle comes on, so the
				// loss applies as soon as it is switched on.
				s.getStashedLoss().send(10000);
				s.getLossToggle().send(1);
			}
		});
		// The reading arrives later, so this polls for up to 50 x 100 ms = 5 s.
		for (int i = 0; i < 50 && !StubRun.labels(analyzer).startsWith("0."); i++) Thread.sleep(100);
		labels = StubRun.labels(analyzer);
		// 0 dBm is 1 mW, so the watt reading moves to milliwatts.
		assertTrue(labels, labels.matches("0\\.[0-9]+ dBm\\|1\\.[0-9]+ mW\\|"));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				s.getLossToggle().send(0);
			}
		});
		// the loss key shows the toggle and the stashed loss, kept while the loss is off
		MenuItem key = StubRun.start().getLeftMenuPanel().getMenuItems()[0];
		// The key text also changes later, so this waits for it the same way.
		for (int i = 0; i < 50 && !key.getBodyText().startsWith("Off"); i++) Thread.sleep(100);
		assertEquals("Off\n10 dB", key.getBodyText());
	}
}
