/*
 * Reads the receiver DAC setting from the instrument once per install and shows it in a large
 * label, with four step keys and Return on the right menu. The dac field is shared by
 * installScreen, the step listeners and update: each step key changes it, sends the new value with
 * setRxDacSetting and redraws the label. The step listener does not read a reply, so the label
 * shows the value last sent.
 */
package britevan.gui;

import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.measurement.Command;
import britevan.measurement.CommandProcessor;
import britevan.measurement.CommandTimeoutException;
import britevan.measurement.MeasurementFactory;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Adjusts the receiver time base: reads the DAC setting from the instrument, steps it up or down
 * and sends the new value; Return leaves.
 */
public class TimeBaseAdjustmentScreen extends Screen {
	private static final Logger logger = LogManager.getLogger(TimeBaseAdjustmentScreen.class);

	private int dac;
	private final JLabel label = new JLabel("", SwingConstants.CENTER);

	public void installScreen(ScreenManager manager) {
		super.installScreen(manager);
		// Read before the label is built, so the first update already shows the instrument's
		// value.
		dac = readDac();
		manager.installLeftMenu(new Menu(Text.Time_Base_Adj, new MenuItem[] {}));
		manager.installRightMenu(new Menu(Text.Time_Base_Adj, new MenuItem[] {
			stepButton("+10", 10), stepButton("+1", 1), stepButton("-1", -1), stepButton("-10", -10),
			null, null, PushButton.createPopScreenReturnButton(manager)}));
		label.setFont(new Font("SansSerif", Font.BOLD, 20));
		label.setForeground(Color.white);
		label.setOpaque(true);
		label.setBackground(Color.black);
		update();
		manager.installDisplay(label);
	}

	private MenuItem stepButton(String text, final int step) {
		return new PushButton(text, getContextString("step"), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clamps at zero only, with no upper bound: a value of 5 stepped by -10 becomes 0,
				// not -5.
				dac = Math.max(0, dac + step);
				Command set = new Command("setRxDacSetting");
				set.addProperty("dac", dac);
				MeasurementFactory.instance().getCommandProcessor().send(set);
				update();
			}
		});
	}

	private void update() {
		label.setText(Text.Time_Base_DAC_Setting + ": " + dac);
	}

	/** The instrument's DAC setting, or 0 when it does not answer. */
	static int readDac() {
		Command get = new Command("getRxDacSetting");
		get.addProperty("type", "create");
		try {
			CommandProcessor cp = MeasurementFactory.instance().getCommandProcessor();
			// Waits up to 2000 ms for a setRxDacSetting reply and parses its dac property; a
			// timeout or an interrupt falls through to the return of 0.
			return Integer.parseInt(cp.call(get, "setRxDacSetting", 2000L).getProperty("dac"));
		} catch (CommandTimeoutException e) {
			logger.error("no response from server for getRxDacSetting");
		} catch (InterruptedException e) {
			logger.error("interrupted reading the time base setting");
		}
		// 0 is also the clamp floor, so after a failed read the steps start from 0.
		return 0;
	}
}
