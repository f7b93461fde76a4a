package britevan.gui.insertionloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import britevan.gui.ActuatorEditor;
import britevan.gui.MainWindow;
import britevan.gui.StubRun;
import britevan.gui.TabDelimitable;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.calibration.AntennaCalibrateScreen;
import britevan.gui.dtf.DistanceToFaultAnalyzer;
import britevan.gui.marker.Marker;
import britevan.gui.menu.MenuItem;
import britevan.measurement.DtfMeasurementSettings;
import britevan.measurement.OnePortLossMeasurementSettings;
import britevan.measurement.TraceMeasurement;
import britevan.measurement.TwoPortInsertionLossMeasurement;

import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The antenna and cable jobs as a user runs them in stub mode: Mode > Antenna/Cable, the
 * measurement's key, then the soft keys.
 */
public class AntennaJobsTest
{
	/**
	 * Static so the key helpers can reach the window that load sets.
	 */
	private static MainWindow window;

	/** Settings go to the emulator and are read back from it, as in the running program. */
	@Before
	public void sendToTheInstrument()
	{
		// With unit test mode off, settings go to the emulator; After switches it back on for
		// other tests.
		System.setProperty("britevan.unitTestMode", "false");
	}

	@After
	public void backToUnitTestMode()
	{
		System.setProperty("britevan.unitTestMode", "true");
	}

