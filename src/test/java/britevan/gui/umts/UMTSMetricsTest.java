/*
 * Builds a bare measurement from an int array and checks how UMTS metrics fill their first two
 * tables. It covers scaling, units, the dash for the -333000 not-measured value, and the colours
 * of a reading that is dashed or shown, first with the valid flag at index 3 set and then with it
 * cleared.
 */
package britevan.gui.umts;

import static org.junit.Assert.assertEquals;

import britevan.gui.metrics.MetricsTableModel;
import britevan.gui.metrics.ValueSource;
import britevan.measurement.IntegerReading;
import britevan.measurement.Measurement;
import britevan.measurement.Reading;

import java.awt.Color;

import org.junit.Test;

public class UMTSMetricsTest
{
	private static Measurement measurement(final int[] values)
	{
		return new Measurement() {
			public Reading[] getReadings()
			{
				// The readings are built from the array on each call, so they always show its
				// current contents.
				Reading[] readings = new Reading[values.length];
				for (int i = 0; i < values.length; i++) readings[i] = new IntegerReading(values[i]);
				return readings;
			}
			public String getMeasurementTitle() { return "UMTS"; }
			public void recycle() { }
		};
	}

	@Test
	public void tablesShowTheReadingsAndDashWhatIsNotMeasured()
	{
		int[] readings = new int[21];
		readings[3] = 1;              // valid
		readings[19] = 1850000000;    // frequency, Hz
		readings[1] = -333000;        // frequency error not measured
		readings[7] = -95000;         // noise floor, thousandths of a dB
		readings[4] = 35;             // EVM
		UMTSMetrics metrics = new UMTSMetrics();
		metrics.setMeasurement(measurement(readings));

		MetricsTableModel first = metrics.getMetricsTables()[0].getModel();
		assertEquals(5, first.getRowCount());
		// 1850000000 Hz shows as 1.85 GHz, and -95000 thousandths as -95.0 dB.
		assertEquals("1.85", first.getValue(0));
		assertEquals("GHz", first.getUnits(0));
		assertEquals(ValueSource.NOT_MEASURED, first.getValue(1));
		assertEquals(Color.gray, first.getValueColor(1));
		assertEquals("-95.0", first.getValue(3));
		assertEquals("dB", first.getUnits(3));
		assertEquals(Color.black, first.getValueColor(3));

		// an invalid measurement dashes all but the rows that ignore the flag
		readings[3] = 0;
		metrics.setMeasurement(measurement(readings));
		assertEquals("1.85", first.getValue(0));
		MetricsTableModel second = metrics.getMetricsTables()[1].getModel();
		// The second table's first row follows the valid flag, so with it cleared its value turns
		// to the not-measured dash and its label to gray.
		assertEquals(ValueSource.NOT_MEASURED, second.getValue(0));
		assertEquals(Color.gray, second.getLabelColor(0));
	}
}
