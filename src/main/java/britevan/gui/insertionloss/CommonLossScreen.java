package britevan.gui.insertionloss;

import britevan.gui.ActuatorEditor;
import britevan.gui.MeasurementScreen;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.gui.menu.ClearCalButton;
import britevan.gui.menu.LevelButtonFactory;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.SimpleMenuButton;
import britevan.measurement.CommonLossMeasurementSettings;
import britevan.util.Text;

/**
 * Base of the two-port, one-port and return loss screens: builds the frequency/calibrate, level,
 * averaging and setup buttons from the common loss settings. Subclasses supply the calibration
 * buttons and the optional source level button.
 */
public abstract class CommonLossScreen extends MeasurementScreen {

	/**
	 * Set by the subclass's setupAnalyzer; the left menu's marker button comes from it.
	 */
	protected MarkerButtonFactory markerButtonFactory;

	protected abstract ClearCalButton createClearCalButton();

	protected abstract MenuItem createCalButton();

	/**
	 * @return the source level button, or null where the measurement has none
	 */
	protected abstract MenuItem createSourceLevelButton();

	/**
	 * Start and stop frequency, the source level (if any) and the calibrate button.
	 */
	protected SimpleMenuButton createCalFreqChanButton(CommonLossMeasurementSettings settings,
			String buttonText, String menuTitle) {
		// The null entries hold fixed slots. When createSourceLevelButton returns null, its slot
		// stays empty and the calibrate button keeps its place.
		return new SimpleMenuButton(buttonText, getContextString("frequency"),
			new Menu(menuTitle, new MenuItem[]{
				new ActuatorEditor(settings.getStartFrequency(), getContextString("start.frequency")),
				new ActuatorEditor(settings.getStopFrequency(), getContextString("stop.frequency")),
				null,
				createSourceLevelButton(),
				null,
				createCalButton()}));
	}

	/**
	 * Reference level and scale/div; setupAnalyzer must have run so the level menu can follow the
	 * analyzer.
	 */
	protected MenuItem createLevelButton(CommonLossMeasurementSettings settings) {
		// getAnalyzerPanel must be a TraceAnalyzer here, or the cast throws ClassCastException.
		return new LevelButtonFactory(this, (TraceAnalyzer)getAnalyzerPanel(),
			settings.getRefLevel(), settings.getScaleDiv(), false).createMinimalLevelMenu();
	}

	protected MenuItem createAverageSweepButton(CommonLossMeasurementSettings settings) {
		return createAverageSweepButton(settings.getNumAverages(), settings.getAveraging());
	}

	/**
	 * The setup menu keeps four slots: the two-port screen puts its optimize button in slot 3.
	 */
	protected SimpleMenuButton createSetupButton(CommonLossMeasurementSettings settings) {
		// createClearCalButton is called each time this is built, so each setup menu gets its own
		// clear button.
		return new SimpleMenuButton(Text.Setup, getContextString("setup"),
			new Menu(Text.Setup, new MenuItem[]{
				createClearCalButton(),
				createInterferenceRejectionButton(settings.getInterferenceRejection()),
				null,
				null}));
	}
}
