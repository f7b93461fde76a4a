package britevan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import britevan.gui.mode.ModeScreen;
import britevan.measurement.SavedState;
import britevan.measurement.SpectrumMeasurementSettings;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.Text;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The save state, recall state, preset, save data and print screen keys on the spectrum analyzer of the
 * running program (stub mode).
 */
public class SaveRecallPrintTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MainWindow window;

	@Before
	public void setUp() throws Exception
	{
		// This is switched off so the program behaves as outside unit tests; tearDown sets it back
		// to true.
		System.setProperty("britevan.unitTestMode", "false");
		// Files are saved to the temporary folder, and saved() checks that each file's parent is
		// that folder.
		System.setProperty("britevan.localDirectory", folder.getRoot().getPath());
		StubRun.load("spectrum");
		window = StubRun.start();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The key manager is tied to this window, since key() sends through
				// GlobalKeyManager.instance().
				GlobalKeyManager.makeInstance(window);
				// The status is cleared so that saved() waits for this test's report, not a
				// leftover one.
				window.getStatusHandler().setStatus("");
			}
		});
	}

	@After
	public void tearDown() throws Exception
	{
		// These shared settings are put back to 0 and 1, since the next test gets the same
		// instances.
		SystemMeasurementSettings.instance().getSaveIncludeTraceActuator().send(0);
		SystemMeasurementSettings.instance().getDataAutoNameFile().send(1);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window.loadScreen(new ModeScreen());
			}
		});
		System.clearProperty("britevan.localDirectory");
		System.setProperty("britevan.unitTestMode", "true");
	}

	/** A key with Ctrl held; what it starts on the event thread is let run. */
	private void ctrl(int code) throws Exception
	{
		key(KeyEvent.VK_CONTROL, InputEvent.CTRL_MASK, KeyEvent.CHAR_UNDEFINED);
		key(code, InputEvent.CTRL_MASK, KeyEvent.CHAR_UNDEFINED);
		settle();
	}

	/**
	 * An empty invokeAndWait returns only after every event queued before it has run.
	 */
	private void settle() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	private void key(final int code, final int modifiers, final char c) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				GlobalKeyManager.instance().keyPressed(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0L, modifiers, code, c));
			}
		});
	}

	/** A key the current screen takes, as the typing of a name. */
	private void type(final int code, final char c) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window.keyPressed(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0L, 0, code, c));
			}
		});
	}

	private void softKey(final int slot) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window.getRightMenuPanel().invokeButton(slot);
			}
		});
	}

	/** The one file the program saved in the local directory, once its save is reported. */
	private File saved(String status) throws Exception
	{
		StatusBar bar = (StatusBar) window.getStatusHandler();
		// This polls up to 50 times, 100 ms apart (about 5 s), because the save is reported after
		// the key has been handled.
		for (int i = 0; i < 50 && !bar.getStatus().startsWith(status); i++) Thread.sleep(100);
		assertTrue(bar.getStatus(), bar.getStatus().startsWith(status + ": "));
		// The status reads "<status>: <path>", so the path starts after the colon and the space.
		File file = new File(bar.getStatus().substring(status.length() + 2));
		assertEquals(folder.getRoot(), file.getParentFile());
		return file;
	}

	@Test
	public void aNamedStateIsKeptAndRecalled() throws Exception
	{
		SpectrumMeasurementSettings.instance().getCenterFrequency().send(1010000000L);
		ctrl(KeyEvent.VK_F3);
		softKey(0);
		softKey(2);
		String name = "kept";
		for (int i = 0; i < name.length(); i++) type(KeyEvent.VK_UNDEFINED, name.charAt(i));
		softKey(0);
		// This is changed after saving, so only a recall of the saved state brings back 1010 MHz.
		SpectrumMeasurementSettings.instance().getCenterFrequency().send(1020000000L);
		// let the instrument's confirming echo go by, as it does before a user's next key
		Thread.sleep(300);

		ctrl(KeyEvent.VK_F6);
		StateRecaller recaller = (StateRecaller) window.getCurrentScreen();
		// This steps down the list, at most 20 times, until the saved name is selected.
		for (int i = 0; i < 20 && !name.equals(((SavedState) recaller.list.getSelectedValue()).getName()); i++) {
			type(KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
		}
		softKey(0);
		assertTrue(window.getCurrentScreen() instanceof ModeScreen);

		StubRun.load("spectrum");
		assertEquals(1010000000L, SpectrumMeasurementSettings.instance().getCenterFrequency().longValue());
	}

	/**
	 * Preset, even from the save state screen, shows the Mode menu; the spectrum analyzer left
	 * follows its settings no more.
	 */
	@Test
	public void presetBringsBackThePowerUpSettings() throws Exception
	{
		// The analyzer is kept from before preset, to check that it no longer follows the
		// settings.
		Component analyzer = ((MeasurementScreen) window.getCurrentScreen()).getAnalyzer();
		SpectrumMeasurementSettings.instance().getSpan().send(4321000L);
		ctrl(KeyEvent.VK_F3);
		// F9 without Ctrl is preset.
		key(KeyEvent.VK_F9, 0, KeyEvent.CHAR_UNDEFINED);
		assertTrue(window.getCurrentScreen() instanceof ModeScreen);
		assertFalse(StateSaver.isActive);
		assertTrue(SpectrumMeasurementSettings.instance().getSpan().longValue() != 4321000L);
		settle();
		// The labels are read after preset; changing centre and reference below must leave them as
		// they are.
		String shown = StubRun.labels(analyzer);
		SpectrumMeasurementSettings.instance().getCenterFrequency().send(1234000000L);
		SpectrumMeasurementSettings.instance().getRefLevel().send(-47000L);
		settle();
		assertEquals(shown, StubRun.labels(analyzer));
	}

	/** A named data file: Auto Incr numbers each save, Append adds each save to the file. */
	@Test
	public void saveDataFollowsIfFileExists() throws Exception
	{
		SystemMeasurementSettings settings = SystemMeasurementSettings.instance();
		settings.getDataAutoNameFile().send(SystemMeasurementSettings.VALUE_AUTONAME_USER);
		settings.setDataFilename("run");
		// Value 2 is Auto Incr: each save gets the next number, so the second one is run2.xls.
		settings.getDataFileExists().send(2);
		ctrl(KeyEvent.VK_F2);
		ctrl(KeyEvent.VK_F2);
		assertEquals("run2.xls", saved(Text.Save_Data).getName());
		// Value 4 is Append: both saves go into run.xls.
		settings.getDataFileExists().send(4);
		ctrl(KeyEvent.VK_F2);
		ctrl(KeyEvent.VK_F2);
		String data = new String(Files.readAllBytes(saved(Text.Save_Data).toPath()));
		assertEquals(data, "run.xls", saved(Text.Save_Data).getName());
		// Two appended saves put the title in twice; with the title at the start, the split yields
		// three parts.
		assertEquals(data, 3, data.split("Spectrum Analyzer Data").length);
	}

	@Test
	public void saveDataWritesTheTrace() throws Exception
	{
		SystemMeasurementSettings.instance().getSaveIncludeTraceActuator().send(1);
		ctrl(KeyEvent.VK_F2);
		String data = new String(Files.readAllBytes(saved(Text.Save_Data).toPath()));
		assertTrue(data, data.startsWith("Spectrum Analyzer Data"));
		// one line per trace point: frequency, its unit, level, its unit
		assertTrue(data, data.matches("(?s).*\n[0-9]+\tHz\t-?[0-9]+\\.[0-9]\tdBm\n.*"));
	}

	/** With the trace left out and no metrics on, the spectrum analyzer has no fields to save. */
	@Test
	public void saveDataWithNothingToSaveWritesTheTitle() throws Exception
	{
		ctrl(KeyEvent.VK_F2);
		String data = new String(Files.readAllBytes(saved(Text.Save_Data).toPath()));
		assertEquals("Spectrum Analyzer Data", data.trim());
	}

	@Test
	public void printScreenWritesAPngOfTheDisplay() throws Exception
	{
		window.setVisible(true);
		// The window is shown only for the capture and hidden again in finally, even if the key
		// throws.
		try {
			ctrl(KeyEvent.VK_F5);
		} finally {
			window.setVisible(false);
		}
		BufferedImage image = ImageIO.read(saved(Text.Print_Screen));
		assertNotNull(image);
		// The image is as wide as the root panel, so the whole display is captured.
		assertEquals(MainWindow.getRootPanel().getWidth(), image.getWidth());
	}
}
