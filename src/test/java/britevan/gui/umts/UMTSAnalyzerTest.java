package britevan.gui.umts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import britevan.gui.StubRun;
import britevan.measurement.UMTSOverAirMeasurementSettings;
import britevan.measurement.umts.UMTSOverAirMeasurement;

import org.junit.Test;

public class UMTSAnalyzerTest
{
	/**
	 * The over-air analyzer shows pilot dominance and multipath power; the code domain chart
	 * follows the view: full shows all 512 codes, zoom the width from the position.
	 */
	@Test
	public void overAirJobFollowsTheView() throws Exception
	{
		UMTSOverAirAnalyzer analyzer = (UMTSOverAirAnalyzer) StubRun.load("umtsOa");
		String labels = StubRun.labels(analyzer);
		assertTrue(labels, labels.matches("(?s).*Pilot\\|Dominance\\|[-0-9.<> ]+\\| dB\\|Multipath\\|Power\\|-?[0-9.]+\\| dB\\|.*"));

		UMTSOverAirMeasurementSettings settings = UMTSOverAirMeasurementSettings.instance();
		assertEquals(settings.getCenterFreq().longValue(), analyzer.getMeasurement().getLongReadingValue(UMTSOverAirMeasurement.FREQUENCY));
		settings.getViewMode().setValue(1);
		Thread.sleep(500);
		UMTSChart chart = (UMTSChart) analyzer.getChart();
		assertEquals(0, chart.getStartSlot());
		assertEquals(511, chart.getEndSlot());
		settings.getViewMode().setValue(0);
		settings.getWidth().setValue(32);
		settings.getPosition().setValue(100);
		Thread.sleep(500);
		assertEquals(100, chart.getStartSlot());
		assertEquals(131, chart.getEndSlot());
	}
}
