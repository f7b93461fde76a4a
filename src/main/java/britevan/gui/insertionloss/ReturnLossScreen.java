/*
 * Builds the return-loss screen on top of CommonLossScreen. setupAnalyzer creates a
 * ReturnLossAnalyzer and a marker button factory keyed to the return-loss start frequency, and it
 * hands that factory to the analyzer. The analyzer field is then shared by the analyzer panel, the
 * calibrate button and print filtering. buildLeftMenu reads markerButtonFactory, so setupAnalyzer
 * must have run before the menu is built.
 */
package britevan.gui.insertionloss;

import britevan.gui.ScreenManager;
import britevan.gui.calibration.AntennaCalibrateScreen;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.gui.menu.ClearCalButton;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.measurement.ReturnLossMeasurement;
import britevan.measurement.ReturnLossMeasurementSettings;
import britevan.util.Text;

import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ReturnLossScreen extends CommonLossScreen {
	/**
	 * Mode value passed to ClearCalButton together with the "antRetLoss" measurement name.
	 */
	static final int RETURN_LOSS_UNCALIBRATED_MODE = 0;
	private ReturnLossAnalyzer analyzer;

	public void uninstallScreen(ScreenManager manager) {
		super.uninstallScreen(manager);
		// Cleared after the superclass teardown. getAnalyzerPanel then returns null, and
		// filterPrintImage or the calibrate action need setupAnalyzer to run again before use.
		this.analyzer = null;
	}

	protected Menu buildLeftMenu() {
		// The two null entries fill positions 3 and 4 of the item array. No source-level button
		// appears here, and createSourceLevelButton returns null for this screen.
		return new Menu(Text.Return_Loss,
			 new MenuItem[]{createCalFreqChanButton(
			 ReturnLossMeasurementSettings.instance(),Text.Freq_slash_n_Calibrate,Text.Freq_slash_Calibrate),createLevelButton(
			 ReturnLossMeasurementSettings.instance()),null,null,
			 
			createAverageSweepButton(ReturnLossMeasurementSettings.instance().getNumAverages(),
				ReturnLossMeasurementSettings.instance().getAveraging()),
				createSetupButton(
				ReturnLossMeasurementSettings.instance()),this.markerButtonFactory.getMenuButtonWithMinPeaks()});
	}

	protected Component getAnalyzerPanel() { return this.analyzer; }

	protected String getMeasurementName() { return "antRetLoss"; }

	protected MenuItem createSourceLevelButton() { return null; }

	protected Class getMeasurementClass() { return ReturnLossMeasurement.class; }

	protected void setupAnalyzer() {
		this.analyzer = new ReturnLossAnalyzer();
		this.markerButtonFactory = new MarkerButtonFactory(this,null,null,
			ReturnLossMeasurementSettings.instance().getStartFrequency(),true);	 
		this.analyzer.setMarkerButtonFactory(this.markerButtonFactory);
	}

	protected ClearCalButton createClearCalButton() {
		return new ClearCalButton(Text.Clear_n_Calibration,
		 getContextString("clear.calibration"),"antRetLoss",RETURN_LOSS_UNCALIBRATED_MODE);
	}

	protected MenuItem createCalButton() {
		return new PushButton(Text.Calibrate,getContextString("returnLossCalibrate.calibrate"),
			new ActionListener() {
			public void actionPerformed(ActionEvent event) { 
				// ReturnLossScreen.this is needed to reach the outer analyzer field from inside
				// the anonymous listener. The calibration screen is bound to whichever analyzer is
				// current at click time.
				getScreenManager().
				pushScreen(AntennaCalibrateScreen.createReturnLoss(ReturnLossScreen.this.analyzer));
			}
		});
	}

	protected void refreshMeasurementSettings() {  
		ReturnLossMeasurementSettings.instance().refresh();
	}

	public Image filterPrintImage(Image image,Rectangle rectangle) {
		return this.analyzer.filterPrintImage(image,rectangle);
	}
}
