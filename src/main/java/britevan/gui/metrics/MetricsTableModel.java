package britevan.gui.metrics;

import java.awt.Color;

/**
 * The rows of a metrics table: one value source per row, read as label, value and units.
 */
public class MetricsTableModel
{
	private final ValueSource[] valueSources;

	public MetricsTableModel(ValueSource[] valueSources)
	{
		// Kept as given: the row count is its length, and later changes to its entries show in the
		// table.
		this.valueSources = valueSources;
	}

	public int getRowCount()
	{
		return valueSources.length;
	}

	public String getLabel(int row)
	{
		return valueSources[row].getLabel();
	}

	/** The formatted value; null before the first measurement. */
	public String getValue(int row)
	{
		return valueSources[row].getFormattedValue();
	}

	public String getUnits(int row)
	{
		return valueSources[row].getFormattedUnits();
	}

	public Color getLabelColor(int row)
	{
		return valueSources[row].getLabelColor();
	}

	public Color getValueColor(int row)
	{
		return valueSources[row].getValueColor();
	}
}
