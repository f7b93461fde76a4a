/*
 * Checks marker placement and reading against small stub traces, then on loaded screens through
 * key presses. The unit tests share one StubTraceAnalyzer: feed puts a trace on it, and the marker
 * or button factory under test is given the same measurement, so both read one trace. The screen
 * tests load a stored measurement through StubRun, press the marker keys with StubKeys and read
 * the marker from the drawn labels or the factory.
 */
package britevan.gui.marker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import britevan.gui.StubKeys;
import britevan.gui.StubRun;
import britevan.gui.analyzer.TraceAnalyzer;

import britevan.measurement.LongActuator;
import britevan.measurement.TraceMeasurement;
import britevan.util.Text;

import org.junit.Test;

public class MarkerTest
{
	private final StubTraceAnalyzer analyzer = new StubTraceAnalyzer();

	private TraceMeasurement feed(int[] trace, long start, long stop)
	{
		TraceMeasurement m = StubTraceAnalyzer.trace(trace, start, stop);
		analyzer.setMeasurement(m);
		return m;
	}

	@Test
	public void markerXGoesToTheNearestTraceIndexAndReadsItsLevel()
	{
		// Eleven points over 100 to 200 Hz put the points 10 Hz apart at -1000 dB per index, so
		// 152 Hz lies nearest index 5 and reads -5000 dB while the x shown stays 152.
		TraceMeasurement m = feed(new int[] {0, -1000, -2000, -3000, -4000, -5000, -6000, -7000, -8000, -9000, -10000}, 100, 200);
		MarkerModel model = new MarkerModel(0);
		Marker marker = new Marker(analyzer, model, true);
		marker.setMeasurement(m);
		model.getMode().setValue(MarkerModel.NORMAL);

		marker.setNormalValue(152);
		assertEquals(Text.MKR + "1: 152 Hz, -5000 dB", marker.getDescription());

		// a value off the trace is moved to its end with the next measurement
		marker.setNormalValue(500);
		marker.setMeasurement(m);
		assertEquals(Text.MKR + "1: 200 Hz, -10000 dB", marker.getDescription());

		marker.setNormalValue(152);
		marker.getDescription();
		model.getMode().setValue(MarkerModel.DELTA);
		// 120 Hz reads index 2, -2000 dB, and is shown against the normal marker at 152 Hz: 120 -
		// 152 = -32 Hz and -2000 - (-5000) = +3000 dB.
		marker.setDeltaValue(120);
		assertEquals(Text.MKR + "1: 152 Hz, -5000 dB (" + Text.DELTA_SYMBOL + " -32 Hz, +3000 dB)",
			marker.getDescription());

		model.getMode().setValue(MarkerModel.OFF);
		assertEquals("", marker.getDescription());
	}

	@Test
	public void peakKeysWalkThePeaksFromHighestDownAndFindTheMinimum()
	{
		// Points are 100 Hz apart; the local highs are at indexes 3, 6 and 1 (-1000, -2000, -3000
		// dB), so the walk goes 300, 600, 100 Hz and then stays at 100 with no lower peak left.
		// Both ends share the lowest level, -9000 dB, so the minimum search gives 0 Hz and next
		// gives 700 Hz.
		feed(new int[] {-9000, -3000, -8000, -1000, -7000, -6000, -2000, -9000}, 0, 700);
		MarkerButtonFactory factory = new MarkerButtonFactory(analyzer, null, null, new LongActuator("", "", ""), true);
		factory.setMeasurement(analyzer.getTraceMeasurement());
		Marker marker = factory.getCurrentMarker();

		factory.markerToPeak(false);
		assertEquals(300, marker.getAbsoluteValue());
		assertEquals(true, marker.isVisible());
		factory.markerToNextPeak(false);
		assertEquals(600, marker.getAbsoluteValue());
		factory.markerToNextPeak(false);
		assertEquals(100, marker.getAbsoluteValue());
		factory.markerToNextPeak(false);
		assertEquals(100, marker.getAbsoluteValue());

		factory.markerToPeak(true);
		assertEquals(0, marker.getAbsoluteValue());
		factory.markerToNextPeak(true);
		assertEquals(700, marker.getAbsoluteValue());
	}

	/** Loads the screen, moves marker 1 to the peak and on to the next one and gives the screen. */
	private static TraceAnalyzer toNextPeak(String measurement) throws Exception
	{
		TraceAnalyzer analyzer = (TraceAnalyzer) StubRun.load(measurement);
		StubKeys.press(Text.Marker);
		StubKeys.press(Text.Marker_To_n_Peak);
		StubKeys.press(Text.Marker_To_n_Next_Peak);
		return analyzer;
	}

	/** CDMA: next peak steps from the pilot to the Sync bar, slots 32 to 35, which the codogram draws at slot 32. */
	@Test
	public void cdmaMarkerReadsTheBarItSitsOn() throws Exception
	{
		TraceAnalyzer analyzer = toNextPeak("cdmaAn");
		String labels = StubRun.labels(analyzer);
		assertTrue(labels, labels.indexOf(Text.MKR + "1: 32, " + Text.Sync + ", ") >= 0);
	}

	/** W-CDMA, PICH off: next peak steps from the CPICH to the strongest traffic code, 64(8), slots 64 to 71. */
	@Test
	public void wcdmaMarkerReadsTheBarItSitsOn() throws Exception
	{
		TraceAnalyzer analyzer = toNextPeak("umtsAn");
		assertEquals(64, analyzer.getMarkerButtonFactory().getCurrentMarker().getAbsoluteValue());
		assertTrue(StubRun.labels(analyzer), StubRun.labels(analyzer).indexOf(Text.MKR + "1: 64(8), ") >= 0);
	}
}
