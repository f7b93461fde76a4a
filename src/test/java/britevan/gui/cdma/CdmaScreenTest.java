/*
 * Loads the CDMA analyzer and over-air screens through StubRun and checks their shown labels
 * against regular expressions. It also checks the over-air screen's third chart and the rows that
 * screen saves. The second test sets shared singleton settings before saving, then sets the
 * save-trace flag and the over-air reference back in a finally block so later tests start from
 * them.
 */
package britevan.gui.cdma;

import static org.junit.Assert.assertTrue;

import britevan.gui.StubRun;
import britevan.gui.TabDelimitable;
import britevan.measurement.CdmaMeasurementSettings;
import britevan.measurement.CdmaOverAirMeasurementSettings;
import britevan.measurement.SystemMeasurementSettings;

import org.junit.Test;

public class CdmaScreenTest
{
	/** The CDMA analyzer shows threshold and metrics; over air adds pilot dominance and the top pilots. */
	@Test
	public void analyzerAndOverAirJobs() throws Exception
	{
		String analyzer = StubRun.labels(StubRun.load("cdmaAn"));
		// The (?s) flag lets .* cross line breaks in the joined labels; the pattern needs a signed
		// decimal threshold followed by " dB" and the | that ends each label.
		assertTrue(analyzer, analyzer.matches("(?s).*Threshold -?[0-9.]+ dB\\|.*"));
		CdmaAnalyzer overAir = (CdmaAnalyzer) StubRun.load("cdmaOa");
		String labels = StubRun.labels(overAir);
		// The dominance value may hold digits, signs, points, < or > and spaces, with " dB" as the
		// next label.
		assertTrue(labels, labels.matches("(?s).*Pilot\\|Dominance\\|[-0-9.<> ]+\\| dB\\|.*"));
		// Index 2 is the third chart: it must be a top-N chart that already holds a measurement.
		assertTrue(overAir.getCharts()[2] instanceof CdmaTopNChart);
		assertTrue(overAir.getCharts()[2].getMeasurement() != null);
	}

	/** Saved with its trace, the over-air analyzer's bars are in dB while its own reference is Rel. */
	@Test
	public void overAirSavesTheTraceInItsReference() throws Exception
	{
		CdmaAnalyzer overAir = (CdmaAnalyzer) StubRun.load("cdmaOa");
		// The CDMA reference is 1 while the over-air one is 0, so the saved bars show which
		// reference the over-air screen follows.
		CdmaMeasurementSettings.instance().getReference().send(1);
		CdmaOverAirMeasurementSettings.instance().getReference().send(0);
		SystemMeasurementSettings.instance().getSaveIncludeTraceActuator().send(1);
		try
		{
			TabDelimitable[] rows = overAir.createReadingFields();
			String saved = "";
			for (int i = 0; i < rows.length; i++) saved += rows[i].toTabDelimitedString() + "\n";
			// The threshold row is label, value and unit split by tabs; a later row must carry the
			// trace's "Channel Power (dB)" header.
			assertTrue(saved, saved.matches("(?s).*\nCDP Power Threshold\t-?[0-9.]+\tdB\n.*\tChannel Power \\(dB\\)\t.*"));
		}
		finally
		{
			SystemMeasurementSettings.instance().getSaveIncludeTraceActuator().send(0);
			CdmaOverAirMeasurementSettings.instance().getReference().send(1);
		}
	}
}
