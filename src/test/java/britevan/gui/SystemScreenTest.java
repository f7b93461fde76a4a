package britevan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import britevan.gui.cdma.LocationMonitorWindow;
import britevan.gui.html.HTMLRenderer;
import britevan.gui.menu.MenuPanel;
import britevan.gui.mode.ModeScreen;
import britevan.measurement.Command;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementReader;
import britevan.measurement.PowerSupplyMeasurement;
import britevan.measurement.SavedState;
import britevan.measurement.SystemMeasurementSettings;
import britevan.measurement.TimeFreqRefMeasurementSettings;
import britevan.util.Platform;
import britevan.util.Text;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The system key's screen in the running program (stub mode), driven through its soft keys as a
 * user does: settings reach the emulator and its reports show on the screen.
 */
public class SystemScreenTest
{
	/**
	 * Holds the local directory that deleteStatesRemovesASavedState saves states into.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MainWindow window;

	@Before
	public void setUp() throws Exception
	{
		window = StubRun.start();
		// settings are sent to the emulator only outside the unit test mode
		System.setProperty("britevan.unitTestMode", "false");
		onEdt(new Runnable() {
			public void run() {
				// key() sends its events through this manager, so it must belong to this window.
				GlobalKeyManager.makeInstance(window);
				window.loadScreen(new ModeScreen());
			}
		});
		// Control alone, then Ctrl+F4, opens the system screen, as the assertion below checks.
		key(KeyEvent.VK_CONTROL, InputEvent.CTRL_MASK);
		key(KeyEvent.VK_F4, InputEvent.CTRL_MASK);
		assertTrue(window.getCurrentScreen() instanceof SystemScreen);
	}

	@After
	public void tearDown() throws Exception
	{
		// Puts back the emulator settings the tests change: both references to 0 and screen auto
		// naming to 1. This runs before unit test mode is switched back on, since settings are
		// sent only outside it.
		TimeFreqRefMeasurementSettings.instance().getTimeFreqRef().send(0);
		TimeFreqRefMeasurementSettings.instance().getTimeRef().send(0);
		SystemMeasurementSettings.instance().getScreenAutoNameFile().send(1);
		onEdt(new Runnable() {
			public void run() {
				window.loadScreen(new ModeScreen());
			}
		});
		System.setProperty("britevan.unitTestMode", "true");
		// Otherwise later tests would keep using the temporary folder.
		System.clearProperty("britevan.localDirectory");
	}

	private static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	private void key(final int code, final int modifiers) throws Exception
	{
		onEdt(new Runnable() {
			public void run() {
				GlobalKeyManager.instance().keyPressed(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0L, modifiers, code,
					KeyEvent.CHAR_UNDEFINED));
			}
		});
	}

	/** Press soft keys: 'L' and 'R' pick the side, then the slot. */
	private void press(final String keys) throws Exception
	{
		onEdt(new Runnable() {
			public void run() {
				// Characters come in pairs, so an odd-length string throws at charAt(i + 1); a
				// slot is one digit, 0 to 9.
				for (int i = 0; i < keys.length(); i += 2) {
					MenuPanel side = keys.charAt(i) == 'L' ? window.getLeftMenuPanel() : window.getRightMenuPanel();
					side.invokeButton(keys.charAt(i + 1) - '0');
				}
			}
		});
	}

	/** Open a list key's list, move down, choose. */
	private void choose(String listKey, int down) throws Exception
	{
		press(listKey);
		for (int i = 0; i < down; i++) key(KeyEvent.VK_DOWN, 0);
		press("R0");
	}

	/** The value of a property the emulator holds for a topic. */
	private static String held(String topic, String property) throws Exception
	{
		// Gives the setting time to reach the emulator before it is asked for; the reply must be a
		// "set" command.
		Thread.sleep(300);
		Command reply = MeasurementFactory.instance().getCommandProcessor().call(Command.makeGetCommand(topic), "set");
		return reply.getProperty(property);
	}

