package britevan.gui.gsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import britevan.gui.StubKeys;
import britevan.gui.StubRun;
import britevan.gui.TabDelimitable;
import britevan.gui.metrics.MetricsTableModel;
import britevan.gui.metrics.ValueSource;
import britevan.gui.valueobject.Value;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.GsmMeasurementSettings;
import britevan.measurement.ListActuator;
import britevan.measurement.SystemMeasurementSettings;
import britevan.measurement.gsm.GsmMeasurement;
import britevan.measurement.gsm.GsmMeasurementGenerator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class GsmScreenTest
{
	/**
	 * Puts back units 0, range scan, power order, an empty channel list and no trace saving. These
	 * are singletons that each test leaves changed.
	 */
	@After
	public void frequencyUnits()
	{
		DisplayGlobalMeasurementSettings.instance().getChanFreqUnits().send(0);
		select(GsmMeasurementSettings.instance().getScanMode(), "Range");
		select(GsmMeasurementSettings.instance().getAutoOrder(), "Pwr");
		GsmMeasurementSettings.instance().getChannelList().setValue("");
		GsmMeasurementSettings.instance().getChannelList().send();
		SystemMeasurementSettings.instance().getSaveIncludeTraceActuator().send(0);
	}

	/** Waits until the analyzer shows a measurement of the scan type with the trace length. */
	private static void await(GsmAnalyzer analyzer, int scanType, int length) throws Exception
	{
		GsmMeasurement m = null;
		// Polls up to 4 s for a measurement of that scan type and trace length, then waits 1 s
		// more. It never fails on timeout; the caller's asserts do.
		for (int i = 0; i < 40 && (m == null || m.getTypeOfChannelScan() != scanType || m.getTraceLength() != length); i++)
		{
			Thread.sleep(100);
			m = (GsmMeasurement) analyzer.getMeasurement();
		}
		Thread.sleep(1000);
	}

	/** The last saved row that starts with the text, after setting the measurement m if given. */
	private static String savedRow(final GsmAnalyzer analyzer, final GsmMeasurement m, String start) throws Exception
	{
		// The one-element array lets the event-thread runnable hand the rows back.
		final TabDelimitable[][] rows = new TabDelimitable[1][];
		// invokeAndWait blocks until the event thread has set the measurement and built the rows
		// from it.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				if (m != null) analyzer.setMeasurement(m);
				rows[0] = analyzer.createReadingFields();
			}
		});
		String row = "";
		for (int i = 0; i < rows[0].length; i++)
			if (rows[0][i].toTabDelimitedString().startsWith(start)) row = rows[0][i].toTabDelimitedString();
		return row;
	}

	private static void select(ListActuator list, String label)
	{
		Value[] values = list.getValueList();
		for (int i = 0; i < values.length; i++)
			if (values[i].getLabel().trim().equals(label)) list.setSelectedIndex(i);
		list.send();
	}

	/**
	 * In GSM-900 the range scan starts at the channel keyed in (channel 60 is 947.0 MHz) and steps
	 * one 200 kHz channel a bar; a start frequency under the range is refused.
	 */
	@Test
	public void rangeScanFollowsTheStartChannelOfItsBand() throws Exception
	{
		StubRun.start();
		DisplayGlobalMeasurementSettings global = DisplayGlobalMeasurementSettings.instance();
		select(global.getChanStd(), "GSM-900");
		global.getChanFreqUnits().send(1);
		GsmAnalyzer analyzer = (GsmAnalyzer) StubRun.load("gsmAn");
		StubKeys.press("Freq/Chan");
		StubKeys.press("Start Chan");
		StubKeys.enter("60");
		GsmMeasurement m = null;
		// The start centre frequency is in kHz: 947000 is 947.0 MHz, channel 60's frequency.
		for (int i = 0; i < 40 && (m == null || m.getStartCentFreq() != 947000); i++)
		{
			Thread.sleep(100);
			m = (GsmMeasurement) analyzer.getMeasurement();
		}
		assertEquals(947000000L, m.getFrequencyForChannel(0));
		// Bar 1 is one 200 kHz step above bar 0.
		assertEquals(947200000L, m.getFrequencyForChannel(1));

		StubKeys.press("Freq/Chan");
		StubKeys.press("Start Freq");
		// 5 MHz lies below GSM-900's range and is refused, so the start stays at 947 MHz.
		StubKeys.type("5");
		StubKeys.press("MHz");
		assertEquals(947000000L, GsmMeasurementSettings.instance().getStartFreq().longValue());
	}

	/**
	 * An auto scan from 935 MHz has its first bar at 935 MHz, also while a later measurement from
	 * 1805 MHz is unpacked, and saves that bar's row with 935 MHz.
	 */
	@Test
	public void autoScanBarsKeepTheirOwnFrequencies() throws Exception
	{
		final GsmAnalyzer analyzer = (GsmAnalyzer) StubRun.load("gsmAn");
		GsmMeasurementSettings settings = GsmMeasurementSettings.instance();
		select(settings.getScanMode(), "Auto");
		// The first measurement is generated at 935 MHz and a second at 1805 MHz. The first must
		// keep its own frequencies and not take those of the later one.
		settings.getStartFreq().send(935000000L);
		GsmMeasurement first = (GsmMeasurement) new GsmMeasurementGenerator().generate();
		settings.getStartFreq().send(1805000000L);
		new GsmMeasurementGenerator().generate();
		assertEquals(935000000L, first.getFrequencyForChannel(0));

		settings.getStartFreq().send(935000000L);
		SystemMeasurementSettings.instance().getSaveIncludeTraceActuator().send(1);
		// Scan type 1 with 20 bars is the auto scan in these tests; range is type 0 and list is
		// type 2.
		await(analyzer, 1, 20);
		String bar1 = savedRow(analyzer, null, "1\t");
		// A bar's row starts with the bar number, followed by its frequency in Hz.
		assertTrue(bar1, bar1.startsWith("1\t935000000\tHz"));
	}

	/**
	 * An auto scan in frequency order that finds 935.2 MHz before 935.0 MHz saves each decoded
	 * channel's row with its own frequency: 935.2 MHz with the BSIC of the first one found, 7.
	 */
	@Test
	public void autoScanInFrequencyOrderSavesDecodedChannelsWithTheirFrequencies() throws Exception
	{
		final GsmAnalyzer analyzer = (GsmAnalyzer) StubRun.load("gsmAn");
		GsmMeasurementSettings settings = GsmMeasurementSettings.instance();
		select(settings.getScanMode(), "Auto");
		select(settings.getAutoOrder(), "Freq");
		settings.getStartFreq().send(935000000L);
		SystemMeasurementSettings.instance().getSaveIncludeTraceActuator().send(1);
		await(analyzer, 1, 20);
		byte[] payload = new GsmMeasurementGenerator().createPayload();
		// the channel frequencies (kHz) follow the channel count, 256 powers and the decoded count
		ByteBuffer.wrap(payload).putInt(1032, 935200).putInt(1036, 935000);
		GsmMeasurement m = GsmMeasurement.unpack(new DataInputStream(new ByteArrayInputStream(payload)));
		String row = savedRow(analyzer, m, "935200000\t");
		// Column 6 of the row carries the BSIC. An empty row means no row for 935.2 MHz was saved.
		assertTrue(row, row.length() > 0 && row.split("\t")[6].equals("7"));
	}

	/**
	 * A range scan decodes the channel at its position, the first entry of the decoded readings:
	 * after an auto scan, Max TS Pwr on the sixth bar shows that entry, as BSIC and the others do.
	 */
	@Test
	public void rangeScanAfterAnAutoScanShowsTheDecodedMaxPower() throws Exception
	{
		final GsmAnalyzer analyzer = (GsmAnalyzer) StubRun.load("gsmAn");
		GsmMeasurementSettings settings = GsmMeasurementSettings.instance();
		select(settings.getScanMode(), "Auto");
		await(analyzer, 1, 20);
		select(settings.getScanMode(), "Range");
		// Sets the decode position to the sixth bar, which is the start plus five steps.
		settings.getDecodeCf().send(settings.getStartFreq().longValue() + 5 * settings.getStepSize().longValue());
		await(analyzer, 0, 13);
		final String[] shown = new String[2];
		// The table value and the measurement's peaks are read together on the event thread, so
		// both come from the same measurement.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				GsmMetrics metrics = (GsmMetrics) analyzer.getMeasurementMetrics();
				shown[0] = metrics.getMetricsTables()[1].getModel().getValue(0);
				int[] peaks = ((GsmMeasurement) metrics.getMeasurement()).getPkTsPwrArr();
				// The expected text is formatted the same way the table formats dBm, so only the
				// choice of entry can differ.
				shown[1] = GsmMetrics.dBm.formatWithUnits(peaks[0], new String[2])[0];
			}
		});
		assertEquals(shown[1], shown[0]);
	}

	/**
	 * With the position on the eighth of ten list channels (BSIC 34), a list cut to three channels
	 * shows its first channel (BSIC 7), and an empty list shows no channel readings.
	 */
	@Test
	public void listScanReadingsFollowAShorterList() throws Exception
	{
		GsmAnalyzer analyzer = (GsmAnalyzer) StubRun.load("gsmAn");
		GsmMeasurementSettings settings = GsmMeasurementSettings.instance();
		// Ten channels in kHz, 200 kHz apart; the decode position 936400 is the eighth.
		settings.getChannelList().setValue("935000 935200 935400 935600 935800 936000 936200 936400 936600 936800");
		settings.getChannelList().send();
		select(settings.getScanMode(), "List");
		settings.getDecodeCf().send(936400000L);
		await(analyzer, 2, 10);
		MetricsTableModel column = ((GsmMetrics) analyzer.getMeasurementMetrics()).getMetricsTables()[0].getModel();
		assertEquals("34", column.getValue(2));

		settings.getChannelList().setValue("935000 935200 935400");
		settings.getChannelList().send();
		// Cut to three channels, the eighth position is past the end of the list, so the readings
		// show the first channel.
		await(analyzer, 2, 3);
		assertEquals("7", column.getValue(2));

		settings.getChannelList().setValue("");
		settings.getChannelList().send();
		// An empty list gives a trace length of 0, and the channel rows read NOT_MEASURED.
		await(analyzer, 2, 0);
		assertEquals(ValueSource.NOT_MEASURED, column.getValue(1));
		assertEquals(ValueSource.NOT_MEASURED, column.getValue(2));
	}
}
