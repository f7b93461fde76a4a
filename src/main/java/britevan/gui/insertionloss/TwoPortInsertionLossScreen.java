/*
 * Builds the two-port insertion-loss screen. setupAnalyzer creates the analyzer and a marker
 * factory keyed to the two-port start frequency. The left menu adds normalization, level, a Store
 * As submenu, averaging, a setup menu whose fourth entry becomes an optimize-mode button, and
 * marker peaks. Store As buttons copy the analyzer's current average insertion loss into loss
 * actuators for RF input, signal source and power meter. The source and power-meter entries appear
 * only when the measurement factory reports "source" or "pwrMeter" available, and the source-level
 * button is disabled without "source".
 */
package britevan.gui.insertionloss;

import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.TrimodeActuatorButton;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.calibration.TwoPortInsertionLossCalibrateScreen;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.gui.menu.ClearCalButton;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.valueobject.ValueInterface;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.LongActuator;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.PowerMeterMeasurementSettings;
import britevan.measurement.SigGenMeasurementSettings;
import britevan.measurement.SpectrumMeasurementSettings;
import britevan.measurement.TwoPortInsertionLossMeasurement;
import britevan.measurement.TwoPortInsertionLossMeasurementSettings;
import britevan.util.Text;

import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TwoPortInsertionLossScreen extends CommonLossScreen {
	/**
	 * Mode value passed to ClearCalButton together with the "antInsLoss" measurement name.
	 */
	static final int INSERTION_LOSS_UNCALIBRATED_MODE = 9;
	private TwoPortInsertionLossAnalyzer analyzer;

	/**
	 * Needs setupAnalyzer to have run first. markerButtonFactory is read here, and
	 * createStoreAsButton captures the analyzer field into the store buttons at build time.
	 */
	protected Menu buildLeftMenu() {
		return new Menu(Text.Two_Port_Loss,
		 new MenuItem[]{createCalFreqChanButton(
		 TwoPortInsertionLossMeasurementSettings.instance(),
		 Text.Freq_slash_n_Normalize,Text.Freq_slash_Normalize),
		 createLevelButton(TwoPortInsertionLossMeasurementSettings.instance()),
		 
		createStoreAsButton(),null,
		createAverageSweepButton(
			TwoPortInsertionLossMeasurementSettings.instance()),
			createTwoPortSetupButton(),this.markerButtonFactory.getMenuButtonWithMinPeaks()});
	}

	protected SimpleMenuButton createTwoPortSetupButton() {
		SimpleMenuButton menuButton = createSetupButton(
			TwoPortInsertionLossMeasurementSettings.instance());
		// Overwrites the fourth entry of the setup menu's item array, so that menu must have at
		// least four items.
		menuButton.getMenu().getItems()[3] = new MultiStateActuatorButton(
			TwoPortInsertionLossMeasurementSettings.instance().getOptMode(),
			getContextString("Optimize"));
		return menuButton;
	}

	private SimpleMenuButton createStoreAsButton() {
		return new SimpleMenuButton(Text.Store_As,getContextString("storeSystemLoss"),
			new Menu(Text.Store_As,createStoreSystemLossButtons()));
	}
	
	protected void setupAnalyzer() {
		this.analyzer = new TwoPortInsertionLossAnalyzer();
		this.markerButtonFactory = new MarkerButtonFactory(this,null,null,
			TwoPortInsertionLossMeasurementSettings.instance().getStartFrequency(),true);	 
		this.analyzer.setMarkerButtonFactory(this.markerButtonFactory);
	}

	protected ClearCalButton createClearCalButton() {
		return new ClearCalButton( Text.Clear_n_Normalize,
			getContextString("clear.calibration"),"antInsLoss",INSERTION_LOSS_UNCALIBRATED_MODE);
	}

	protected MenuItem createCalButton() {
		return new PushButton(Text.Normalize,getContextString("insertionLossCalibrate.calibrate"),
			new ActionListener() {
				public void actionPerformed(ActionEvent e) { 
					// The analyzer comes from the inherited getAnalyzer and is cast to
					// TraceAnalyzer rather than read from the field.
					getScreenManager().pushScreen(
					new TwoPortInsertionLossCalibrateScreen((TraceAnalyzer)getAnalyzer()));
				}
		});
	}

	protected String getMeasurementName() { return "antInsLoss"; }

	protected Component getAnalyzerPanel() {
		return this.analyzer; 
	}

	protected Class getMeasurementClass() { return TwoPortInsertionLossMeasurement.class; }

	MenuItem createStoreRfOutLossButton(TwoPortInsertionLossAnalyzer analyzer) { 
		// Target is the signal source's stashed loss; only called when "source" is available.
		return createStoreButton(analyzer,SigGenMeasurementSettings.instance().getStashedLoss()); 
	}

	MenuItem createStoreRfInLossButton(TwoPortInsertionLossAnalyzer analyzer) { 
		return createStoreButton(analyzer,DisplayGlobalMeasurementSettings.instance().getStashingInLoss()); 
	}

	MenuItem createStorePmLossButton(TwoPortInsertionLossAnalyzer analyzer) { 
		// Target is the power meter's stashed loss; only called when "pwrMeter" is available.
		return createStoreButton(analyzer,PowerMeterMeasurementSettings.instance().getStashedLoss()); 
	}

	MenuItem[] createStoreSystemLossButtons() {
		MeasurementFactory factory = MeasurementFactory.instance();
		// The RF-in loss pair is built unconditionally. Each createLossButton receives the stashed
		// value, the live loss value, its toggle and a context key.
		MenuItem rfInLossButton = MeasurementScreen.createLossButton(
			DisplayGlobalMeasurementSettings.instance().getStashingInLoss(),
			SpectrumMeasurementSettings.instance().getRfInLoss(),
			DisplayGlobalMeasurementSettings.instance().getInLossToggle(),
			"rf.in.loss"); 
		// Reads the analyzer field, which is null unless setupAnalyzer has already run.
		MenuItem storeRfInLossButton = createStoreRfInLossButton(analyzer);
		MenuItem rfOutLossButton, storeRfOutLossButton;
		if (factory.measurementAvailable("source")) {
			rfOutLossButton = MeasurementScreen.createLossButton(
			SigGenMeasurementSettings.instance().getStashedLoss(),
			SigGenMeasurementSettings.instance().getRfOutLoss(),
			SigGenMeasurementSettings.instance().getLossToggle(),
			"rf.out.loss"); 
			storeRfOutLossButton = createStoreRfOutLossButton(analyzer);
		} else {
			rfOutLossButton = null;
			storeRfOutLossButton = null;
		}
		MenuItem pmLossButton, storePmLossButton;
		if(factory.measurementAvailable("pwrMeter")) {
			pmLossButton = MeasurementScreen.createLossButton(
			PowerMeterMeasurementSettings.instance().getStashedLoss(),
			PowerMeterMeasurementSettings.instance().getPwrOffset(),
			PowerMeterMeasurementSettings.instance().getLossToggle(),
			"pm.loss"); 
			storePmLossButton = createStorePmLossButton(analyzer);
		} else {
			pmLossButton = null;
			storePmLossButton = null;
		}
		// Positions are fixed: store buttons at 0–2, a null at 3, loss buttons at 4–6. Without
		// source and power meter the result is {storeRfIn, null, null, null, rfIn, null, null}, so
		// the remaining buttons keep their slots.
		return new MenuItem[]{storeRfInLossButton,storeRfOutLossButton,storePmLossButton,null,rfInLossButton,rfOutLossButton,pmLossButton};
	}

	private MenuItem createStoreButton(
																TwoPortInsertionLossAnalyzer analyzer, LongActuator longActuator) {
		// The label is "Store As", a newline, then the actuator's label. On click, the average
		// insertion loss of the analyzer's measurement at that moment is written into the
		// actuator. The analyzer parameter shadows the field and is what the listener captures.
		return new PushButton(new StringBuffer().append(Text.Store_As).append("\n").append(
			longActuator.getLabel()).toString(),getContextId(),new ActionListener() {
				public void actionPerformed(ActionEvent e) { 
				longActuator.setValue(((TwoPortInsertionLossMeasurement)
				analyzer.getMeasurement()).getAverageInsertionLoss());
				}
		});
	}

	protected MenuItem createSourceLevelButton() {
			TrimodeActuatorButton trimodeActuatorButton = new TrimodeActuatorButton(
				 TwoPortInsertionLossMeasurementSettings.instance().
			 getSourceLevelAutoManual(),
				getContextString("source.level"),
			 new ValueInterface[]{
			 TwoPortInsertionLossMeasurementSettings.instance().
			 getSourceLevel(),TwoPortInsertionLossMeasurementSettings.instance().
			 getStashedManualValue()});
		// Without a signal source the button is still shown, but disabled.
		if(!MeasurementFactory.instance().measurementAvailable("source"))
			trimodeActuatorButton.setEnabled(false);
		// Index 0 refers to the first of the two values passed above, the source level.
		trimodeActuatorButton.setReadOnlyValueIndex(0);
		return trimodeActuatorButton;
	}

	public Image filterPrintImage(Image image,Rectangle rectangle) {
		// Delegates to the analyzer, so setupAnalyzer must have run first.
		return this.analyzer.filterPrintImage(image,rectangle);
	}
}