	private String page()
	{
		Screen screen = window.getCurrentScreen();
		// The recondition screen has its own renderer; every other screen here is read as an
		// installed HTMLRenderer.
		if (screen instanceof BatteryReconditionScreen) return ((BatteryReconditionScreen) screen).htmlRenderer.getText();
		return ((HTMLRenderer) window.getInstalledDisplay()).getText();
	}

	private static void waitFor(Condition c) throws Exception
	{
		// Up to 50 × 100 ms = 5 s. It never fails by itself, so callers assert after it.
		for (int i = 0; i < 50 && !c.holds(); i++) Thread.sleep(100);
	}

	interface Condition
	{
		boolean holds();
	}

	/** Location/Reference > Fr/Time Ref: GPS as both references; the dot and footer follow. */
	@Test
	public void referencesReachTheInstrumentAndTheGpsDotFollows() throws Exception
	{
		press("R0");
		assertEquals(Text.Fr_slash_Time_Ref, window.getRightMenuPanel().getMenu().getTitle());
		// Two steps down the frequency reference list give freqRef 2, and one step down the time
		// reference list gives timeRef 1, as asserted below.
		choose("R0", 2);
		choose("R1", 1);
		assertEquals("2", held("timeFreqRef", "freqRef"));
		assertEquals("1", held("timeFreqRef", "timeRef"));

		// the emulator reports a GPS fix with PPS while GPS is the time reference
		waitFor(new Condition() {
			public boolean holds() {
				return window.isGpsLocked() && Color.green.equals(window.getGpsDotColor());
			}
		});
		assertTrue(window.isGpsLocked());
		assertEquals(Color.green, window.getGpsDotColor());

		// time reference off: unlocked at once, and the GPS frequency reference has no PPS
		press("R1");
		// One step up from timeRef 1 turns the time reference off.
		key(KeyEvent.VK_UP, 0);
		press("R0");
		// Checked without waiting, because the unlock must happen at once.
		assertFalse(window.isGpsLocked());
		assertEquals(Color.red, window.getGpsDotColor());
	}

	/** Location/Reference > GPS opens and closes the location monitor window. */
	@Test
	public void gpsKeyOpensTheLocationMonitor() throws Exception
	{
		press("R1");
		waitFor(new Condition() {
			public boolean holds() {
				return LocationMonitorWindow.instance().isVisible();
			}
		});
		assertTrue(LocationMonitorWindow.instance().isVisible());
		press("R1");
		waitFor(new Condition() {
			public boolean holds() {
				return !LocationMonitorWindow.instance().isVisible();
			}
		});
		assertFalse(LocationMonitorWindow.instance().isVisible());
	}

	/** More > System Stats > Battery shows the supply the emulator reports; Recondition runs. */
	@Test
	public void batteryReconditioningConfirmsAndShowsItsStatus() throws Exception
	{
		// More, System Stats, Battery.
		press("L6L0R2");
		assertTrue(page(), page().indexOf(Text.Battery + ": 100 %") >= 0);
		press("R0");
		assertTrue(window.getCurrentScreen() instanceof BatteryReconditionScreen);
		// Continue is enabled by the next power supply report
		waitFor(new Condition() {
			public boolean holds() {
				return window.getRightMenuPanel().getMenuItems()[0].isEnabled();
			}
		});
		press("R0");
		assertEquals("recondition", held("APM", "pwrMode"));
		// During a run, slot 6 becomes Abort.
		assertEquals(Text.Abort, window.getRightMenuPanel().getMenuItems()[6].getText());
		assertEquals(Text.Recondition_Battery, ((StatusBar) window.getStatusHandler()).getStatus());
		waitFor(new Condition() {
			public boolean holds() {
				return page().indexOf(Text.In_Process) >= 0;
			}
		});
		assertTrue(page(), page().indexOf(Text.In_Process) >= 0);

		press("R6");
		assertEquals("auto", held("APM", "pwrMode"));
		assertTrue(window.getCurrentScreen() instanceof SystemStatisticsScreen);
	}

