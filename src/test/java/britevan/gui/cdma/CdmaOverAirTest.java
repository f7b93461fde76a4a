package britevan.gui.cdma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import britevan.gui.StubRun;
import britevan.gui.metrics.MetricsTableModel;
import britevan.gui.metrics.ValueSource;
import britevan.measurement.cdma.CdmaOverAirMeasurement;
import britevan.measurement.cdma.CdmaOverAirMeasurementGenerator;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class CdmaOverAirTest
{
	/**
	 * The strongest pilots are drawn left to right in the order measured, each bar as high as its
	 * level, with its PN offset written under it inside the chart.
	 */
	@Test
	public void pilotsKeepTheirOrderAndShowTheirOffsets() throws Exception
	{
		StubRun.start();
		CdmaOverAirMeasurement m = (CdmaOverAirMeasurement) new CdmaOverAirMeasurementGenerator().generate();
		CdmaTopNChart chart = new CdmaTopNChart();
		chart.setMeasurement(m);
		chart.setSize(70, 300);
		BufferedImage image = new BufferedImage(70, 300, BufferedImage.TYPE_INT_RGB);
		chart.paint(image.getGraphics());

		// the top of each red bar, left to right, and the lowest red row
		int[] tops = new int[3];
		int bars = 0, bottom = 0;
		boolean inBar = false;
		// A bar starts at a column with red after one without any; only the first three bars are
		// recorded.
		for (int x = 0; x < 70; x++)
		{
			int top = -1;
			for (int y = 0; y < 300; y++)
			{
				if (image.getRGB(x, y) == Color.red.getRGB())
				{
					if (top < 0) top = y;
					bottom = Math.max(bottom, y);
				}
			}
			if (top >= 0 && !inBar && bars < 3) tops[bars++] = top;
			inBar = top >= 0;
		}
		assertEquals(3, bars);
		// y grows downward, so rising tops mean each bar is lower than the one to its left: the
		// strongest pilot comes first.
		assertTrue(tops[0] < tops[1] && tops[1] < tops[2]);

		boolean offsets = false;
		// Yellow below the lowest red row is the offset text.
		for (int y = bottom + 1; y < 300; y++)
			for (int x = 0; x < 70; x++)
				offsets |= image.getRGB(x, y) == Color.yellow.getRGB();
		assertTrue(offsets);
		// The bars must not reach the last row, so the offsets fit inside the chart.
		assertFalse(bottom == 299);
	}

	/** Metrics are shown only while the strongest pilot is above -21 dB; channel power always. */
	@Test
	public void metricsNeedAPilotAboveTheLimit() throws Exception
	{
		StubRun.start();
		CdmaOverAirMeasurement m = (CdmaOverAirMeasurement) new CdmaOverAirMeasurementGenerator().generate();
		CdmaOverAirMetricsTable metrics = new CdmaOverAirMetricsTable();
		metrics.setMeasurement(m);
		MetricsTableModel column = metrics.getMetricsTables()[1].getModel();
		assertEquals("0.985", column.getValue(0));

		// -21000 is exactly the limit, which does not count as above it.
		m.setTopNPilotValues(new int[] {-21000, -22000, -25000});
		metrics.setMeasurement(m);
		assertEquals(ValueSource.NOT_MEASURED, column.getValue(0));
		// Row 1 is still shown with no pilot above the limit.
		assertFalse(ValueSource.NOT_MEASURED.equals(column.getValue(1)));
	}
}
