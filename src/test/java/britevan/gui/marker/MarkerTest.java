package britevan.gui.marker;

import static org.junit.Assert.assertEquals;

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
		marker.setDeltaValue(120);
		assertEquals(Text.MKR + "1: 152 Hz, -5000 dB (" + Text.DELTA_SYMBOL + " -32 Hz, +3000 dB)",
			marker.getDescription());

		model.getMode().setValue(MarkerModel.OFF);
		assertEquals("", marker.getDescription());
	}

	@Test
	public void peakKeysWalkThePeaksFromHighestDownAndFindTheMinimum()
	{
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
}