	/**
	 * A run ended by power loss, by Abort after power loss, or by leaving with the Mode key gives
	 * the display its brightness back and the supply auto mode; a later power loss leaves the
	 * screens shown since alone.
	 */
	@Test
	public void reconditioningEndsWithBrightnessAndAutoMode() throws Exception
	{
		int brightness = Platform.getDisplayBrightness();
		press("L6L0R2");
		MeasurementReader reader = MeasurementFactory.instance().getMeasurementReader();
		// Only the reports power() sends reach the monitor from here on. The finally block adds
		// the listener back for later tests.
		reader.removeMeasurementListener(PowerSupplyMonitor.instance(), PowerSupplyMeasurement.class);
		try {
			startRun();
			// Power loss ends the run; the test waits below until the statistics screen shows.
			power(0);
			power(0);
			waitFor(new Condition() {
				public boolean holds() {
					return window.getCurrentScreen() instanceof SystemStatisticsScreen;
				}
			});
			assertEquals("auto", held("APM", "pwrMode"));
			assertEquals(brightness, Platform.getDisplayBrightness());

			startRun();
			power(0);
			// Abort after a power-loss report must also give the brightness back.
			press("R6");
			assertEquals(brightness, Platform.getDisplayBrightness());

			startRun();
			key(KeyEvent.VK_CONTROL, InputEvent.CTRL_MASK);
			// Ctrl+F1 is the Mode key; leaving this way ends the run.
			key(KeyEvent.VK_F1, InputEvent.CTRL_MASK);
			assertEquals("auto", held("APM", "pwrMode"));
			assertEquals(brightness, Platform.getDisplayBrightness());
			// Power loss after leaving must not bring back the statistics screen.
			power(0);
			power(0);
			// let the event thread run what the reports may have queued
			onEdt(new Runnable() {
				public void run() {
				}
			});
			assertTrue(window.getCurrentScreen() instanceof ModeScreen);
		} finally {
			reader.addMeasurementListener(PowerSupplyMonitor.instance(), PowerSupplyMeasurement.class);
		}
	}

	/** Recondition, a report of a supply that allows it, Continue. */
	private void startRun() throws Exception
	{
		press("R0");
		power(1);
		press("R0");
		assertEquals("recondition", held("APM", "pwrMode"));
		// The display is dark for as long as a run lasts.
		assertEquals(0, Platform.getDisplayBrightness());
	}

