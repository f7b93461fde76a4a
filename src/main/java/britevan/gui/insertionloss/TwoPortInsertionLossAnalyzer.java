/*
 * Displays two-port insertion-loss traces and their metrics. The constructor takes reference level
 * and scale per division from the settings singleton and registers x-start and x-stop listeners on
 * its start and stop frequencies; dispose removes those same listeners. setMeasurement recycles
 * the previous measurement, clears any manual X range and rebuilds the single "Average Insertion
 * Loss" reading field shown in the bottom InsertionLossMetrics panel. createReadingFields produces
 * export rows: the reading fields, optionally followed by three header rows and the trace data.
 */
package britevan.gui.insertionloss;

import britevan.gui.BorderWrapper;
import britevan.gui.DecibelStrategy;
import britevan.gui.IntegerReadingField;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.ReadingField;
import britevan.gui.TabDelimitable;
import britevan.gui.TraceSaveTabDelimitable;
import britevan.gui.analyzer.AntennaTraceAnalyzer;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.measurement.CommonLossMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.SystemMeasurementSettings;
import britevan.measurement.TwoPortInsertionLossMeasurement;
import britevan.measurement.TwoPortInsertionLossMeasurementSettings;
import britevan.util.Text;

import java.awt.Component;

class TwoPortInsertionLossAnalyzer extends AntennaTraceAnalyzer {
	private TwoPortInsertionLossMeasurement measurement;
	private InsertionLossMetrics metrics;
	/**
	 * Formatters used only when trace data is appended in createReadingFields: dB for the Y column
	 * and Hz for the X column.
	 */
	private final NumberFieldStrategy decibelStrategyTraceSave = new DecibelStrategy(1,false);
	private final NumberFieldStrategy freqStrategyTraceSave = new NumberFieldStrategy("Hz");
	private AntennaTraceAnalyzer.XStartListener xStartListener;
	private AntennaTraceAnalyzer.XStopListener xStopListener;
    
	public TwoPortInsertionLossAnalyzer() {
		super(TwoPortInsertionLossMeasurementSettings.instance().getRefLevel(),
		 TwoPortInsertionLossMeasurementSettings.instance().getScaleDiv());
		// Held in fields so that dispose can remove exactly the instances registered below;
		// without that the settings would keep referencing this analyzer.
		this.xStartListener = new AntennaTraceAnalyzer.XStartListener();
		this.xStopListener = new AntennaTraceAnalyzer.XStopListener();
		this.metrics = new InsertionLossMetrics();
		CommonLossMeasurementSettings commonLossMeasurementSettings = TwoPortInsertionLossMeasurementSettings.instance();
        (commonLossMeasurementSettings.getStartFrequency()).addValueListener( this.xStartListener);
        (commonLossMeasurementSettings.getStopFrequency()).addValueListener( this.xStopListener);
		// Manual X range is switched off so the X span is not user-fixed. init runs last, after
		// metrics and listeners exist.
		this.getChart().setManualXRange(false);
		this.init();
	}

	public void dispose() {
		CommonLossMeasurementSettings commonLossMeasurementSettings = TwoPortInsertionLossMeasurementSettings.instance();
        (commonLossMeasurementSettings.getStartFrequency()).removeValueListener( this.xStartListener);
        (commonLossMeasurementSettings.getStopFrequency()).removeValueListener( this.xStopListener);
		super.dispose();
	}

	protected boolean isValidCalibration(Measurement measurement) { return ((TwoPortInsertionLossMeasurement)measurement).isValidCalibration(); }

	protected String getUncalibratedText() { return Text.UnNormalized; }

	protected String getCalibratedText() { return Text.Normalized; }

	protected TraceAnalyzer.AverageDynamicLabel getAverageDynamicLabel() { return new TraceAnalyzer.AverageDynamicLabel(TwoPortInsertionLossMeasurement.AVERAGE_TYPE,
		 TwoPortInsertionLossMeasurement.NUM_AVERAGES,TwoPortInsertionLossMeasurement.AVERAGE_COUNT); }

	protected Component createBottomPanel() {
		return new BorderWrapper(this.metrics,MeasurementMetrics.BORDER,true); 
	}

	public Measurement getMeasurement() { return this.measurement; }

	protected void setMeasurement(Measurement measurement) {
		// The outgoing measurement is recycled before being replaced, so it must not be used after
		// this call.
		if(this.measurement!=null)
			this.measurement.recycle();
		TraceChart traceChart = this.getChart();			
		// Any manual zoom from the previous measurement is dropped whenever a new measurement
		// arrives.
		if(traceChart.isManualXRange())
			traceChart.setManualXRange(false);
		this.measurement = (TwoPortInsertionLossMeasurement)measurement;
		// Fresh reading fields bound to this analyzer are installed each time the measurement
		// changes.
		this.metrics.setReadingFields(createMyReadingFields());
	}

	protected long getSettingsXstart() { return TwoPortInsertionLossMeasurementSettings.instance().getStartFrequency().longValue(); }

	protected long getSettingsXstop() { return TwoPortInsertionLossMeasurementSettings.instance().getStopFrequency().longValue(); }

	public MeasurementMetrics getMeasurementMetrics() { return this.metrics; }

	public TabDelimitable[] createReadingFields() {
		TwoPortInsertionLossMeasurement twoPortInsertionLossMeasurement = (TwoPortInsertionLossMeasurement)this.getMeasurement();
		// Requires a measurement to have been set, since getMeasurement is dereferenced directly.
		int traceLength = ( twoPortInsertionLossMeasurement.getTrace()).length;
		int index = 0;
		ReadingField[] readingFields = createMyReadingFields();
		int fieldCount = readingFields.length; 
		TabDelimitable[] delimitables;
		// Only the actuator value 1 appends trace data. The array is sized fieldCount +
		// traceLength + 3. For example, 1 field and 401 points gives 405 slots: index 0 holds the
		// reading, 1–3 hold the headers, and fillTabDelimitables gets index 4, leaving 401 slots.
		if( SystemMeasurementSettings.instance().getSaveIncludeTraceActuator().intValue()==1) {
			delimitables = new TabDelimitable[fieldCount+traceLength+3];
			for(int i=0;i<fieldCount;i++)
				delimitables[index++] = readingFields[i];
			delimitables[index++] = new TraceSaveTabDelimitable("");
			delimitables[index++] = new TraceSaveTabDelimitable("Trace Data");
			// Tab-separated column header matching the X/Y rows written after it.
			delimitables[index++] = new TraceSaveTabDelimitable("X-AXIS\t\tY-AXIS");
			TraceSaveTabDelimitable.fillTabDelimitables(( twoPortInsertionLossMeasurement),"Trace",
				this.freqStrategyTraceSave, 1,this.decibelStrategyTraceSave,delimitables,index);
		} else {
			// Any other actuator value exports only the reading fields.
			delimitables = new TabDelimitable[fieldCount];
			for(int i=0;i<fieldCount;i++)
				delimitables[index++] = readingFields[i];
		}
		return delimitables;
	}

	private ReadingField[] createMyReadingFields() {
		// Returns a new array on every call, so the metrics panel and each export get their own
		// field instances.
		return new ReadingField[]{new IntegerReadingField(this,"Average Insertion Loss","dB",
			TwoPortInsertionLossMeasurement.AVERAGE_INSERTION_LOSS,1000.0,2)};
	}
}
