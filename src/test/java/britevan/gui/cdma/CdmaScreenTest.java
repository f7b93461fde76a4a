package britevan.gui.cdma;

import static org.junit.Assert.assertTrue;

import britevan.gui.StubRun;

import org.junit.Test;

public class CdmaScreenTest
{
	/** The CDMA analyzer shows threshold and metrics; over air adds pilot dominance and the top pilots. */
	@Test
	public void analyzerAndOverAirJobs() throws Exception
	{
		String analyzer = StubRun.labels(StubRun.load("cdmaAn"));
		assertTrue(analyzer, analyzer.matches("(?s).*Threshold -?[0-9.]+ dB\\|.*"));
		CdmaAnalyzer overAir = (CdmaAnalyzer) StubRun.load("cdmaOa");
		String labels = StubRun.labels(overAir);
		assertTrue(labels, labels.matches("(?s).*Pilot\\|Dominance\\|[-0-9.<> ]+\\| dB\\|.*"));
		assertTrue(overAir.getCharts()[2] instanceof CdmaTopNChart);
		assertTrue(overAir.getCharts()[2].getMeasurement() != null);
	}
}