	/** Presses the left soft key, then the right ones in turn. */
	private static void keys(final int left, final int[] right) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// A negative left index presses no left key, so the current menu stays.
				if (left >= 0) window.getLeftMenuPanel().invokeButton(left);
				for (int i = 0; i < right.length; i++) window.getRightMenuPanel().invokeButton(right[i]);
			}
		});
	}

	/**
	 * Types the digits into the editor of a right soft key, then presses the units key (null:
	 * Enter), then Cancel, which only leaves an entry that was refused.
	 */
	private static void enter(final int slot, final String digits, final String units) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ActuatorEditor editor = (ActuatorEditor) window.getRightMenuPanel().getMenuItems()[slot];
				editor.press();
				// Each digit is sent with its char as both key code and char; this works because
				// VK_0 to VK_9 equal '0' to '9'.
				for (int i = 0; i < digits.length(); i++)
					editor.getField().keyPressed(new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0, 0, digits.charAt(i), digits.charAt(i)));
				if (units == null)
					editor.getField().keyPressed(new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
				MenuItem[] keys = window.getRightMenuPanel().getMenuItems();
				for (int i = 0; i < keys.length; i++)
					if (keys[i] != null && keys[i].getText().equals(units)) keys[i].press();
				// The keys are read again because the units press may have changed the menu;
				// Cancel is present only while a refused entry stays open.
				keys = window.getRightMenuPanel().getMenuItems();
				for (int i = 0; i < keys.length; i++)
					if (keys[i] != null && keys[i].getText().equals("Cancel")) keys[i].press();
			}
		});
	}

	private static TraceAnalyzer load(String measurement) throws Exception
	{
		TraceAnalyzer analyzer = (TraceAnalyzer) StubRun.load(measurement);
		window = StubRun.start();
		return analyzer;
	}

	private static long stop(TraceAnalyzer analyzer)
	{
		return ((TraceMeasurement) analyzer.getMeasurement()).getTraceStopValue();
	}

	private static String waitFor(TraceAnalyzer analyzer, String regex) throws Exception
	{
		// Polls up to 5 s, then asserts with the labels as the message.
		for (int i = 0; i < 50 && !StubRun.labels(analyzer).matches(regex); i++) Thread.sleep(100);
		assertTrue(StubRun.labels(analyzer), StubRun.labels(analyzer).matches(regex));
		return StubRun.labels(analyzer);
	}

	/**
	 * Two Port Insertion Loss: the stop frequency typed reaches the sweep; the average changes
	 * from sweep to sweep; the interference and optimize mode indexes read their own readings;
	 * marker to min finds the notch; clearing the normalization and normalizing again show in the display.
	 */
	@Test
	public void twoPortInsertionLoss() throws Exception
	{
		TraceAnalyzer analyzer = load("antInsLoss");
		keys(0, new int[0]);
		enter(0, "1850", "MHz");
		enter(1, "1900", "MHz");
		// The stop typed as 1900 MHz must reach the sweep as 1900000000 Hz.
		for (int i = 0; i < 50 && stop(analyzer) != 1900000000L; i++) Thread.sleep(100);
		assertEquals(1900000000L, stop(analyzer));
		waitFor(analyzer, ".*Average Insertion Loss\\|[0-9.]+ dB\\|.*");
		String average = StubRun.labels(analyzer.getMeasurementMetrics());
		// The average must differ from one sweep to the next, so this polls until the labels
		// change.
		for (int i = 0; i < 50 && StubRun.labels(analyzer.getMeasurementMetrics()).equals(average); i++) Thread.sleep(100);
		assertFalse(average, StubRun.labels(analyzer.getMeasurementMetrics()).equals(average));
		// the readings asked for by index are those the packet carries there
		TwoPortInsertionLossMeasurement twoPort = (TwoPortInsertionLossMeasurement) analyzer.getMeasurement();
		assertEquals(twoPort.getInterferenceMode(), twoPort.getIntegerReadingValue(TwoPortInsertionLossMeasurement.INTFR_MODE));
		assertEquals(twoPort.getOptimizeMode(), twoPort.getIntegerReadingValue(TwoPortInsertionLossMeasurement.OPTIMIZE_MODE));

		// Marker > Marker on, Marker To Min: the notch around point 175 of 256
		Marker marker = analyzer.getMarkerButtonFactory().getCurrentMarker();
		keys(6, new int[] {1, 5});
		// Point 175 of 256 over 1850 to 1900 MHz is 1850 + 175 * 50 / 255 = 1884.3 MHz. Points are
		// about 0.2 MHz apart, so 2 MHz allows about ten points either side.
		assertTrue(String.valueOf(marker.getAbsoluteValue()), Math.abs(marker.getAbsoluteValue() - 1884300000L) < 2000000);

		// Setup > Clear Normalize; Freq/Normalize > Normalize, Continue
		keys(5, new int[] {0});
		waitFor(analyzer, ".*\\|Unnormalized\\|.*");
		keys(0, new int[] {5, 0});
		// Normalize, then Continue, returns to the insertion loss screen.
		assertTrue(window.getCurrentScreen() instanceof TwoPortInsertionLossScreen);
		waitFor(analyzer, ".*\\|Normalized\\|.*");
	}

	/**
	 * One Port Insertion Loss: Setup > Clear Calibration shows uncalibrated; the calibration
	 * screen steps through open, short and load, and the display is calibrated again.
	 */
	@Test
	public void onePortInsertionLossCalibration() throws Exception
	{
		TraceAnalyzer analyzer = load("antSpInsLoss");
		keys(5, new int[] {0});
		waitFor(analyzer, ".*\\|Uncalibrated\\|.*");
		keys(0, new int[] {5});
		assertTrue(window.getCurrentScreen() instanceof AntennaCalibrateScreen);
		// Right key 0 steps through open, short and load. After two presses the calibration screen
		// is still up; the third press leaves it.
		keys(-1, new int[] {0, 0});
		assertTrue(window.getCurrentScreen() instanceof AntennaCalibrateScreen);
		keys(-1, new int[] {0});
		assertTrue(window.getCurrentScreen() instanceof OnePortInsertionLossScreen);
		waitFor(analyzer, ".*\\|Calibrated\\|.*Average Insertion Loss\\|[0-9.]+ dB\\|.*");
		// Once calibrated, the trace starts at the one-port start frequency setting.
		assertEquals(OnePortLossMeasurementSettings.instance().getStartFrequency().longValue(), ((TraceMeasurement) analyzer.getMeasurement()).getTraceStartValue());
	}

	/**
	 * Return Loss: a start below the source's range is refused; best and worst points lie in the
	 * range swept, the best with more loss and less SWR; the marker shows loss and SWR.
	 */
	@Test
	public void returnLoss() throws Exception
	{
		TraceAnalyzer analyzer = load("antRetLoss");
		keys(0, new int[0]);
		enter(0, "1900", "MHz");
		enter(1, "2000", "MHz");
		// 10 MHz is below the source's range and is refused, so the start stays at 1900 MHz.
		enter(0, "10", "MHz");
		for (int i = 0; i < 50 && stop(analyzer) != 2000000000L; i++) Thread.sleep(100);
		// An extra wait after the stop arrives, so a start that had been taken would already have
		// reached the measurement.
		Thread.sleep(300);
		assertEquals(1900000000L, ((TraceMeasurement) analyzer.getMeasurement()).getTraceStartValue());
		// Fields split on |: Best at 0 with frequency, loss and SWR at 1 to 3; Worst at 4 with its
		// values at 5 to 7.
		String[] metrics = StubRun.labels(analyzer.getMeasurementMetrics()).split("\\|");
		assertEquals("Best", metrics[0]);
		assertEquals("Worst", metrics[4]);
		assertTrue(metrics[1], metrics[1].matches("1\\.9[0-9]* GHz|2 GHz"));
		// Best has more return loss and less SWR than worst.
		assertTrue(metrics[2] + " " + metrics[6], Double.parseDouble(metrics[2].split(" ")[0]) > Double.parseDouble(metrics[6].split(" ")[0]));
		assertTrue(metrics[3] + " " + metrics[7], Double.parseDouble(metrics[3]) < Double.parseDouble(metrics[7]));

		keys(6, new int[] {1, 3});
		String description = analyzer.getCurrentMarkerDescription();
		assertTrue(description, description.matches(".*1: [0-9.]+ GHz, 1[0-9.]+ dB, 1\\.[0-9]{2}"));
	}

	/**
	 * Distance To Fault: a custom cable's velocity and the frequency range give the distance the
	 * trace spans; in distance mode the distance typed sets the x axis and the instrument works out
	 * the stop frequency, also anew for another cable; a distance past 1000 ft is refused; the
	 * cable type key shows the type chosen; faults and marker to peak agree.
	 */
	@Test
	public void distanceToFault() throws Exception
	{
		StubRun.start();
		DtfMeasurementSettings settings = DtfMeasurementSettings.instance();
		// Fault indicator and frequency mode are set before the analyzer loads.
		settings.getFaultIndicator().setValue(1);
		settings.getDistFreqMode().setValue(DtfMeasurementSettings.FREQUENCY_MODE);
		DistanceToFaultAnalyzer analyzer = (DistanceToFaultAnalyzer) load("antDtf");
		keys(0, new int[0]);
		enter(2, "1850", "MHz");
		enter(3, "1990", "MHz");
		keys(2, new int[0]);
		// Right key 0 cycles the cable type; up to three presses reach type 0, shown as CUSTOM.
		for (int i = 0; i < 3 && settings.getCableType().intValue() != 0; i++) keys(-1, new int[] {0});
		assertEquals("CUSTOM", window.getRightMenuPanel().getMenuItems()[0].getBodyText());
		// Velocity 80 percent goes in with Enter, since there is no units key.
		enter(3, "80", null);
		// 255 points c * 0.8 / (2 * 140 MHz) apart: 218.42 m
		for (int i = 0; i < 50 && settings.getCalcDist().longValue() != 21842; i++) Thread.sleep(100);
		// The calculated distance is in hundredths of a metre: 21842 is 218.42 m.
		assertEquals(21842, settings.getCalcDist().longValue());

		// Switches to distance mode; the same keys at the end switch it back.
		keys(0, new int[] {1});
		enter(4, "50", "m");
		// 500 m is past 1000 ft (304.8 m) and is refused, so 50 m stays.
		enter(4, "500", "m");
		// 255 points over 50 m: a span of 255 * c * 0.8 / 100 m = 611.58 MHz
		for (int i = 0; i < 50 && settings.getCalcStopFreq().longValue() != 2461576000L; i++) Thread.sleep(100);
		assertEquals(2461576000L, settings.getCalcStopFreq().longValue());
		// The trace stop is in hundredths of a metre: 5000 is 50 m.
		for (int i = 0; i < 50 && stop(analyzer) != 5000; i++) Thread.sleep(100);
		assertEquals(5000, stop(analyzer));
		waitFor(analyzer, ".*\\|50 m\\|.*");
		// another cable (velocity 66%) at the same distance: the new stop is shown, 1850 + 504.55 MHz
		keys(2, new int[0]);
		// Velocity 66 percent goes in with Enter. The distance stays 50 m, so the instrument works
		// out the stop frequency again.
		enter(3, "66", null);
		for (int i = 0; i < 50 && settings.getCalcStopFreq().longValue() != 2354550000L; i++) Thread.sleep(100);
		assertEquals(2354550000L, settings.getCalcStopFreq().longValue());

		TabDelimitable[] faults = analyzer.createReadingFields();
		assertTrue(faults[0].toTabDelimitedString(), faults[0].toTabDelimitedString().matches("Fault 1\t2[0-9.]+ m\t[0-9.]+ dB"));
		keys(6, new int[] {1, 3});
		assertTrue(analyzer.getCurrentMarkerDescription(), analyzer.getCurrentMarkerDescription().matches(".*1: 2[0-9.]+ m, [0-9.]+ dB"));
		keys(0, new int[] {1});
	}
}
