/*
 * Checks the adjacent channel power analyzer in two ways: its pass and fail verdicts against
 * limits, on a measurement built from packed bytes, and a whole job in the stub-mode program
 * driven through soft keys and a list. ACPMeasurementSettings is a shared instance, so each limit
 * or toggle set here stays in force for the later assertions of the same test.
 */
package britevan.gui.acp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import britevan.gui.MainWindow;
import britevan.gui.StubRun;
import britevan.measurement.ACPMeasurement;
import britevan.measurement.ACPMeasurementSettings;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ACPAnalyzerTest
{
	/** A measurement of a center channel power and the low/high relative powers of two adjacent channels. */
	private static ACPMeasurement measurement(int center, int freqError, int[] adjacent) throws Exception
	{
		// Fields are written in the layout ACPMeasurement.unpack reads: center, frequency error,
		// pair count, then every adjacent slot padded with zeros, then a long and seven zero ints.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(center);
		out.writeInt(freqError);
		out.writeInt(adjacent.length / 2);
		for (int i = 0; i < 2 * ACPMeasurement.MAX_ADJ_CHANNELS; i++) out.writeInt(i < adjacent.length ? adjacent[i] : 0);
		out.writeLong(1960000000L);
		for (int i = 0; i < 7; i++) out.writeInt(0);
		return ACPMeasurement.unpack(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	/** Each limit is checked only while its toggle is on; an adjacent channel passes at or below its limit. */
	@Test
	public void limitsDecidePassAndFail() throws Exception
	{
		ACPMeasurementSettings s = ACPMeasurementSettings.instance();
		ACPAnalyzer analyzer = new ACPAnalyzer();
		// Pairs are low then high per channel: channel 0 is -45000/-44000, channel 1 is
		// -60000/-30000.
		analyzer.setMeasurement(measurement(-2000, 150, new int[] {-45000, -44000, -60000, -30000}));

		// With both toggles off, every verdict passes whatever the limits hold.
		s.getPowerLimitsToggle().setValue(0);
		s.getFrequencyLimitsToggle().setValue(0);
		assertTrue(analyzer.isCenterPowerPassing());
		assertTrue(analyzer.isAdjacentPassing(1, true));
		assertTrue(analyzer.isFrequencyErrorPassing());

		s.getPowerLimitsToggle().setValue(1);
		s.getCenterChanLowLimit().setValue(-1000);
		s.getCenterChanHighLimit().setValue(10000);
		// Channel 0 against -45000: low -45000 passes at the limit, high -44000 fails; channel 1
		// against -40000: low -60000 passes, high -30000 fails.
		s.getAdjChan1HighLimit().setValue(-45000);
		s.getAdjChan2HighLimit().setValue(-40000);
		assertFalse(analyzer.isCenterPowerPassing());
		assertTrue(analyzer.isAdjacentPassing(0, false));
		assertFalse(analyzer.isAdjacentPassing(0, true));
		assertTrue(analyzer.isAdjacentPassing(1, false));
		assertFalse(analyzer.isAdjacentPassing(1, true));
		// Center -2000 failed against a low limit of -1000 and passes once the bound equals it.
		s.getCenterChanLowLimit().setValue(-2000);
		assertTrue(analyzer.isCenterPowerPassing());

		s.getFrequencyLimitsToggle().setValue(1);
		s.getFrequencyLowLimit().setValue(-100);
		s.getFrequencyHighLimit().setValue(100);
		// Error 150 is above the high limit 100; raising that limit to 150 makes it pass.
		assertFalse(analyzer.isFrequencyErrorPassing());
		s.getFrequencyHighLimit().setValue(150);
		assertTrue(analyzer.isFrequencyErrorPassing());
	}

	/**
	 * Mode > Tools > Adjacent Channel Power shows the channel power and each adjacent channel's;
	 * ACP Format > Format Type List, Format List GSM measures the three GSM adjacent channels.
	 */
	@Test
	public void adjacentChannelPowerJob() throws Exception
	{
		// load returns once a digit shows in the analyzer's labels.
		final Component analyzer = StubRun.load("adjChan");
		String labels = StubRun.labels(analyzer);
		assertTrue(labels, labels.matches("(?s).*Chan Pwr -?[0-9.]+ dBm\\|.*L1 -?[0-9.]+ dBc\\|U1 -?[0-9.]+ dBc\\|.*"));

		final MainWindow window = StubRun.start();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Left key 2, then right key 0 pressed until the format type reads 1, then right
				// key 2 opens the list; all of it runs on the event thread.
				window.getLeftMenuPanel().invokeButton(2);
				while (ACPMeasurementSettings.instance().getFormatType().intValue() != 1)
					window.getRightMenuPanel().invokeButton(0);
				window.getRightMenuPanel().invokeButton(2);
				// Entry 3 confirmed with right key 0 gives the 200000 primary width checked below.
				findList(window.getContentPane()).setSelectedIndex(3);
				window.getRightMenuPanel().invokeButton(0);
			}
		});
		assertEquals(200000, ACPMeasurementSettings.instance().getPriChanWidth().longValue());
		// Waits up to five seconds for a third adjacent channel to be drawn.
		for (int i = 0; i < 50 && !StubRun.labels(analyzer).contains("|L3 "); i++) Thread.sleep(100);
		labels = StubRun.labels(analyzer);
		assertTrue(labels, labels.matches("(?s).*L3 -?[0-9.]+ dBc\\|U3 -?[0-9.]+ dBc\\|.*"));
	}

	/**
	 * Depth-first search returning the first JList found, or null.
	 */
	private static JList findList(Component c)
	{
		if (c instanceof JList) return (JList) c;
		Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (int i = 0; i < children.length; i++)
			if (findList(children[i]) != null) return findList(children[i]);
		return null;
	}
}
