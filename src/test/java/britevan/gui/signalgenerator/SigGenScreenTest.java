package britevan.gui.signalgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import britevan.gui.ActuatorEditor;
import britevan.gui.MainWindow;
import britevan.gui.StubRun;
import britevan.gui.menu.MenuItem;
import britevan.measurement.SigGenMeasurementSettings;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SigGenScreenTest
{
	/**
	 * Mode > Tools > Signal Generator shows the output frequency, level and state the instrument
	 * reports: the frequency and level entered are sent and come back; a level above 0 dBm is
	 * refused and the level stays.
	 */
	@Test
	public void signalGeneratorJob() throws Exception
	{
		Component analyzer = StubRun.load("source");
		String labels = StubRun.labels(analyzer);
		assertTrue(labels, labels.matches("Frequency [0-9.]+ [kMG]?Hz\\|Level -?[0-9.]+ dBm\\|RF Out (On|Off).*"));

		final MainWindow window = StubRun.start();
		final SigGenMeasurementSettings s = SigGenMeasurementSettings.instance();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// 2000000000 Hz is 2 GHz, and -12500 is -12.5 dBm in thousandths.
				s.getCenterFrequency().send(2000000000L);
				s.getLevel().send(-12500);
				// Slot 1 of the left menu is the level editor in this mode.
				ActuatorEditor level = (ActuatorEditor) window.getLeftMenuPanel().getMenuItems()[1];
				level.press();
				// A typed 5 with dBm makes +5 dBm, which is above the 0 dBm limit, so the entry is
				// refused.
				level.getField().keyPressed(new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0, 0, '5', '5'));
				MenuItem[] units = window.getLeftMenuPanel().getMenuItems();
				for (int i = 0; i < units.length; i++)
					if (units[i] != null && "dBm".equals(units[i].getText())) units[i].press();
				// the digits stay for correction: Cancel leaves the entry
				for (int i = 0; i < units.length; i++)
					if (units[i] != null && "Cancel".equals(units[i].getText())) units[i].press();
			}
		});
		// The refused entry leaves the level that was sent before it.
		assertEquals(-12500, s.getLevel().intValue());
		// The labels follow the instrument's report, so this polls for up to 5 s.
		for (int i = 0; i < 50 && !StubRun.labels(analyzer).startsWith("Frequency 2 GHz|Level -12.5 dBm|"); i++) Thread.sleep(100);
		labels = StubRun.labels(analyzer);
		assertTrue(labels, labels.startsWith("Frequency 2 GHz|Level -12.5 dBm|"));
	}
}
