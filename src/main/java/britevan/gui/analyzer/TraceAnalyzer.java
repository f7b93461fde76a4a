/*
 * Base Swing panel for trace analyzer screens. It shows a progress-indicator card until the first
 * trace measurement arrives, then swaps in the subclass's pane. Each measurement given to
 * measurementReceived is cast to TraceMeasurement and passed, inside a Runnable handed to
 * EventDispatchThread, to the subclass's stored measurement, the marker factory, every chart, the
 * registered labels and the metrics, in that order. Actuator value changes and marker updates take
 * shorter paths that only refresh the vertical range, labels and painting. Subclasses supply the
 * measurement storage, pane, charts, axis strategies, metrics and reading fields, and dispose
 * detaches the listeners this class registered.
 */
package britevan.gui.analyzer;

import britevan.gui.DecibelStrategy;
import britevan.gui.DefaultProgressIndicator;
import britevan.gui.DynamicLabel;
import britevan.gui.ELabel;
import britevan.gui.FrequencyStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.SaveData;
import britevan.gui.Saveable;
import britevan.gui.TabDelimitable;
import britevan.gui.marker.Marker;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.gui.marker.MarkerListener;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.Actuator;
import britevan.measurement.ListenableValue;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementListener;
import britevan.measurement.TraceMeasurement;
import britevan.util.EventDispatchThread;
import britevan.util.GrayScaleColorFlipFilter;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.Resources;
import britevan.util.Text;
import britevan.util.UIHelper;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JPanel;

public abstract class TraceAnalyzer extends JPanel implements Analyzer, MeasurementListener, ValueListener, MarkerListener, Saveable
{
	///////////////////////////////////////////////////////////////////////////
	//{{{ TraceAnalyzer definiton
	///////////////////////////////////////////////////////////////////////////

	protected TraceAnalyzer()
	{
		// A null background makes the panel use its parent's background while the progress card
		// shows; the data background is set only when the analyzer card is switched in.
		setBackground(null);

		cardLayout = new CardLayout();
		setLayout(cardLayout);

		// progressIndicator already exists here because field initializers run before the
		// constructor body; the ANALYZER card is not added yet, so PROGRESS is the only card.
		add(progressIndicator, PROGRESS);
		progressIndicator.start();
		cardLayout.show(this, PROGRESS);
	}

	protected void listenToActuator(Actuator a)
	{
		// Each actuator is recorded so that dispose can later remove this listener from it;
		// registering the same actuator twice records it twice in the list.
		actuatorsListenedTo.addElement(a);
		a.addValueListener(this);
	}


	///////////////////////////////////////////////////////////////////////////
	//}}}
	///////////////////////////////////////////////////////////////////////////
	//{{{ Saveable interface
	///////////////////////////////////////////////////////////////////////////
	
