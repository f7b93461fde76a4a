/*
 * Drives the CDMA screens with StubKeys soft-key presses and checks the metrics table, shown
 * labels and settings singleton against what was keyed. The instrument answers asynchronously, so
 * checks poll up to 40 times at 100 ms. The @After method puts the threshold back to auto at
 * -30000, thousandths of a dB as the -35 entry reading back as -35000 shows, because these
 * settings are singletons shared with other tests.
 */
package britevan.gui.cdma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import britevan.gui.StubKeys;
import britevan.gui.StubRun;
import britevan.gui.metrics.BasicMeasurementMetrics;
import britevan.gui.metrics.MetricsTableModel;
import britevan.measurement.CdmaMeasurementSettings;
import britevan.measurement.Command;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.MeasurementFactory;

import org.junit.After;
import org.junit.Test;

public class CdmaSettingsTest
{
	@After
	public void defaults()
	{
		CdmaMeasurementSettings.instance().getAutoThreshold().send(1);
		CdmaMeasurementSettings.instance().getThresholdLevel().send(-30000);
	}

	private static boolean waitFor(CdmaAnalyzer analyzer, String text) throws InterruptedException
	{
		// Polls for at most 40 × 100 ms = 4 s and returns false instead of failing, so the
		// caller's assertTrue can print the labels it saw.
		for (int i = 0; i < 40 && StubRun.labels(analyzer).indexOf(text) < 0; i++) Thread.sleep(100);
		return StubRun.labels(analyzer).indexOf(text) >= 0;
	}

	/** The frequency and manual threshold keyed in are measured; a threshold out of range is refused. */
	@Test
	public void analyzerFollowsFrequencyAndThreshold() throws Exception
	{
		StubRun.start();
		// Units 0 selects frequency, so the keyed 1930 MHz comes back in the first metric as
		// "1.93" with units GHz.
		DisplayGlobalMeasurementSettings.instance().getChanFreqUnits().send(0);
		CdmaAnalyzer analyzer = (CdmaAnalyzer) StubRun.load("cdmaAn");
		StubKeys.press("Freq/Chan");
		StubKeys.press("Center Freq");
		StubKeys.type("1930");
		StubKeys.press("MHz");
		MetricsTableModel metrics = ((BasicMeasurementMetrics) analyzer.getMeasurementMetrics()).getMetricsTables()[0].getModel();
		for (int i = 0; i < 40 && !"1.93".equals(metrics.getValue(0)); i++) Thread.sleep(100);
		assertEquals("1.93", metrics.getValue(0));
		assertEquals("GHz", metrics.getUnits(0));

		// the first press opens the threshold's field, the next one makes it manual
		StubKeys.press("Setup");
		StubKeys.press("Thresh Lvl");
		StubKeys.press("Thresh Lvl");
		StubKeys.enter("-35");
		assertTrue(StubRun.labels(analyzer), waitFor(analyzer, "Threshold -35.0 dB|"));
		// -50 is out of range and refused: the level stays at -35000.
		StubKeys.enter("-50");
		assertEquals(-35000, CdmaMeasurementSettings.instance().getThresholdLevel().intValue());
		// Waits 600 ms so a late update from the refused entry would show before the label is
		// checked again.
		Thread.sleep(600);
		assertTrue(StubRun.labels(analyzer), waitFor(analyzer, "Threshold -35.0 dB|"));
	}

	/** Reset Metrics asks the instrument to start the peaks and averages again. */
	@Test
	public void overAirResetsMetrics() throws Exception
	{
		StubRun.load("cdmaOa");
		StubKeys.press("Display");
		StubKeys.press("Reset");
		// Reads back what the command processor holds for cdmaOa; "1" under resetMetrics shows the
		// Reset key's request reached it.
		Command settings = MeasurementFactory.instance().getCommandProcessor().call(Command.makeGetCommand("cdmaOa"), "set");
		assertEquals("1", settings.getProperty("resetMetrics"));
	}
}
