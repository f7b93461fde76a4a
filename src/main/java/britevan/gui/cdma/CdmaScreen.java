/*
 * Builds the CDMA analyzer screen's menus over one settings object and feeds the code-domain
 * analyzer. Every menu builder reads its actuators through getMeasurementSettings. isOverAir,
 * getLeftMenuTitle, createDisplayMenu and createSetupMenu can be overridden, so a subclass swaps
 * settings and titles without rebuilding the menus. setupAnalyzer creates the analyzer and the
 * marker button factory that buildLeftMenu places in the menu, so it must run before
 * buildLeftMenu. buildLeftMenu in turn fills freqChanMenu, which installScreen uses after the
 * superclass install.
 */
package britevan.gui.cdma;

import britevan.gui.ActuatorEditor;
import britevan.gui.ActuatorSubMenuButton;
import britevan.gui.FrequencyChannelButtonFactory;
import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.ScreenManager;
import britevan.gui.TimeFreqRefButtonFactory;
import britevan.gui.TrimodeActuatorButton;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.menu.SubMenuButton;
import britevan.gui.valueobject.PrefixedUnitsConversion;
import britevan.measurement.Command;
import britevan.measurement.CdmaMeasurementSettings;
import britevan.measurement.CommonCdmaMeasurementSettings;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.LongActuator;
import britevan.measurement.cdma.CdmaMeasurement;
import britevan.util.Text;

import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * CDMA transmitter analyzer screen: frequency/PN offset, level, codogram, averaging, threshold
 * setup and markers over the code domain analyzer.
 */
public class CdmaScreen extends MeasurementScreen {
	/**
	 * Set in setupAnalyzer; the codogram reset button and filterPrintImage both use it.
	 */
	private CdmaAnalyzer analyzer;
	private MarkerButtonFactory markerButtonFactory;
	/**
	 * The frequency/channel submenu, kept so installScreen can attach the units listener to it; it
	 * stays null until createFreqChanMenu runs.
	 */
	private Menu freqChanMenu;

	public void installScreen(ScreenManager screenManager) {
		super.installScreen(screenManager);
		// Slot 1 is left free after the center frequency for the channel/frequency units.
		setupFreqChanUnitsListener(freqChanMenu, 1);
	}

	protected CommonCdmaMeasurementSettings getMeasurementSettings() {
		return CdmaMeasurementSettings.instance();
	}

	protected boolean isOverAir() {
		return false;
	}

	protected String getLeftMenuTitle() {
		return Text.CDMA_Analyzer;
	}

	/**
	 * Seven slots with the fourth left empty; the averaging count and mode come from the current
	 * settings.
	 */
	protected Menu buildLeftMenu() {
		CommonCdmaMeasurementSettings settings = getMeasurementSettings();
		return new Menu(getLeftMenuTitle(), new MenuItem[] {
			createFreqChanMenu(),
			createLevelMenu(),
			createDisplayMenu(),
			null,
			createAverageSweepButton(settings.getNumAverages(), settings.getAveraging()),
			createSetupMenu(),
			markerButtonFactory.getMenuButton()
		});
	}

	private MenuItem createFreqChanMenu() {
		CommonCdmaMeasurementSettings settings = getMeasurementSettings();
		// Slot order matters: the center frequency editor is slot 0, and slot 1 stays empty for
		// the units listener set up in installScreen. PN offset switches between auto and the
		// manual value.
		freqChanMenu = new Menu(Text.Freq_slash_Chan, new MenuItem[] {
			new ActuatorEditor(settings.getCenterFreq(), getContextString("frequencyChannel.cf")),
			null,
			new TrimodeActuatorButton(settings.getPnOffsetAuto(), getContextString("pn.offset"),
				settings.getPnOffsetManual()),
			new ActuatorEditor(settings.getPnInc(), getContextString("pn.inc")),
			TimeFreqRefButtonFactory.createTimeFreqRefButton(),
			FrequencyChannelButtonFactory.createChanStdSelectButton(getContextString("chan.std")),
			MeasurementScreen.createFreqChanUnitsButton()
		}, 0);
		// The title breaks into two lines at the newline.
		return new SimpleMenuButton(Text.Freq_slash_Chan + "/\n" + Text.Time_Ref,
			getContextString("frequencyChannel"), freqChanMenu);
	}

