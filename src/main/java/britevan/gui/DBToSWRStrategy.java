package britevan.gui;

import britevan.util.UIHelper;

/**
 * Shows a return loss, held in thousandths of a dB, as the standing wave ratio it stands for:
 * SWR = (1 + r) / (1 - r) with the reflection coefficient r = 10^(-|RL| / 20). A return loss of
 * 20 dB is "1.22". The sign of the loss is ignored.
 */
public class DBToSWRStrategy extends NumberFieldStrategy {

	public String[] formatWithUnits(long value, String[] result) {
		// value / 1000 is the loss in dB, and / 20 turns it into an amplitude ratio: 20000 gives r
		// = 0.1.
		double r = Math.pow(10.0, -Math.abs(value) / 1000.0 / 20.0);
		double swr = (1.0 + r) / (1.0 - r);
		// The SWR is scaled to thousandths for formatFixed, which shows two places: 1.2222 becomes
		// "1.22".
		result[0] = UIHelper.formatFixed((int) Math.round(swr * 1000.0), 2);
		result[1] = getUnitString();
		return result;
	}
}
