/*
 * Loads the stored over-air run and checks its labels, and that the frequency reading matches the
 * centre frequency setting. It then checks that the code domain chart's slot range follows the
 * view mode, width and position settings. Last, it paints the full view off screen and measures
 * the zoom band on the location bar in pixels.
 */
package britevan.gui.umts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import britevan.gui.StubRun;
import britevan.measurement.UMTSOverAirMeasurementSettings;
import britevan.measurement.umts.UMTSOverAirMeasurement;

import java.awt.Color;
import java.awt.image.BufferedImage;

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
		// Width 32 from position 100 covers slots 100 to 131.
		settings.getPosition().setValue(100);
		Thread.sleep(500);
		assertEquals(100, chart.getStartSlot());
		assertEquals(131, chart.getEndSlot());

		// back in full view, the zoomed codes 40..71 are marked over 32/512 of the location bar
		settings.getPosition().setValue(40);
		settings.getViewMode().setValue(1);
		Thread.sleep(500);
		// A fixed 300 by 300 size matches the image it is painted into, so pixel widths compare
		// across rows.
		chart.setSize(300, 300);
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		chart.paint(image.getGraphics());
		int bar = 0, band = 0;
		for (int y = 0; y < image.getHeight(); y++)
		{
			int first = -1, last = -1, bandInRow = 0;
			for (int x = 0; x < image.getWidth(); x++)
			{
				int rgb = image.getRGB(x, y);
				bandInRow += rgb == Color.cyan.getRGB() ? 1 : 0;
				if (rgb == Color.cyan.getRGB() || rgb == new Color(160, 160, 224).getRGB())
				{
					last = x;
					if (first < 0) first = x;
				}
			}
			// The row with the most cyan pixels is taken as the band row; its span from the first
			// to the last cyan or (160,160,224) pixel is the bar width.
			if (bandInRow > band) { band = bandInRow; bar = last - first + 1; }
		}
		settings.getViewMode().setValue(0);
		// 32 of 512 codes is 1/16 of the bar, so a 256 pixel bar should hold a 16 pixel band, give
		// or take 2.
		assertTrue(bar + " " + band, bar > 0 && Math.abs(band - bar * 32 / 512) <= 2);
	}
}
