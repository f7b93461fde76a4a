package britevan.gui;

import britevan.measurement.MeasurementFactory;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

/**
 * The program started in stub mode for tests of whole jobs: load a measurement screen as the Mode
 * menu does and wait for its first measurement, read the labels a screen shows.
 */
public class StubRun
{
	/** The stub factory of the started program; other tests may register factories of their own. */
	private static MeasurementFactory factory;

	public static MainWindow start() throws Exception
	{
		// Set before the application is initialized, so it starts in stub mode.
		System.setProperty("britevan.stubMode", "true");
		MainWindow window = MainWindow.initializeApplication(true);
		// Waits at most 100 × 100 ms = 10 s for server IO, then goes on whether it is ready or
		// not.
		for (int i = 0; i < 100 && !MainWindow.serverIOReady; i++) Thread.sleep(100);
		// The first factory is kept and registered again on every start, so a factory another test
		// registered is replaced by it.
		if (factory == null)
			factory = MeasurementFactory.instance();
		MeasurementFactory.registerInstance(factory);
		return window;
	}

	/** Loads the screen of a measurement and waits until its display shows a measured value. */
	public static Component load(final String measurement) throws Exception
	{
		final MainWindow window = start();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window.loadScreen(MeasurementFactory.instance().getScreenForMeasurementType(measurement));
			}
		});
		Component analyzer = ((MeasurementScreen) window.getCurrentScreen()).getAnalyzer();
		// Waits up to 10 s for any digit among the labels, then 300 ms more; a screen that never
		// shows one does not fail here.
		for (int i = 0; i < 100 && !labels(analyzer).matches("(?s).*[0-9].*"); i++) Thread.sleep(100);
		Thread.sleep(300);
		return analyzer;
	}

	/** The texts of the labels in a component, each followed by '|'. */
	public static String labels(Component c)
	{
		StringBuffer text = new StringBuffer();
		// Labels with null or empty text are skipped; a parent comes before its children, depth
		// first.
		if (c instanceof ELabel && ((ELabel) c).getText() != null && ((ELabel) c).getText().length() > 0)
			text.append(((ELabel) c).getText()).append('|');
		Component[] children = c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (int i = 0; i < children.length; i++) text.append(labels(children[i]));
		return text.toString();
	}
}
