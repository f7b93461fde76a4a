package britevan.gui.spectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import britevan.gui.ActuatorEditor;
import britevan.gui.MainWindow;
import britevan.gui.StubRun;
import britevan.gui.widgets.EListModel;
import britevan.measurement.ChannelScannerMeasurement;
import britevan.measurement.ChannelScannerMeasurementSettings;
import britevan.measurement.FrequencyActuator;
import britevan.util.chanstd.Band;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ChannelScannerScreenTest
{
	/**
	 * This searches depth first and returns the first JList found, or null.
	 */
	private static JList findList(Component c)
	{
		if (c instanceof JList) return (JList) c;
		Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (int i = 0; i < children.length; i++)
			if (findList(children[i]) != null) return findList(children[i]);
		return null;
	}

	/** Opens the list key at slot of the right menu, picks index and presses Select. */
	private static void pick(final MainWindow window, final int slot, final int index) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The key at slot opens the list, and slot 0 of the right menu then acts as
				// Select.
				window.getRightMenuPanel().invokeButton(slot);
				findList(window.getContentPane()).setSelectedIndex(index);
				window.getRightMenuPanel().invokeButton(0);
			}
		});
	}

	private static void press(final MainWindow window, final boolean left, final int slot) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				(left ? window.getLeftMenuPanel() : window.getRightMenuPanel()).invokeButton(slot);
			}
		});
	}

	/**
	 * Mode > Tools > Channel Scanner: a GSM channel standard sets the step and the measurement
	 * format; a range scan reports each channel's frequency from the start and step; a list
	 * format sets the bandwidth and time; a list scan measures the seeded channels, one of them
	 * edited in the list.
	 */
	@Test
	public void channelScannerJob() throws Exception
	{
		final ChannelScannerAnalyzer analyzer = (ChannelScannerAnalyzer) StubRun.load("chScan");
		final MainWindow window = StubRun.start();
		final ChannelScannerMeasurementSettings s = ChannelScannerMeasurementSettings.instance();
		// If no band has this long name, the loop runs off the array and throws.
		int gsm = 0;
		while (!Band.getBands()[gsm].getLongName().equals("GSM-900")) gsm++;

		// Freq/Chan: Range scan, CS Chan Std GSM-900, start 935 MHz, 5 channels
		press(window, true, 0);
		// The first right key toggles the scan mode, so it is pressed only when the mode is not
		// range already.
		if (s.getScanMode().intValue() != ChannelScannerMeasurement.SCANTYPE_RANGE) press(window, false, 0);
		pick(window, 5, gsm);
		// The GSM standard sets a 200 kHz step and a 200 kHz measurement bandwidth, with a
		// measurement time of 4615.
		assertEquals(200000, s.getStepSize().longValue());
		assertEquals(200000, s.getMeasBW().longValue());
		assertEquals(4615, s.getMeasTime().longValue());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				s.getStartFreq().send(935000000L);
				s.getNumChans().send(5);
			}
		});
		// Five channels 200 kHz apart from 935 MHz end at 935 + 4 x 0.2 = 935.8 MHz.
		for (int i = 0; i < 50 && !StubRun.labels(analyzer).contains("935.000,935.800 MHz"); i++) Thread.sleep(100);
		assertTrue(StubRun.labels(analyzer), StubRun.labels(analyzer).matches(".*\\|Chan Std GSM\\|935.000,935.800 MHz\\|.*"));
		ChannelScannerMeasurement m = (ChannelScannerMeasurement) analyzer.getMeasurement();
		assertEquals(5, m.getNumChannels());
		assertEquals(935000000L, m.getFrequencyForChannel(0));
		assertEquals(935800000L, m.getFrequencyForChannel(4));

		// CS Chan Std IMT-2000, start 2140 MHz, 5 MHz steps: the saved fifth channel is 2160 MHz, channel 1000
		int imt = 0;
		while (!Band.getBands()[imt].getLongName().equals("IMT-2000 cdma2000")) imt++;
		// Starting at 2140 MHz with 5 MHz steps, the fifth channel is 2140 + 4 x 5 = 2160 MHz.
		pick(window, 5, imt);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				s.getStartFreq().send(2140000000L);
				s.getStepSize().send(5000000L);
			}
		});
		for (int i = 0; i < 50 && !StubRun.labels(analyzer).contains("2160.000 MHz"); i++) Thread.sleep(100);
		assertTrue(StubRun.labels(analyzer), StubRun.labels(analyzer).contains("|2140.000,2160.000 MHz|"));
		// Reading field 6 is the saved row of the last channel: count 5, channel 1000, then
		// 2160.000 MHz.
		String saved = analyzer.createReadingFields()[6].toTabDelimitedString();
		assertTrue(saved, saved.startsWith("5\t1000\tCh\t2160.000\tMHz\t"));

		// Format/BW: Format Type List, Format List W-CDMA
		press(window, true, 2);
		press(window, false, 0);
		assertEquals(1, s.getFormatType().intValue());
		// Entry 7 of the format list is W-CDMA, giving a 3.84 MHz bandwidth and a time of 10000.
		pick(window, 2, 7);
		assertEquals(3840000, s.getMeasBW().longValue());
		assertEquals(10000, s.getMeasTime().longValue());

		// Freq/Chan: List scan of the seeded list, its second entry edited to 836.5 MHz
		press(window, true, 0);
		press(window, false, 0);
		assertEquals(ChannelScannerMeasurement.SCANTYPE_LIST, s.getScanMode().intValue());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Right key 1 opens the channel list, whose first entry shows 835. Slot 3 edits
				// the selected entry, and slots 2 and 0 then close the edit and the list.
				window.getRightMenuPanel().invokeButton(1);
				JList list = findList(window.getContentPane());
				assertEquals("835", String.valueOf(list.getModel().getElementAt(0)));
				list.setSelectedIndex(1);
				ActuatorEditor edit = (ActuatorEditor) window.getRightMenuPanel().getMenuItems()[3];
				edit.press();
				for (int i = 0; i < "836.5".length(); i++)
					edit.getField().keyPressed(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, 0, "836.5".charAt(i)));
				window.getRightMenuPanel().invokeButton(2);
				window.getRightMenuPanel().invokeButton(0);
			}
		});
		// The list holds 100 Hz units, so 8365000 is 836.5 MHz; the other five seeded entries are
		// unchanged.
		assertEquals("8350000 8365000 8370000 8800000 8810000 8820000", s.getChannelList().toString());
		// The measurement takes a while to reflect the six listed channels, so this polls for it.
		for (int i = 0; i < 50 && ((ChannelScannerMeasurement) analyzer.getMeasurement()).getNumChannels() != 6; i++)
			Thread.sleep(100);
		m = (ChannelScannerMeasurement) analyzer.getMeasurement();
		assertEquals(ChannelScannerMeasurement.SCANTYPE_LIST, m.getScanType());
		assertEquals(836500000L, m.getFrequencyForChannel(1));
		// The scan mode key is pressed once more, which takes the shared settings out of list
		// scan.
		press(window, false, 0);
	}

	/**
	 * The channel list travels in units of 100 Hz, space separated: a token that is not a number
	 * is dropped when the list is read back.
	 */
	@Test
	public void channelListIsReadInHectohertz() throws Exception
	{
		StubRun.start();
		// 8700300 x 100 Hz = 870.03 MHz and 8815200 x 100 Hz = 881.52 MHz; the x token is dropped,
		// which leaves two entries.
		ChannelScannerMeasurementSettings.instance().getChannelList().setValue("8700300 x 8815200");
		EListModel model = new ChannelScannerScreen().new FrequencyListModelGetter().getModel();
		assertEquals(2, model.size());
		assertEquals(870030000L, ((FrequencyActuator) model.getItem(0)).longValue());
		assertEquals(881520000L, ((FrequencyActuator) model.getItem(1)).longValue());
	}
}
