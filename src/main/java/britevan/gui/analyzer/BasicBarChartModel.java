package britevan.gui.analyzer;

import britevan.measurement.TraceMeasurement;

import java.awt.Color;
import java.awt.Image;

/**
 * The bars of a bar chart: their values, colours, labels and the icon shown at their foot.
 */
public interface BasicBarChartModel
{
	/**
	 * Indexes for the other methods run from 0 to getNumBars() - 1.
	 */
	public int getNumBars();

	public int getValue(int index);

	/** An inactive bar has no data and is not drawn. */
	public boolean isActive(int index);

	public Color getColor(int index);

	public String getLabel(int index);

	/** The icon drawn at the foot of the bar, or null. */
	public Image getBottomOfBarImage(int index);

	public String getValueUnits();

	public void setMeasurement(TraceMeasurement measurement);
}
