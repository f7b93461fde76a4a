/*
 * Drives the W-CDMA analyzer screen through simulated key presses. It picks the UMTS channel
 * standard and a frequency unit choice in the global display settings, loads the analyzer, then
 * keys in a channel, an averaging count and a threshold offset. After each step it polls the
 * metrics table or the analyzer's label text until the expected reading appears. The @After method
 * resets the shared settings the test changes, so later tests start from the same units, threshold
 * offset and averaging.
 */
package britevan.gui.umts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import britevan.gui.EntryField;
import britevan.gui.MainWindow;
import britevan.gui.StubKeys;
import britevan.gui.StubRun;
import britevan.gui.metrics.BasicMeasurementMetrics;
import britevan.gui.metrics.MetricsTableModel;
import britevan.gui.valueobject.Value;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.ListActuator;
import britevan.measurement.UMTSMeasurementSettings;
import britevan.util.Text;

import java.awt.Component;
import java.awt.Container;

import org.junit.After;
import org.junit.Test;

public class UMTSScreenTest
{
	/**
	 * The settings come from instance() accessors, so values sent here would otherwise carry over
	 * into other tests.
	 */
	@After
	public void defaults()
	{
		DisplayGlobalMeasurementSettings.instance().getChanFreqUnits().send(0);
		UMTSMeasurementSettings.instance().getThresholdOffset().send(0);
		UMTSMeasurementSettings.instance().getAveraging().send(0);
	}

	/**
	 * Only an exact match on the trimmed label is selected, and if several match, the last one
	 * wins. When nothing matches, the selection stays as it was and send() still runs.
	 */
	private static void select(ListActuator list, String label)
	{
		Value[] values = list.getValueList();
		for (int i = 0; i < values.length; i++)
			if (values[i].getLabel().trim().equals(label)) list.setSelectedIndex(i);
		list.send();
	}

	/**
	 * The W-CDMA analyzer measures the UMTS channel keyed in (10700 is 2140 MHz) and the threshold
	 * offset keyed in; an offset beyond 20 dB is refused.
	 */
	@Test
	public void analyzerFollowsChannelAndThreshold() throws Exception
	{
		StubRun.start();
		DisplayGlobalMeasurementSettings global = DisplayGlobalMeasurementSettings.instance();
		select(global.getChanStd(), "UMTS");
		global.getChanFreqUnits().send(1);
		UMTSAnalyzer analyzer = (UMTSAnalyzer) StubRun.load("umtsAn");
		StubKeys.press("Freq/Chan");
		StubKeys.press("Center Chan");
		StubKeys.enter("10700");
		MetricsTableModel metrics = ((BasicMeasurementMetrics) analyzer.getMeasurementMetrics()).getMetricsTables()[0].getModel();
		// Readings arrive asynchronously, so the loop polls up to 40 times at 100 ms, about 4 s,
		// before the assert checks the final value.
		for (int i = 0; i < 40 && !"2.14".equals(metrics.getValue(0)); i++) Thread.sleep(100);
		assertEquals("2.14", metrics.getValue(0));
		assertEquals("GHz", metrics.getUnits(0));

		// averaging on, 20 averages: the chart's readout counts up
		StubKeys.press("Averaging");
		StubKeys.enter("20");
		StubKeys.press("Averaging");
		// Matches the running-average readout once 2 to 20 of 20 sweeps are counted, for example
		// "(5/20)|". The (?s) flag lets .* span line breaks in the joined label text.
		String average = "(?s).*" + Text.Running_Average + " \\(([2-9]|1[0-9]|20)/20\\)\\|.*";
		for (int i = 0; i < 40 && !StubRun.labels(analyzer).matches(average); i++) Thread.sleep(100);
		assertTrue(StubRun.labels(analyzer), StubRun.labels(analyzer).matches(average));

		StubKeys.press("Setup");
		StubKeys.press("Auto Thres");
		StubKeys.enter("-5");
		String text = "Threshold -32.0 dB|";
		for (int i = 0; i < 40 && StubRun.labels(analyzer).indexOf(text) < 0; i++) Thread.sleep(100);
		assertTrue(StubRun.labels(analyzer), StubRun.labels(analyzer).indexOf(text) >= 0);
		StubKeys.enter("21");
		// The offset keeps -5000, the earlier -5 dB entry in thousandths of a dB, because the
		// refused 21 is not applied.
		assertEquals(-5000, UMTSMeasurementSettings.instance().getThresholdOffset().intValue());

		// the refused entry stays for correction, but not on the next screen
		MainWindow window = StubRun.start();
		assertEquals(1, entryFields(window.getContentPane()));
		StubRun.load("cdmaAn");
		assertEquals(0, entryFields(window.getContentPane()));
	}

	/**
	 * Counts EntryField components depth-first over the whole tree. A component that is not a
	 * Container adds no children.
	 */
	private static int entryFields(Component c)
	{
		int n = c instanceof EntryField ? 1 : 0;
		Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (int i = 0; i < children.length; i++) n += entryFields(children[i]);
		return n;
	}
}
