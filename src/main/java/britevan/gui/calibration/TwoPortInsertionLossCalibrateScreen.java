package britevan.gui.calibration;

import britevan.gui.analyzer.TraceAnalyzer;
import britevan.util.Text;

/**
 * Normalizes the two-port insertion loss measurement: one step, with RF OUT joined to RF IN by
 * the jumper cable.
 */
public class TwoPortInsertionLossCalibrateScreen extends AntennaCalibrateScreen {
	/**
	 * A single row, so one confirmed Continue sends calStep=1 and then closes the screen.
	 */
	private static final String[][] THROUGH = {
		{Text.SCREEN_INSERTION_LOSS_CALIBRATION_INSTRUCTIONS1, Text.SCREEN_INSERTION_LOSS_CALIBRATION_INSTRUCTIONS2}
	};

	public TwoPortInsertionLossCalibrateScreen(TraceAnalyzer analyzer) {
		super(analyzer, "antInsLoss", Text.SCREEN_INSERTION_LOSS_CALIBRATE_STANDBY_TITLE, THROUGH);
	}
}
