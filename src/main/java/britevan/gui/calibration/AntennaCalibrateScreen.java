package britevan.gui.calibration;

import britevan.gui.BorderWrapper;
import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.html.HTMLRenderer;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.measurement.Command;
import britevan.measurement.CommandTimeoutException;
import britevan.measurement.MeasurementFactory;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Walks the user through the calibration of a one-port measurement (return loss, one-port loss,
 * distance to fault): connect OPEN, SHORT and LOAD in turn, pressing Continue after each. Each
 * Continue sends "set topic calStep=n" and waits for the instrument to confirm; after the last
 * step the screen closes and the measurement reports itself calibrated. Cancel leaves at once.
 */
public class AntennaCalibrateScreen extends Screen {
	private static final Logger logger = LogManager.getLogger(AntennaCalibrateScreen.class);

	/** Property of the set command that carries the calibration step. */
	static final String CAL_STEP = "calStep";

	/**
	 * One row per calibration step, in the order OPEN, SHORT, LOAD. Each row's strings are shown
	 * one per line, and a row's position fixes the calStep number sent for it: row 0 sends 1.
	 */
	private static final String[][] OPEN_SHORT_LOAD = {
		{Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE1_TEXT1, Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE1_CONNECT1,
			Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE1_TEXT2, Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE1_TEXT3},
		{Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE2_TEXT1, Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE2_CONNECT1,
			Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE2_CONNECT2, Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE2_TEXT3},
		{Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE3_TEXT1, Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE3_CONNECT1,
			Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE3_CONNECT2, Text.SCREEN_RETURN_LOSS_CALIBRATE_MODE3_TEXT3}
	};

	private final String topic;
	private final String title;
	private final String[][] steps;
	/**
	 * Zero-based index into steps; the instrument is sent step + 1.
	 */
	private int step;
	private final HTMLRenderer renderer = new HTMLRenderer();

	public static AntennaCalibrateScreen createReturnLoss(TraceAnalyzer analyzer) {
		return new AntennaCalibrateScreen(analyzer, "antRetLoss", Text.SCREEN_RETURN_LOSS_CALIBRATE_STANDBY_TITLE, OPEN_SHORT_LOAD);
	}

	public static AntennaCalibrateScreen createOnePortLoss(TraceAnalyzer analyzer) {
		return new AntennaCalibrateScreen(analyzer, "antSpInsLoss", Text.One_Port_Insertion_Loss, OPEN_SHORT_LOAD);
	}

	public static AntennaCalibrateScreen createDTF(TraceAnalyzer analyzer) {
		return new AntennaCalibrateScreen(analyzer, "antDtf", Text.Distance_To_Fault, OPEN_SHORT_LOAD);
	}

	/**
	 * @param analyzer the analyzer of the screen being calibrated; the instrument does the
	 *                 calibration, so nothing is asked of it
	 * @param steps the instruction lines of each step
	 */
	protected AntennaCalibrateScreen(TraceAnalyzer analyzer, String topic, String title, String[][] steps) {
		this.topic = topic;
		this.title = title;
		this.steps = steps;
	}

	public void installScreen(ScreenManager screenManager) {
		super.installScreen(screenManager);
		// Reset on every install, so reopening the screen always starts at the first standard.
		step = 0;
		screenManager.installLeftMenu(new Menu(Text.Calibrate, new MenuItem[] {}));
		// Continue sits first and Cancel seventh; the five nulls leave the slots between them
		// empty.
		screenManager.installRightMenu(new Menu(Text.Calibrate, new MenuItem[] {
			new PushButton(Text.Continue, getContextString("continue"), new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					continueCalibration();
				}
			}),
			null, null, null, null, null,
			new PushButton(Text.Cancel, getContextString("cancel"), new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Leaves without sending anything to the instrument.
					getScreenManager().popScreen();
				}
			})}));
		// Fill the renderer before it is wrapped and installed as the display.
		showStep();
		screenManager.installDisplay(new BorderWrapper(renderer, TraceAnalyzer.getChartBorder(), true));
	}

	private void showStep() {
		StringBuffer html = new StringBuffer("<html><body><h1>").append(title).append("</h1>");
		// step is always below steps.length here: installScreen resets it to 0, and
		// continueCalibration pops the screen instead of showing a step past the last.
		for (int i = 0; i < steps[step].length; i++) {
			html.append(steps[step][i]).append("<br>");
		}
		renderer.setText(html.append("</body></html>").toString());
		renderer.render();
		renderer.repaint();
	}

	/**
	 * Measures the current standard; moves to the next step, or closes the screen after the last.
	 * A step the instrument does not confirm is shown as failed and may be repeated.
	 */
	void continueCalibration() {
		Command command = Command.makeSetCommand(topic);
		// One-based, so the first Continue sends calStep=1.
		command.addProperty(CAL_STEP, step + 1);
		try {
			MeasurementFactory.instance().getCommandProcessor().call(command, "set");
		} catch (CommandTimeoutException e) {
			logger.error("no response from server for calibration step " + (step + 1));
			renderer.setText("<html><body><h1>" + title + "</h1>" + Text.SCREEN_CALIBRATION_FAILURE + "</body></html>");
			renderer.render();
			renderer.repaint();
			return;
		} catch (InterruptedException e) {
			return;
		}
		step++;
		// With three steps, the third confirmed Continue makes step 3, which equals steps.length,
		// so the screen closes.
		if (step < steps.length) {
			showStep();
		} else {
			getScreenManager().popScreen();
		}
	}
}