	/** The power supply reports external power (1) or none (0), with a full battery. */
	private static void power(int external) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Seven ints in the order PowerSupplyMeasurement.unpack reads them; only the first, the
		// external power flag, changes between calls.
		int[] fields = { external, 1, 0, 100, 12600, 250, 240 };
		for (int i = 0; i < fields.length; i++) out.writeInt(fields[i]);
		PowerSupplyMonitor.instance().measurementReceived(
			PowerSupplyMeasurement.unpack(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
	}

	/** More > Service > Adjustments > Time Base Adjustment: a step reaches the instrument. */
	@Test
	public void timeBaseStepReachesTheInstrument() throws Exception
	{
		// More, Service, Adjustments, Time Base Adjustment.
		press("L6L5R0R0");
		assertTrue(window.getCurrentScreen() instanceof TimeBaseAdjustmentScreen);
		String shown = ((JLabel) window.getInstalledDisplay()).getText();
		int dac = TimeBaseAdjustmentScreen.readDac();
		assertEquals(Text.Time_Base_DAC_Setting + ": " + dac, shown);
		press("R1");
		// Gives the DAC step time to reach the instrument.
		Thread.sleep(300);
		// One press of R1 raises the DAC by exactly 1.
		assertEquals(dac + 1, TimeBaseAdjustmentScreen.readDac());
		assertEquals(Text.Time_Base_DAC_Setting + ": " + (dac + 1), ((JLabel) window.getInstalledDisplay()).getText());
		press("R2");
	}

	/**
	 * Controls > IP Admin opens with DHCP on, so the address keys are disabled at once; the name
	 * and address typed with DHCP off reach the instrument on Save.
	 */
	@Test
	public void ipAdminFollowsDhcpAndSavesWhatIsTyped() throws Exception
	{
		// Controls, IP Admin.
		press("L4R0");
		assertEquals(Text.IP_Admin, window.getRightMenuPanel().getMenu().getTitle());
		assertEquals(Text.On, window.getRightMenuPanel().getMenuItems()[1].getBodyText());
		assertFalse(window.getRightMenuPanel().getMenuItems()[2].isEnabled());
		// Turns DHCP off, which enables the address keys.
		press("R1");
		assertTrue(window.getRightMenuPanel().getMenuItems()[2].isEnabled());
		type("R0", "probe-1");
		type("R2", "10.0.0.7");
		// R1 turns DHCP back on before R5 saves, so the instrument holds dhcp 1 with the typed
		// name and address.
		press("R1R5");
		Command held = MeasurementFactory.instance().getCommandProcessor().call(new Command("getNetworkConfig"), "setNetworkConfig");
		assertEquals("probe-1 10.0.0.7 1", held.getProperty("hostName") + " " + held.getProperty("ipAddress") + " " + held.getProperty("dhcp"));
	}

	/** Press a key that opens a text editor, clear the text, type, Enter. */
	private void type(String key, final String text) throws Exception
	{
		// R2 clears the editor's text before typing.
		press(key + "R2");
		onEdt(new Runnable() {
			public void run() {
				for (int i = 0; i < text.length(); i++)
					window.keyPressed(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_UNDEFINED, text.charAt(i)));
			}
		});
		// R0 is Enter.
		press("R0");
	}

	/** Save/Recall > Delete States takes a saved state off the instrument's list. */
	@Test
	public void deleteStatesRemovesASavedState() throws Exception
	{
		System.setProperty("britevan.localDirectory", folder.getRoot().getPath());
		// Saved into the temporary folder; it comes last in the deletable list.
		StateSaver.save("old");
		SavedState[] states = MeasurementFactory.instance().getDeletableSavedStates();
		assertEquals("old", states[states.length - 1].getName());
		// the system screen lists the states saved when it opens
		tearDown();
		System.setProperty("britevan.localDirectory", folder.getRoot().getPath());
		setUp();
		press("L5R1");
		// the list starts with << All >>
		for (int i = 0; i < states.length; i++) key(KeyEvent.VK_DOWN, 0);
		press("R0");
		press("R0");
		assertEquals(states.length - 1, MeasurementFactory.instance().getDeletableSavedStates().length);
	}

	/**
	 * Print Screen Setup > User Filename = User enables the file name and If File Exists keys; the
	 * file name key shows the name in use, opens with it and shows a name entered.
	 */
	@Test
	public void userFilenameEnablesNamingKeys() throws Exception
	{
		press("L1");
		// The file name key stays disabled until User naming is chosen.
		assertFalse(window.getRightMenuPanel().getMenuItems()[3].isEnabled());
		// Choosing User sends screenAutoName 0; tearDown sends 1 back.
		press("R2");
		assertEquals("0", held("system", "screenAutoName"));
		assertTrue(SystemMeasurementSettings.instance().isAutonameScreenFileUser());
		assertTrue(window.getRightMenuPanel().getMenuItems()[3].isEnabled());
		assertTrue(window.getRightMenuPanel().getMenuItems()[4].isEnabled());
		String name = SystemMeasurementSettings.instance().getScreenFilename();
		assertEquals(name, window.getRightMenuPanel().getMenuItems()[3].getBodyText());
		// Opening the editor and pressing Enter keeps the name unchanged.
		press("R3R0");
		assertEquals(name, held("system", "screenFilename"));
		type("R3", "shot7");
		assertEquals("shot7", window.getRightMenuPanel().getMenuItems()[3].getBodyText());
		assertEquals("shot7", held("system", "screenFilename"));
		// Puts back the name the test found.
		SystemMeasurementSettings.instance().sendScreenFilename(name);
	}
}
