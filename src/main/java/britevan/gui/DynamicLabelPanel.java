package britevan.gui;

import britevan.gui.menu.MenuPanel;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementListener;
import britevan.util.EventDispatchThread;

import java.awt.LayoutManager;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * A panel of DynamicLabels that all show the newest measurement: the reading display of the
 * screens that have no chart (power meter, signal generator, T1/E1).
 */
public class DynamicLabelPanel extends JPanel implements MeasurementListener {
	private final Vector labels = new Vector();

	public DynamicLabelPanel(LayoutManager layout) {
		super(layout);
		setBackground(MenuPanel.BG_COLOR);
	}

	/** Keeps the label up to date with each measurement and returns it, to be added. */
	protected DynamicLabel label(DynamicLabel label) {
		// Only labels passed through here follow the measurements.
		labels.addElement(label);
		return label;
	}

	protected int labelCount() {
		return labels.size();
	}

	public void measurementReceived(final Measurement m) {
		// The labels are changed only on the event dispatch thread, whichever thread delivers the
		// measurement.
		EventDispatchThread.invokeLater(new Runnable() {
			public void run() {
				DynamicLabel.updateLabelsForMeasurement(labels, m);
				// One repaint after all labels are updated.
				repaint();
			}
		}, "DynamicLabelPanel.measurementReceived");
	}
}