	private MenuItem createLevelMenu() {
		CommonCdmaMeasurementSettings settings = getMeasurementSettings();
		return new SimpleMenuButton(Text.Level, getContextString("level"),
			new Menu(Text.Level, new MenuItem[] {
				new MultiStateActuatorButton(settings.getReference(), getContextString("ref.level")),
				null,
				new ActuatorEditor(settings.getScaleDiv(), getContextString("level.scaleDivision")),
				null,
				null,
				null,
				createLossButton(DisplayGlobalMeasurementSettings.instance().getStashingInLoss(),
					settings.getRfInLoss(), DisplayGlobalMeasurementSettings.instance().getInLossToggle(),
					getContextString("rf.in.loss"))
			}, 0));
	}

	/**
	 * Protected and returns the button, so a subclass can add items to its Display menu; here only
	 * slot 0, the codogram submenu, is used.
	 */
	protected SimpleMenuButton createDisplayMenu() {
		CommonCdmaMeasurementSettings settings = getMeasurementSettings();
		Menu codogramMenu = new Menu(Text.Codogram, new MenuItem[] {
			new MultiStateActuatorButton(settings.getCodogramEnabled(), getContextString("codogram.enabled")),
			new PushButton(Text.Reset_n_Codogram, getContextString("codogram.reset"), new ActionListener() {
				// analyzer is read when the button is pressed, after setupAnalyzer has set it.
				public void actionPerformed(ActionEvent e) {
					analyzer.clearCodogramHistory();
				}
			}),
			new ActuatorEditor(settings.getCodogramCaptureInterval(), getContextString("codogram.interval")),
			null,
			new ActuatorSubMenuButton(settings.getCodogramPalette(), getContextString("codogram.palette"), true)
		});
		SubMenuButton codogramButton = new SubMenuButton(Text.Codogram, getContextString("display"), codogramMenu, true);
		// The button that leaves the codogram submenu is labelled Back.
		codogramButton.setCancelButtonTitle(Text.Back);
		return new SimpleMenuButton(Text.Display, getContextString("display"),
			new Menu(Text.Display, new MenuItem[] {codogramButton}));
	}

	protected SimpleMenuButton createSetupMenu() {
		CommonCdmaMeasurementSettings settings = getMeasurementSettings();
		return new SimpleMenuButton(Text.Setup, getContextString("setup"),
			new Menu(Text.Setup, new MenuItem[] {
				new TrimodeActuatorButton(settings.getAutoThreshold(), getContextString("thresholdLevel"),
					settings.getThresholdLevel()),
				new ActuatorEditor(settings.getThreshOffset(), getContextString("thresholdOffset")),
				new MultiStateActuatorButton(settings.getMeasTime(), getContextString("meas.time")),
				new MultiStateActuatorButton(settings.getQuickPageChannels(), getContextString("quick.page"))
			}));
	}

	/**
	 * No initial get commands are sent; refreshMeasurementSettings refreshes the settings object.
	 */
	protected Command[] getInitialGetCommands() {
		return new Command[] {};
	}

	protected void refreshMeasurementSettings() {
		getMeasurementSettings().refresh();
	}

	protected String getMeasurementName() {
		return "cdmaAn";
	}

	protected void setupAnalyzer() {
		// The analyzer is built for over-air or not according to isOverAir, and shares the
		// screen's settings object.
		analyzer = new CdmaAnalyzer(isOverAir(), getMeasurementSettings());
		// The marker offset is a channel number, shown with channel units.
		LongActuator chanOffset = new LongActuator("", "", "");
		chanOffset.setConversion(new PrefixedUnitsConversion(Text.Chan));
		// The same factory supplies the marker menu button in buildLeftMenu and is also given to
		// the analyzer.
		markerButtonFactory = new MarkerButtonFactory(this, null, null, chanOffset, false);
		analyzer.setMarkerButtonFactory(markerButtonFactory);
	}

	protected Component getAnalyzerPanel() {
		return analyzer;
	}

	protected Class getMeasurementClass() {
		return CdmaMeasurement.class;
	}

	/**
	 * Printing is handed to the analyzer.
	 */
	public Image filterPrintImage(Image image, Rectangle bounds) {
		return analyzer.filterPrintImage(image, bounds);
	}
}
