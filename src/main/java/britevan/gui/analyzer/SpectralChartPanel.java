package britevan.gui.analyzer;

import britevan.gui.ELabel;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.tablelayout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

/**
 * A spectral chart over the trace chart of the latest measurement, with the start and stop
 * labels (either may be null) under them. Range and x settings are passed on to both charts.
 */
public class SpectralChartPanel extends JPanel
{
	private final SpectralChart spectralChart;
	private final TraceChart traceChart;

	public SpectralChartPanel(SpectralChart spectralChart, TraceChart traceChart, ELabel startLabel, ELabel stopLabel)
	{
		// One column and three rows: the spectral chart, the trace chart and the labels.
		super(new TableLayout(new float[][] {{-1}, {0.62f, -1, -2}}));
		this.spectralChart = spectralChart;
		this.traceChart = traceChart;
		setBackground(Color.black);
		add(spectralChart, "0,0");
		add(traceChart, "0,1");
		JPanel labels = new JPanel(new BorderLayout());
		// A null background takes the panel's black.
		labels.setBackground(null);
		if (startLabel != null) labels.add(startLabel, BorderLayout.WEST);
		if (stopLabel != null) labels.add(stopLabel, BorderLayout.EAST);
		add(labels, "0,2");
	}

	public SpectralChart getSpectralChart()
	{
		return spectralChart;
	}

	public TraceChart getTraceChart()
	{
		return traceChart;
	}

	public void addTrace(int[] trace)
	{
		spectralChart.addTrace(trace);
	}

	/** Adds a codogram row of relative levels; the absolute powers and channel power are not kept. */
	public void addTrace(int[] levels, int[] absPowers, int channelPower)
	{
		spectralChart.addTrace(levels);
	}

	public void clearSpectrogramHistory()
	{
		spectralChart.clearHistory();
	}

	public void setVerticalLegendOffset(int offset, NumberFieldStrategy strategy)
	{
		spectralChart.setVerticalLegendOffset(offset, strategy);
	}

	public void setVerticalRange(int yTop, int yBottom)
	{
		spectralChart.setVerticalRange(yTop, yBottom);
		// Both charts get the same range so the trace chart's levels line up with the colour map.
		traceChart.setVerticalRange(yTop, yBottom);
	}

	public void setXStart(long xStart)
	{
		// Only the trace chart has an x range; the spectral chart's x axis always spans the whole
		// trace.
		traceChart.setXStart(xStart);
	}

	public void setXStop(long xStop)
	{
		traceChart.setXStop(xStop);
	}
}
