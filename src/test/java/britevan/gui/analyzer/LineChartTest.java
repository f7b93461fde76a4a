/*
 * Paints a line chart off screen and checks the pixel positions it stores for each trace point,
 * first over the whole trace and then over a manual x range.
 */
package britevan.gui.analyzer;

import static org.junit.Assert.assertEquals;

import britevan.gui.marker.Marker;
import britevan.gui.marker.StubTraceAnalyzer;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class LineChartTest
{
	@Test
	public void drawnPointsFollowTheTraceAndTheManualXRange()
	{
		LineChart chart = new LineChart();
		// Top 0 and bottom -100000 over 201 rows: -50000 maps to row 100, -25000 to 50.
		chart.setVerticalRange(0, -100000);
		chart.setMeasurement(StubTraceAnalyzer.trace(new int[] {0, -50000, -100000, -25000, -75000}, 1000, 5000));
		chart.setSize(101, 201);
		chart.paint(new BufferedImage(101, 201, BufferedImage.TYPE_INT_RGB).getGraphics());
		assertEquals(5, chart.traceXpts.length);
		// Five points across 101 columns land 25 apart.
		int[] xs = {0, 25, 50, 75, 100};
		int[] ys = {0, 100, 200, 50, 150};
		for (int i = 0; i < 5; i++)
		{
			assertEquals("x of point " + i, xs[i], chart.traceXpts[i]);
			assertEquals("y of point " + i, ys[i], chart.traceYpts[i]);
		}

		chart.setManualXRange(true);
		// With x values 1000 to 5000, the range 2000 to 4000 spans points 1 to 3, so points 0 and
		// 4 are marked NOT_DRAWN.
		chart.setXStart(2000);
		chart.setXStop(4000);
		chart.paint(new BufferedImage(101, 201, BufferedImage.TYPE_INT_RGB).getGraphics());
		assertEquals(Marker.NOT_DRAWN, chart.traceXpts[0]);
		assertEquals(0, chart.traceXpts[1]);
		assertEquals(100, chart.traceXpts[3]);
		assertEquals(Marker.NOT_DRAWN, chart.traceXpts[4]);
		assertEquals(1, chart.getXStartTraceIndex());
		assertEquals(3, chart.getXStopTraceIndex());
	}
}
