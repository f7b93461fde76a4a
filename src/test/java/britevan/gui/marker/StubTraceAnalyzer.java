/*
 * Stands in for a trace analyzer in marker tests: it keeps whatever measurement a test sets and
 * shows a single line chart. It hands out Hz for the x axis and dB for both y strategies, which
 * the marker descriptions use as units. Metrics, reading fields and vertical range updates are
 * left empty.
 */
package britevan.gui.marker;

import britevan.gui.NumberFieldStrategy;
import britevan.gui.TabDelimitable;
import britevan.gui.analyzer.LineChart;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.measurement.IntegerReading;
import britevan.measurement.Measurement;
import britevan.measurement.Reading;
import britevan.measurement.TraceMeasurement;

import java.awt.Component;

/**
 * A trace analyzer showing one line chart, for tests: x values in Hz, levels in dB.
 */
public class StubTraceAnalyzer extends TraceAnalyzer
{
	/**
	 * The one chart, returned as the pane, as the chart and as the only entry of the charts array.
	 */
	public final LineChart chart = new LineChart();
	private Measurement measurement;

	/** A trace spread from start to stop whose readings are all 0. */
	public static TraceMeasurement trace(final int[] trace, final long start, final long stop)
	{
		// The anonymous measurement hands back the very array and bounds it was built with, so a
		// marker reads levels straight from the caller's int array.
		return new TraceMeasurement() {
			public int[] getTrace() { return trace; }
			public long getTraceStartValue() { return start; }
			public long getTraceStopValue() { return stop; }
			public Reading[] getReadings() { return new Reading[] {new IntegerReading(0), new IntegerReading(0), new IntegerReading(0)}; }
			public String getMeasurementTitle() { return "Test"; }
			public void recycle() { }
		};
	}

	public MeasurementMetrics getMeasurementMetrics() { return null; }
	public void updateChartVerticalRange() { }
	public Measurement getMeasurement() { return measurement; }
	public void setMeasurement(Measurement m) { measurement = m; }
	protected Component getPane() { return chart; }
	protected TraceChart getChart() { return chart; }
	protected TraceChart[] getCharts() { return new TraceChart[] {chart}; }
	public TabDelimitable[] createReadingFields() { return new TabDelimitable[0]; }
	public NumberFieldStrategy getYAxisNormalStrategy() { return new NumberFieldStrategy("dB"); }
	public NumberFieldStrategy getYAxisDeltaStrategy() { return new NumberFieldStrategy("dB"); }
	public NumberFieldStrategy getXAxisStrategy() { return new NumberFieldStrategy("Hz"); }
}
