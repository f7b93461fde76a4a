package britevan.gui.spectrum;

import static org.junit.Assert.assertEquals;

import britevan.measurement.SpectrumMeasurementGenerator;
import britevan.measurement.SpectrumMeasurementSettings;

import java.awt.Color;

import org.junit.Test;

/**
 * The sweep time over the spectrum, from sweeps of the stub: in auto the stub reports the
 * resolution bandwidth it picks from the span; a long sweep is shown in seconds.
 */
public class SweepTimeDynamicLabelTest
{
	@Test
	public void sweepTimeInAutoAndOfANarrowManualResBw() throws Exception
	{
		SpectrumMeasurementSettings s = SpectrumMeasurementSettings.instance();
		// The span and auto setting are saved because the settings are shared; the finally block
		// puts them back.
		long span = s.getSpan().longValue();
		int auto = s.getAutoResBandWidth().intValue();
		// The label is never shown; formatValue is called on it directly.
		SweepTimeDynamicLabel label = new SweepTimeDynamicLabel(0, Color.white, null);
		try
		{
			s.getSpan().setValue(20000000L);
			// With this setting at 0, the stub picks a 200 kHz resolution bandwidth from the 20
			// MHz span and reports a sweep of 1.25 ms.
			s.getAutoResBandWidth().setValue(0);
			assertEquals("Swp 1.250 ms", label.formatValue(new SpectrumMeasurementGenerator().generate()));
			assertEquals(200000L, s.getResBandWidth().longValue());

			// 100 Hz over 20 MHz takes 5000 s, 5e9 microseconds, past an int
			s.getAutoResBandWidth().setValue(1);
			s.getResBandWidth().setValue(100);
			assertEquals("Swp 5000.000 s", label.formatValue(new SpectrumMeasurementGenerator().generate()));
		}
		finally
		{
			s.getSpan().setValue(span);
			s.getAutoResBandWidth().setValue(auto);
		}
	}
}
