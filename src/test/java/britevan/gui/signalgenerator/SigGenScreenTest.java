package britevan.gui.signalgenerator;

import static org.junit.Assert.assertTrue;

import britevan.gui.StubRun;

import org.junit.Test;

public class SigGenScreenTest
{
	/** Mode > Tools > Signal Generator shows the output frequency, level and state the instrument reports. */
	@Test
	public void signalGeneratorJob() throws Exception
	{
		String labels = StubRun.labels(StubRun.load("source"));
		assertTrue(labels, labels.matches("Frequency [0-9.]+ [kMG]?Hz\\|Level -?[0-9.]+ dBm\\|RF Out (On|Off).*"));
	}
}
