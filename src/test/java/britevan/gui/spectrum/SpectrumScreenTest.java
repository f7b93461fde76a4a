package britevan.gui.spectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import britevan.gui.ActuatorEditor;
import britevan.gui.MainWindow;
import britevan.gui.StubRun;
import britevan.gui.marker.Marker;
import britevan.gui.marker.MarkerModel;
import britevan.gui.menu.MenuButton;
import britevan.gui.menu.MenuItem;
import britevan.measurement.SpectrumMeasurementSettings;

import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SpectrumScreenTest
{
	/**
	 * This runs r on the event thread and returns only when it has finished.
	 */
	private static void onScreen(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	private static void waitFor(SpectrumAnalyzer analyzer, String regex) throws Exception
	{
		// This polls for up to 5 s and then asserts, with the labels as the failure message.
		for (int i = 0; i < 50 && !StubRun.labels(analyzer).matches(regex); i++) Thread.sleep(100);
		assertTrue(StubRun.labels(analyzer), StubRun.labels(analyzer).matches(regex));
	}

	/**
	 * Mode > Spectrum Analyzer: the sweep follows centre, span, ref level and scale; a centre past
	 * the instrument's range is refused; marker to peak finds the carrier; the spectrogram and
	 * interference keys stay off without their options; occupied BW shows its results.
	 */
	@Test
	public void spectrumJob() throws Exception
	{
		final SpectrumAnalyzer analyzer = (SpectrumAnalyzer) StubRun.load("spectrum");
		final MainWindow window = StubRun.start();
		final SpectrumMeasurementSettings s = SpectrumMeasurementSettings.instance();
		onScreen(new Runnable() {
			public void run() {
				// 900 MHz with a 5 MHz span sweeps 897.5 to 902.5 MHz; -20000 is -20 dBm and 5000
				// is 5 dB per division, in thousandths.
				s.getCenterFrequency().send(900000000L);
				s.getSpan().send(5000000L);
				s.getRefLevel().send(-20000);
				s.getScaleDiv().send(5000);
			}
		});
		waitFor(analyzer, "897.5 MHz\\|902.5 MHz\\|Ref -20.0 dBm\\|5.0 dB/\\|(Swp [0-9.]+ ms\\|)?897.5 MHz\\|Center 900 MHz\\|902.5 MHz\\|.*");
		// The bottom is (-20 - (-70)) / 5 = 10 divisions below the reference level.
		assertEquals(-20000, analyzer.getChart().getYTop());
		assertEquals(-70000, analyzer.getChart().getYBottom());

		// Freq/Chan > Center Freq, 5 GHz typed: refused, the sweep stays
		onScreen(new Runnable() {
			public void run() {
				window.getLeftMenuPanel().invokeButton(0);
				ActuatorEditor center = (ActuatorEditor) window.getRightMenuPanel().getMenuItems()[0];
				center.press();
				// A typed 5 with GHz makes 5 GHz, which is past the instrument's range.
				center.getField().keyPressed(new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0, 0, '5', '5'));
				MenuItem[] units = window.getRightMenuPanel().getMenuItems();
				for (int i = 0; i < units.length; i++)
					if (units[i] != null && "GHz".equals(units[i].getText())) units[i].press();
				// the digits stay for correction: Cancel leaves the entry
				for (int i = 0; i < units.length; i++)
					if (units[i] != null && "Cancel".equals(units[i].getText())) units[i].press();
			}
		});
		// The refused centre leaves both the centre and the start as they were.
		assertEquals(900000000L, s.getCenterFrequency().longValue());
		assertEquals(897500000L, s.getStartFreq().longValue());

		// Marker > Marker on, Marker To Peak, Marker To Next Peak
		final Marker marker = analyzer.getMarkerButtonFactory().getCurrentMarker();
		onScreen(new Runnable() {
			public void run() {
				// Left key 6 is Marker. Right key 1 steps the mode until it is normal, and right
				// key 3 is Marker To Peak.
				window.getLeftMenuPanel().invokeButton(6);
				while (marker.getModel().getMode().intValue() != MarkerModel.NORMAL)
					window.getRightMenuPanel().invokeButton(1);
				window.getRightMenuPanel().invokeButton(3);
			}
		});
		long peak = marker.getAbsoluteValue();
		// The peak must lie within 200 kHz of the 900 MHz carrier.
		assertTrue(String.valueOf(peak), Math.abs(peak - 900000000L) < 200000);
		assertTrue(marker.getDescription(), marker.getDescription().matches(".*1: [0-9.]+ MHz, -[0-9.]+ dBm"));
		onScreen(new Runnable() {
			public void run() {
				// Right key 4 is Marker To Next Peak.
				window.getRightMenuPanel().invokeButton(4);
			}
		});
		assertTrue(marker.getAbsoluteValue() != peak);

		// Measurements: spectrogram and interference ID are not licensed here
		onScreen(new Runnable() {
			public void run() {
				// Left key 2 is Measurements; on its right menu, slots 1 and 2 are the spectrogram
				// and interference keys.
				window.getLeftMenuPanel().invokeButton(2);
			}
		});
		MenuItem[] measurements = window.getRightMenuPanel().getMenuItems();
		assertFalse(measurements[1].isEnabled());
		assertFalse(measurements[2].isEnabled());
		// interference ID off: its keys past the on/off key (Signal Pointer first) are off too
		assertFalse(((MenuButton) measurements[2]).getMenu().getItems()[1].isEnabled());
		assertEquals(0, s.getSpectrogramEnabled().intValue());
		assertEquals(0, s.getIntfAn().intValue());

		onScreen(new Runnable() {
			public void run() {
				s.getOccupiedBw().send(1);
			}
		});
		// The metrics exist only once a measurement with OBW arrives; the extra 300 ms lets their
		// labels fill.
		for (int i = 0; i < 50 && analyzer.getMeasurementMetrics() == null; i++) Thread.sleep(100);
		Thread.sleep(300);
		String obw = StubRun.labels(analyzer.getMeasurementMetrics());
		assertTrue(obw, obw.matches("Occupied BW\\|250 kHz\\|Occupied PWR\\|-[0-9.]+ dBm\\|"));
		onScreen(new Runnable() {
			public void run() {
				// Occupied BW is switched off again so that the shared settings do not carry it
				// into other tests.
				s.getOccupiedBw().send(0);
			}
		});
	}

	/**
	 * Start and stop follow centre and span, and centre and span follow start and stop, also at
	 * the edge of the range.
	 */
	@Test
	public void startAndStopFollowCentreAndSpan() throws Exception
	{
		StubRun.start();
		SpectrumMeasurementSettings s = SpectrumMeasurementSettings.instance();
		// 1960 MHz with a 5 MHz span gives a start of 1957.5 MHz and a stop of 1962.5 MHz.
		s.getCenterFrequency().setValue(1960000000L);
		s.getSpan().setValue(5000000L);
		assertEquals(1957500000L, s.getStartFreq().longValue());
		assertEquals(1962500000L, s.getStopFreq().longValue());
		// The stop stays at 1962.5 MHz, so the span becomes 12.5 MHz and the centre 1956.25 MHz.
		s.getStartFreq().setValue(1950000000L);
		assertEquals(1956250000L, s.getCenterFrequency().longValue());
		assertEquals(12500000L, s.getSpan().longValue());
		assertEquals(1962500000L, s.getStopFreq().longValue());
		// A 1 MHz span around 1956.25 MHz gives 1955.75 to 1956.75 MHz.
		s.getSpan().setValue(1000000L);
		assertEquals(1955750000L, s.getStartFreq().longValue());
		assertEquals(1956750000L, s.getStopFreq().longValue());
		// at the 4 GHz edge the stop is held there: centre and span show what is swept
		s.getCenterFrequency().setValue(3990000000L);
		// The stop would be 4040 MHz and is held at 4000 MHz; the start stays at 3940 MHz, so the
		// span is 60 MHz and the centre 3970 MHz.
		s.getSpan().setValue(100000000L);
		assertEquals(3940000000L, s.getStartFreq().longValue());
		assertEquals(3970000000L, s.getCenterFrequency().longValue());
		assertEquals(60000000L, s.getSpan().longValue());
	}
}
