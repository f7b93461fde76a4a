package britevan.gui.backhaul;

import static org.junit.Assert.assertTrue;

import britevan.gui.StubRun;

import org.junit.Test;

public class T1ScreenTest
{
	/** Mode > Backhaul shows each line test's state, level and counts; E1 runs at 2.048 MHz. */
	@Test
	public void t1AndE1Jobs() throws Exception
	{
		String t1 = StubRun.labels(StubRun.load("t1Analyzer"));
		// T1 runs at 1.544 MHz, and Elapsed Time must be the last label.
		assertTrue(t1, t1.matches("(?s).*Frame Sync\\|(Yes|No)\\|.*Frequency\\|1544000 Hz\\|.*Elapsed Time\\|[0-9]+ s\\|"));
		String e1 = StubRun.labels(StubRun.load("e1Analyzer"));
		assertTrue(e1, e1.indexOf("Frequency|2048000 Hz|") >= 0);
	}
}