	public void saveData(PrintWriter out)
	{
		// The heading is the measurement title plus " Data", so getMeasurement() must be non-null
		// here or this throws NullPointerException.
		SaveData.saveData(createReadingFields(), out, getMeasurement().getMeasurementTitle() + " Data");
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	//}}}
	///////////////////////////////////////////////////////////////////////////
	//{{{ Disposal
	///////////////////////////////////////////////////////////////////////////
	
	public void dispose()
	{
		// Undoes every registration made by listenToActuator and setMarkerButtonFactory, then
		// disposes the marker factory; with no factory set, only the actuator listeners are
		// removed.
		ensureProgressTimerStopped();
		for (int i = 0; i < actuatorsListenedTo.size(); i++)
		{
			((ListenableValue)(actuatorsListenedTo.elementAt(i))).removeValueListener(this);
		}
		if (markerButtonFactory != null)
		{
			Marker[] markers = markerButtonFactory.getMarkers();
			for (int i = 0; i < markers.length; i++)
			{
				markers[i].removeMarkerListener(this);				
			}
			markerButtonFactory.dispose();
		}
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	//}}}
	///////////////////////////////////////////////////////////////////////////
	//{{{ Members
	///////////////////////////////////////////////////////////////////////////
	
	private void ensureProgressTimerStopped()
	{
		progressIndicator.stop();
	}
	
	/**
	 * Returns null before any measurement has been stored; otherwise it returns the array given by
	 * the TraceMeasurement.
	 */
	public int[] getTraceMinMax()
	{
		if (null == getMeasurement()) return null;
		
		return (getTraceMeasurement().getTraceMinMax());
	}

	public TraceMeasurement getTraceMeasurement()
	{
		// Throws ClassCastException if a subclass stores a measurement that is not a
		// TraceMeasurement; measurementReceived only passes TraceMeasurement values to
		// setMeasurement.
		return (TraceMeasurement)getMeasurement();
	}
	
	public void valueChanged(ValueInterface source)
	{
		// An actuator change can alter the vertical scale, so the range is recomputed before the
		// labels are refreshed and the panel repainted, all run through EventDispatchThread under
		// a fixed label.
		EventDispatchThread.runOnEventThread(
			"TraceAnalyzer.valueChange",
			new Runnable() {
									public void run() {
										updateChartVerticalRange();
										updateLabels();
										repaint();
									}
			}
		);				
	}

	private void maybeSwitchOffProgressIndicator()
	{
		// The flag makes this a one-time switch: the pane is added on the first call after a
		// measurement is stored, and later calls do nothing.
		if (!analyzerAddedToCardLayout && getMeasurement() != null)
		{
			ensureProgressTimerStopped();
			this.setBackground(getDataBackgroundColor());
			add(getPane(), ANALYZER);
			cardLayout.show(this, ANALYZER);
			analyzerAddedToCardLayout = true;
		}
	}

	/**
	 * Background applied once data is showing; subclasses can override it.
	 */
	protected Color getDataBackgroundColor() {
		return Color.black;
	}

	// instance methods ////////////////////////////////////////

	protected ELabel addLabel(ELabel label)
	{
		// Only labels registered here are refreshed by updateLabels; the same label is returned so
		// callers can register and place it in one expression.
		labels.addElement(label);
		return label;
	}

	protected void updateLabels()
	{
		Measurement measurement = getMeasurement();
		// With no measurement yet, no label is updated or repainted.
		if (measurement != null)
		{
			DynamicLabel.updateLabelsForMeasurement(labels, measurement);

			if (!shouldMeasurementReceivedAutomaticallyPaintEverything())
			{
				// Nothing else repaints the labels in this case, so repaint them one by one
				for (int i = 0; i < labels.size(); i++)
				{
					((ELabel)labels.elementAt(i)).repaint();
				}
			}
		}
	}

	// helper methods /////////////////////////////////////

	protected void placeComponent(
		Container parent,
		GridBagLayout layout,
		GridBagConstraints gc, 
		Component component)
	{
		// Constraints are set before adding; GridBagLayout stores a copy, so one
		// GridBagConstraints object can be changed and reused for the next component.
		layout.setConstraints(component, gc);
		parent.add(component);
	}

	// implementation methods //////////////////////////////////////

	// MeasurementListener
	public void measurementReceived(Measurement m)
	{
		// The cast runs on the caller's thread, so a non-trace measurement fails here before any
		// UI work is handed on.
		final TraceMeasurement measurement = (TraceMeasurement)m;

		String label = getClass().getName() + ".measurementReceived";
		EventDispatchThread.invokeLater(
			new Runnable() {
								 public void run() {
									 // Order matters: setMeasurement comes first because
									 // updateChartMeasurements, updateLabels and
									 // maybeSwitchOffProgressIndicator read getMeasurement(), and
									 // the marker factory gets the measurement before the charts
									 // get its markers.
									 setMeasurement(measurement);
									 updateMarkerMeasurement(measurement);
									 updateChartMarkers();
									 updateChartMeasurements();
									 updateLabels();
									 maybeSwitchOffProgressIndicator();
									 updateMetrics(measurement);

									 if (shouldMeasurementReceivedAutomaticallyPaintEverything())
									 {
										 // paintImmediately paints the whole panel synchronously
										 // instead of queuing a repaint.
										 paintImmediately(0, 0, getWidth(), getHeight());
									 }
								 }
							 },
			label
		);
	}

	/**
	 * Subclasses that return false get no full-panel paint per measurement; updateLabels then
	 * repaints each label itself.
	 */
	protected boolean shouldMeasurementReceivedAutomaticallyPaintEverything()
	{
		return true;
	}

	private void updateMarkerMeasurement(TraceMeasurement measurement)
	{
		if (markerButtonFactory != null) {
			markerButtonFactory.setMeasurement(measurement);
		}
	}

	protected void updateChartMarkers()
	{
		// Without a marker factory the charts keep whatever markers they already had.
		if (markerButtonFactory != null) {
			doUpdateChartMarkers();
		}
	}

	protected void doUpdateChartMarkers()
	{
		// Every chart receives the same marker array from the factory.
		TraceChart[] charts = getCharts();
		for (int i = 0; i < charts.length; i++)
		{
			setMarkersOnChart(charts[i]);
		}
	}

	private void setMarkersOnChart(TraceChart chart)
	{
		chart.setMarkers(markerButtonFactory.getMarkers());
	}
	
	protected void updateChartMeasurements()
	{
		TraceChart[] charts = getCharts();
		TraceMeasurement m = getTraceMeasurement();
		// getCharts may return null, or no measurement may be stored yet; in either case no chart
		// is touched.
		if ((charts == null) || (m == null)) return;
		for (int i = 0; i < charts.length; i++)
		{
			charts[i].setMeasurement(m);
		}
	}

	abstract public MeasurementMetrics getMeasurementMetrics();

	private void updateMetrics(Measurement measurement)
	{
		MeasurementMetrics metrics = getMeasurementMetrics();
		// A null metrics object means the analyzer has no metrics to update.
		if (metrics != null) {
			metrics.setMeasurement(measurement);
		}
	}

	abstract public void updateChartVerticalRange();
	abstract public Measurement getMeasurement();
	abstract protected void setMeasurement(Measurement measurement);

	abstract protected Component getPane();
	abstract protected TraceChart getChart();
	abstract protected TraceChart[] getCharts();
	
	/**
	 * The view range here equals the full trace range; subclasses can override these to report a
	 * different range, and the start, stop and center labels follow them.
	 */
	public long getViewStartValue()
	{
		return (getTraceStartValue());
	}
	
	public long getViewStopValue()
	{
		return (getTraceStopValue());
	}
	
	public long getTraceStartValue()
	{
		// Both trace values need a stored measurement, or getTraceMeasurement() returns null and
		// this throws NullPointerException.
		return (getTraceMeasurement().getTraceStartValue());
	}
	
	public long getTraceStopValue()
	{
		return (getTraceMeasurement().getTraceStopValue());
	}
	
	public String getCurrentMarkerDescription()
	{
		// Needs a marker factory and a current marker; makeMarkerDescriptionLabel checks for the
		// factory before calling this.
		return markerButtonFactory.getCurrentMarker().getDescription();
	}
	
	// MarkerListener implementation
	public void markerUpdated() 
	{
		// Called by each marker registered in setMarkerButtonFactory; it runs on the notifying
		// thread, not through EventDispatchThread.
		updateLabels();
		repaint();
	}

	public MarkerButtonFactory getMarkerButtonFactory() 
	{
		return markerButtonFactory;
	}

	public void setMarkerButtonFactory(MarkerButtonFactory markerButtonFactory) 
	{
		// Listeners go on the new factory's markers before the factory is stored; dispose later
		// removes them from the markers that the stored factory returns.
		Marker[] markers = markerButtonFactory.getMarkers();
		for (int i = 0; i < markers.length; i++)
		{
			markers[i].addMarkerListener(this);				
		}
		this.markerButtonFactory = markerButtonFactory;
	}
	
	protected DynamicLabel makeStopFrequencyLabel()
	{
		return new DynamicLabel("stopFrequency", ELabel.RIGHT, VALUE_COLOR, VALUE_FONT)
		{
			protected String formatValue(Measurement measurement)
			{
				return freqStrategy.format(getViewStopValue());
			}
		};
	}

	protected DynamicLabel makeStartFrequencyLabel()
	{
		return new DynamicLabel("startFrequency", ELabel.LEFT, VALUE_COLOR, VALUE_FONT)
		{
			protected String formatValue(Measurement measurement)
			{
				return freqStrategy.format(getViewStartValue());
			}
		};
	}

	protected DynamicLabel makeCenterFrequencyLabel()
	{
		return new DynamicLabel("centerFrequency", ELabel.CENTER, VALUE_COLOR, VALUE_FONT)
		{
			protected String formatValue(Measurement measurement)
			{
				// Center is the integer mean of start and stop; for example, start 100 and stop
				// 201 give 301 / 2 = 150.
				return freqStrategy.format((getViewStartValue() + getViewStopValue()) / 2);
			}
		};
	}
	
	/**
	 * The current marker's readout, empty until the screen gives the markers. A readout wider than
	 * the label, as a delta readout can be, is shown in the plain face so that it stays whole.
	 */
	protected DynamicLabel makeMarkerDescriptionLabel(int alignment)
	{
		return new DynamicLabel("marker", alignment, VALUE_COLOR, VALUE_FONT)
		{
			protected String formatValue(Measurement measurement)
			{
				String text = markerButtonFactory == null ? "" : getCurrentMarkerDescription();
				// Example: text 180 pixels wide in a label 150 pixels wide gets the plain derived
				// font, while text 120 pixels wide keeps VALUE_FONT; at zero label width, any
				// nonempty text uses the plain face.
				setAttributes(VALUE_COLOR, getFontMetrics(VALUE_FONT).stringWidth(text) > getWidth() ? VALUE_FONT.deriveFont(Font.PLAIN) : VALUE_FONT);
				return text;
			}
		};
	}

	protected Dimension getWideWidthForYAxisLabel()
	{
		return new Dimension(52, 22);
	}
	
	/**
	 * Gives value divided by a thousand, rounded to one decimal. The offset takes value's sign so
	 * that integer truncation toward zero rounds both signs alike: 1234 gives (1234 + 50) / 100 =
	 * 12, then 1.2, and -1250 gives -1300 / 100 = -13, then -1.3.
	 */
	public float convertPowerToFloat (int value)
	{
		int leastSignificantValue;
		if (value >= 0) leastSignificantValue = 50;
		else leastSignificantValue = -50;
		return (value + leastSignificantValue) / 100 / 10.0F;
	}
	
	abstract public TabDelimitable[] createReadingFields();
	
	/**
	 * Holds the ELabels registered through addLabel, refreshed as a group by updateLabels.
	 */
	private final Vector labels = new Vector();
	private CardLayout cardLayout;
	/**
	 * True once the ANALYZER card has been added; this keeps the pane from being added twice.
	 */
	private boolean analyzerAddedToCardLayout = false;
	private DefaultProgressIndicator progressIndicator = 
		new DefaultProgressIndicator(Text.MEASUREMENT_LOADING);
	private MarkerButtonFactory markerButtonFactory;
	/**
	 * Actuators registered through listenToActuator, kept so dispose can detach from them.
	 */
	private Vector actuatorsListenedTo = new Vector();

///////////////////////////////////////////////////////////////////////////
//}}}
///////////////////////////////////////////////////////////////////////////
//{{{ Class stuff
///////////////////////////////////////////////////////////////////////////

	// inner classes
	public static class AverageDynamicLabel extends DynamicLabel
	{
		/**
		 * Stores three reading ids; formatValue looks up their integer values in each measurement
		 * it formats.
		 */
		public AverageDynamicLabel(
			int averageTypeReadingId, 
			int numAveragesReadingId,
			int averageCountId)
		{
			super("average", ELabel.RIGHT, VALUE_COLOR, VALUE_FONT);

			this.averageTypeReadingId = averageTypeReadingId;
			this.numAveragesReadingId = numAveragesReadingId;
			this.averageCountId = averageCountId;
		}

		protected String formatValue(Measurement measurement)
		{
			// The average-type reading chooses the text. The counted modes show averageCountId's
			// value over numAveragesReadingId's value, for example "(3/10)" when these are 3 and
			// 10, and any other type gives an empty string.
			switch(measurement.getIntegerReadingValue(averageTypeReadingId))
			{
				// running average
				case 1:
				{
					return Text.Running_Average + " (" + 
					measurement.getIntegerReadingValue(averageCountId) + "/" +
					measurement.getIntegerReadingValue(numAveragesReadingId) + ")";
				}

				// max hold
				case 2:
				{
					return Text.Max_Hold;
				}

				// group average
				case 3:
				{
					return Text.Group_Average + " (" +
					measurement.getIntegerReadingValue(averageCountId) + "/" +
					measurement.getIntegerReadingValue(numAveragesReadingId) + ")";
				}
				
				// group max average
				case 4:
				{
					return Text.Group_Max_Average + " (" +
					measurement.getIntegerReadingValue(averageCountId) + "/" +
					measurement.getIntegerReadingValue(numAveragesReadingId) + ")";
				}

				default:
				{
					return "";
				}
			}
		}

	    private final int averageTypeReadingId;
		private final int numAveragesReadingId;
		private final int averageCountId;
	}

	public static class RangeControlDynamicLabel extends DynamicLabel
	{
		public RangeControlDynamicLabel(
			int rangeHoldReadingId, 
			int rangeSettingReadingId)
		{
			super("average", ELabel.LEFT, VALUE_COLOR, VALUE_FONT);

			this.rangeHoldReadingId = rangeHoldReadingId;
			this.rangeSettingReadingId = rangeSettingReadingId;
		}

		protected String formatValue(Measurement measurement)
		{
			// The hold reading picks the wording. Both modes append the range setting, formatted
			// by UIHelper.formatFixed with 1, and a " dBm" suffix; any other value leaves the
			// label empty.
			switch(measurement.getIntegerReadingValue(rangeHoldReadingId))
			{
				// hold
				case 1:
				{
					return Text.Range + "(" + Text.Hold + ") " + UIHelper.formatFixed(measurement.getIntegerReadingValue(rangeSettingReadingId), 1) + 
						" dBm";
				}

				// max
				case 2:
				{
					return Text.Range + "(" + Text.Max + ") " + UIHelper.formatFixed(measurement.getIntegerReadingValue(rangeSettingReadingId), 1) + 
						" dBm";
				}

				default:
				{
					return "";
				}
			}
		}

	    private final int rangeHoldReadingId;
		private final int rangeSettingReadingId;
	}

//{{{ Card names
	private static final String PROGRESS = "progress";
	private static final String ANALYZER = "analyzer";
//}}}

//{{{ Class Data
	protected static final Resources traceAnalyzerRes = Resources.getResources(TraceAnalyzer.class.getName());
	/**
	 * Font and color are looked up once, when the class loads, from resources keyed by this
	 * class's name, and they are shared by every value label.
	 */
	protected static final Font VALUE_FONT = traceAnalyzerRes.getFont("value.font");
	protected static final Color VALUE_COLOR = traceAnalyzerRes.getColor("value.color");
//}}}

///////////////////////////////////////////////////////////////////////////
//}}}
///////////////////////////////////////////////////////////////////////////
//{{{ Static methods and strategies
///////////////////////////////////////////////////////////////////////////

	public static HydroBorderPainterConfig getChartBorder()
	{
		// Looked up from the same class resources on every call.
		return (traceAnalyzerRes.getBorderConfig("chartBorder"));
	}
	
	abstract public NumberFieldStrategy getYAxisNormalStrategy();
	
	abstract public NumberFieldStrategy getYAxisDeltaStrategy();
	
	/** 
	 * Basically, frequency 
	 */
	abstract public NumberFieldStrategy getXAxisStrategy();

	/**
	 * Shared by all instances; the start, stop and center frequency labels format through it.
	 */
	public final static NumberFieldStrategy freqStrategy = new FrequencyStrategy();
	
	/** 
	 * Basically, decibel 
	 */
	protected final static DecibelStrategy refLevelStrategy = new DecibelStrategy(1);
	
	
///////////////////////////////////////////////////////////////////////////
//}}}
///////////////////////////////////////////////////////////////////////////
//{{{ Print methods
///////////////////////////////////////////////////////////////////////////
	
	public Image filterPrintImage(Image image, Rectangle bounds)
	{
		// Returns a new Image built from the given image's source passed through a
		// GrayScaleColorFlipFilter limited to the given bounds.
		GrayScaleColorFlipFilter colorFlipFilter = new GrayScaleColorFlipFilter(bounds, true, true);
		return Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(image.getSource(), colorFlipFilter));
	}
	
///////////////////////////////////////////////////////////////////////////
//}}}
///////////////////////////////////////////////////////////////////////////
}
