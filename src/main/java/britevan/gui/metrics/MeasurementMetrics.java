package britevan.gui.metrics;

import britevan.gui.TabDelimitable;
import britevan.measurement.Measurement;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.Resources;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JPanel;

/**
 * The panel of readings under a chart. Subclasses lay out their values and refresh them in
 * setMeasurement; getTabDelimitables gives the same values for saving.
 */
public abstract class MeasurementMetrics extends JPanel
{
	/**
	 * Must stay above BORDER: static fields initialize in textual order, and BORDER is read from
	 * res.
	 */
	private static final Resources res = Resources.getResources(MeasurementMetrics.class.getName());

	/** The border drawn around a metrics panel. */
	public static final HydroBorderPainterConfig BORDER = res.getBorderConfig("border");

	protected Color labelColor = ValueSource.darkBlue;
	protected Font labelFont = new Font("SansSerif", Font.PLAIN, 12);
	protected Color valueColor = Color.black;
	protected Font valueFont = new Font("SansSerif", Font.BOLD, 12);

	protected MeasurementMetrics()
	{
		setBackground(Color.white);
	}

	public abstract void setMeasurement(Measurement measurement);

	public abstract TabDelimitable[] getTabDelimitables();
}
