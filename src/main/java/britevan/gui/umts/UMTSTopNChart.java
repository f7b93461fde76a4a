package britevan.gui.umts;

import britevan.gui.analyzer.TopNChart;
import britevan.measurement.umts.UMTSOverAirMeasurement;

import java.awt.Insets;

public class UMTSTopNChart extends TopNChart
{

	/**
	@return the top N pilot values of the current measurement.
	*/
	public int[] getTopNPilotsValues()
	{
		return ((UMTSOverAirMeasurement)getMeasurement()).getTopNPilotsValues();
	}


	/**
	@return the offsets of the top pilots of the current measurement.
	*/
	public int[] getTopPnOffsets()
	{
		return((UMTSOverAirMeasurement)getMeasurement()).getTopPnOffsets();
	}

	// Provide layout details.


	protected int getUnitBarWidth()
	{
		return(16);
	}


	protected int getSlotSpacing()
	{
		// Gap width shared among slots: canvas width minus room for slot count plus 2 bar widths,
		// over slotCount-1 gaps. Example: width 400, 8 slots gives (400-160)/7 = 34. A single slot
		// divides by zero.
		return((getTraceCanvasSize().width - (getSlotCount() +2)*getUnitBarWidth()) / (getSlotCount() -1));
	}


	protected int getXAxisRows()
	{
		return(1);
	}

	protected int getSlotCount()
	{
		// The slot count follows the number of top offsets in the current measurement.
		return(getTopPnOffsets().length);
	}


	protected void getChartInsets(Insets chartRect)
	{
		super.getChartInsets(chartRect);
		// The top inset is fixed at 8 whatever the superclass set.
		chartRect.top = 8;
	}

}
