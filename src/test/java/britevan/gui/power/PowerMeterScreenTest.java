package britevan.gui.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import britevan.gui.StubRun;

import org.junit.Test;

public class PowerMeterScreenTest
{
	/** Powers are in thousandths of a dBm; watts take the prefix that keeps 1 to 999 units. */
	@Test
	public void dbmIsShownInWattsWithItsPrefix()
	{
		assertEquals("1.00 W", PowerMeterScreen.formatWatts(30000));
		assertEquals("2.00 W", PowerMeterScreen.formatWatts(33010));
		assertEquals("1.00 mW", PowerMeterScreen.formatWatts(0));
		assertEquals("100.00 mW", PowerMeterScreen.formatWatts(20000));
		assertEquals("1.00 uW", PowerMeterScreen.formatWatts(-30000));
		assertEquals("501.19 nW", PowerMeterScreen.formatWatts(-33000));
	}

	/** The power meter mode key shows the power the sensor reads in dBm and in watts. */
	@Test
	public void powerMeterJob() throws Exception
	{
		String labels = StubRun.labels(StubRun.load("pwrMeter"));
		assertTrue(labels, labels.matches("-?[0-9.]+ dBm\\|[0-9.]+ [pnum]?W\\|"));
	}
}
