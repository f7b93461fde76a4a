package britevan.gui.insertionloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import britevan.gui.MainWindow;
import britevan.gui.StubRun;
import britevan.gui.TabDelimitable;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.calibration.TwoPortInsertionLossCalibrateScreen;
import britevan.gui.dtf.DistanceToFaultAnalyzer;
import britevan.measurement.Command;
import britevan.measurement.DtfMeasurementSettings;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.TwoPortInsertionLossMeasurement;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The antenna and cable jobs as a user runs them in stub mode.
 */
public class AntennaJobsTest
{
	@Test
	public void returnLossShowsBestAndWorstPoints() throws Exception
	{
		TraceAnalyzer analyzer = (TraceAnalyzer) StubRun.load("antRetLoss");
		String metrics = StubRun.labels(analyzer.getMeasurementMetrics());
		assertTrue(metrics, metrics.matches("Best\\|[0-9.]+ [GM]Hz\\|[0-9.]+ dB\\|[0-9.]+\\|Worst\\|.*"));
		assertEquals(6, analyzer.createReadingFields().length);
	}

	/** Normalizing (Continue on the normalize screen) makes the instrument report normalized again. */
	@Test
	public void normalizeSwitchesTheCalibrationState() throws Exception
	{
		final TraceAnalyzer analyzer = (TraceAnalyzer) StubRun.load("antInsLoss");
		final MainWindow window = StubRun.start();
		Command uncalibrate = Command.makeSetCommand("antInsLoss");
		uncalibrate.addProperty("mode", 1);
		MeasurementFactory.instance().getCommandProcessor().send(uncalibrate);
		for (int i = 0; i < 50 && calibrated(analyzer); i++) Thread.sleep(100);
		assertFalse(calibrated(analyzer));

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window.pushScreen(new TwoPortInsertionLossCalibrateScreen(analyzer));
				window.getRightMenuPanel().invokeButton(0);
			}
		});
		assertTrue(window.getCurrentScreen() instanceof TwoPortInsertionLossScreen);
		for (int i = 0; i < 50 && !calibrated(analyzer); i++) Thread.sleep(100);
		assertTrue(calibrated(analyzer));
	}

	private static boolean calibrated(TraceAnalyzer analyzer)
	{
		return ((TwoPortInsertionLossMeasurement) analyzer.getMeasurement()).isValidCalibration();
	}

	/** With the fault indicators on, the four strongest faults are listed with distance and level. */
	@Test
	public void distanceToFaultListsTheStrongestFaults() throws Exception
	{
		DtfMeasurementSettings.instance().getFaultIndicator().setValue(1);
		DistanceToFaultAnalyzer analyzer = (DistanceToFaultAnalyzer) StubRun.load("antDtf");
		Thread.sleep(1500);
		TabDelimitable[] faults = analyzer.createReadingFields();
		assertEquals(4, faults.length);
		assertTrue(faults[0].toTabDelimitedString(), faults[0].toTabDelimitedString().matches("Fault 1\t[0-9.]+ (m|ft)\t[0-9.]+ dB"));
	}
}
