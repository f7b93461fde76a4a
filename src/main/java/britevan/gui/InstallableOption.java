package britevan.gui;

import britevan.measurement.MeasurementFactory;
import britevan.util.Text;

/**
 * An option of the instrument: the name the instrument licenses it under and the label shown for
 * it. Measurement options can be installed with a license key; hardware options only at the
 * factory.
 */
public class InstallableOption {
	/** Every option the instrument knows, in the order they are listed. */
	static final InstallableOption[] ALL = {
		new InstallableOption("spectrum", Text.Spectrum_n_Analyzer, true),
		new InstallableOption("chScan", Text.Channel_n_Scanner, true),
		new InstallableOption("adjChan", Text.Adjacent_n_Channel_n_Power, true),
		new InstallableOption("source", Text.Signal_n_Generator, true),
		new InstallableOption("pwrMeter", Text.Power_n_Meter, true),
		new InstallableOption("antInsLoss", Text.Two_Port_n_Insertion_n_Loss, true),
		new InstallableOption("antSpInsLoss", Text.One_Port_n_Insertion_n_Loss, true),
		new InstallableOption("antRetLoss", Text.Return_n_Loss, true),
		new InstallableOption("antDtf", Text.Distance_To_n_Fault, true),
		new InstallableOption("cdmaAn", Text.CDMA_n_Analyzer, true),
		new InstallableOption("cdmaOa", Text.CDMA_n_Over_Air, true),
		new InstallableOption("umtsAn", Text.W_dash_CDMA__n__leftBanana_UMTS_rightBanana__n_Analyzer, true),
		new InstallableOption("umtsOa", Text.W_dash_CDMA__n__leftBanana_UMTS_rightBanana__n_Over_Air, true),
		new InstallableOption("gsmAn", Text.GSM_n_Analyzer, true),
		new InstallableOption("t1Analyzer", Text.T1_n_Analyzer, false),
		new InstallableOption("e1Analyzer", Text.E1_n_Analyzer, false),
		new InstallableOption("dcOut", "DC Bias", false),
	};

	private final String name;
	private final String label;
	private final boolean userInstallable;

	/**
	 * Only this package creates options; the list above is the full set.
	 */
	InstallableOption(String name, String label, boolean userInstallable) {
		this.name = name;
		// Line breaks in the label become spaces, so it reads on one line in pages and lists.
		this.label = label.replace('\n', ' ');
		this.userInstallable = userInstallable;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	/** True when a license key installs it; false when only the factory can. */
	public boolean isUserInstallable() {
		return userInstallable;
	}

	/** True when the instrument reports a license for it. */
	public boolean isInstalled() {
		// The licensed list is fetched on every call, so the answer follows the latest report.
		// Names must match exactly.
		String[] licensed = MeasurementFactory.instance().getLicensedList();
		for (int i = 0; i < licensed.length; i++) {
			if (name.equals(licensed[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lists and pages that show the option use its label.
	 */
	public String toString() {
		return label;
	}
}
