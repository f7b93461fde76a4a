package britevan.gui.marker;

import britevan.gui.ActuatorEditor;
import britevan.gui.MeasurementScreen;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.LongActuator;
import britevan.measurement.PeakFinder;
import britevan.measurement.TraceMeasurement;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The markers of a trace analyzer and their seven soft keys: select the marker, step its mode
 * (off, normal, delta), edit its position, move it to the peak and on to the next one, and move
 * the centre frequency or reference level to the marker when the screen has them (or, in the
 * variant with minimum peaks, move it to the minimum and on to the next one). The position
 * editor edits the active point of the selected marker: its delta point while a delta is shown,
 * else its normal point.
 */
public class MarkerButtonFactory
{
	public static final int NUM_MARKERS = 4;

	private final TraceAnalyzer analyzer;
	private final LongActuator centerFrequency;
	private final LongActuator refLevel;
	private final LongActuator unitsTemplate;
	private final Marker[] markers = new Marker[NUM_MARKERS];
	private final LongActuator position;
	private int current;
	private TraceMeasurement measurement;
	private PeakFinder peakFinder;
	private int peakNumber;
	private MenuItem selectButton;
	private MenuItem modeButton;

	/**
	 * centerFrequency and refLevel may be null when the screen has none; unitsTemplate gives the
	 * units and conversion of the marker positions.
	 */
	public MarkerButtonFactory(MeasurementScreen screen, LongActuator centerFrequency,
		LongActuator refLevel, LongActuator unitsTemplate, boolean relativeDelta)
	{
		this((TraceAnalyzer) screen.getAnalyzer(), centerFrequency, refLevel, unitsTemplate, relativeDelta);
	}

	public MarkerButtonFactory(TraceAnalyzer analyzer, LongActuator centerFrequency,
		LongActuator refLevel, LongActuator unitsTemplate, boolean relativeDelta)
	{
		this.analyzer = analyzer;
		this.centerFrequency = centerFrequency;
		this.refLevel = refLevel;
		this.unitsTemplate = unitsTemplate;
		for (int i = 0; i < NUM_MARKERS; i++)
		{
			// Marker i gets model index i, so markers[] order matches the numbers shown (index 0
			// is marker 1).
			markers[i] = new Marker(analyzer, new MarkerModel(i), relativeDelta);
		}
		position = new LongActuator("", "", Text.Position);
		updateMarkerXValueUnits();
		position.addValueListener(new ValueListener() {
			public void valueChanged(ValueInterface value)
			{
				// Edits made before the first measurement change only the editor, not the marker.
				if (measurement != null)
				{
					getCurrentMarker().setAbsoluteValue(value.longValue());
				}
			}
		});
	}

	public Marker[] getMarkers()
	{
		return markers;
	}

	public Marker getCurrentMarker()
	{
		return markers[current];
	}

	public void setMeasurement(TraceMeasurement measurement)
	{
		this.measurement = measurement;
		for (int i = 0; i < markers.length; i++)
		{
			markers[i].setMeasurement(measurement);
		}
	}

	/** Gives the position editor the units of the template again, after they changed. */
	public void updateMarkerXValueUnits()
	{
		position.setConversion(unitsTemplate.getConversion());
		position.setUnitsFactory(unitsTemplate.getUnitsFactory());
		position.setPalette(unitsTemplate.getPalette());
		position.fireValueChanged();
	}

	public void dispose()
	{
		for (int i = 0; i < markers.length; i++)
		{
			markers[i].dispose();
		}
	}

	/** Makes the next marker the selected one. */
	public void selectNextMarker()
	{
		// Wraps after the last marker: with four markers, index 3 goes back to 0.
		current = (current + 1) % NUM_MARKERS;
		// Dropping the search makes the next "next peak" press start a fresh search for the newly
		// selected marker.
		peakFinder = null;
		showCurrentMarker();
	}

	/**
	 * Moves the selected marker to its next mode: off, normal, delta and off again. The delta
	 * marker starts on the normal one.
	 */
	public void nextMode()
	{
		Marker marker = getCurrentMarker();
		MarkerModel model = marker.getModel();
		if (model.showingDelta())
		{
			setMode(model, MarkerModel.OFF);
		}
		else if (model.showingNormal())
		{
			// The position is read before the switch so the new delta point starts exactly on the
			// normal point.
			long normal = marker.getAbsoluteValue();
			setMode(model, MarkerModel.DELTA);
			marker.setDeltaValue(normal);
			// Shown again because setMode displayed the marker before its delta value was set.
			showCurrentMarker();
		}
		else
		{
			setMode(model, MarkerModel.NORMAL);
		}
	}

	/**
	 * Moves the selected marker to the highest point of the trace in view, or the lowest when
	 * min is set. The next peaks are then found from the same search.
	 */
	public void markerToPeak(boolean min)
	{
		if (measurement == null) return;
		int[] trace = measurement.getTrace();
		// The peak finder looks for maxima. The trace is flipped when it is stored inverted or
		// when a minimum is wanted; when both hold they cancel and it is not flipped.
		if (measurement.isTraceInverted() ^ min)
		{
			trace = TraceMeasurement.inverted(trace);
		}
		// The view limits become trace indices clamped into the trace, so a view wider than the
		// trace searches the whole trace.
		int start = clamp(measurement.getIndexForXValue(analyzer.getViewStartValue()));
		int stop = clamp(measurement.getIndexForXValue(analyzer.getViewStopValue()));
		peakFinder = measurement.createPeakFinder();
		// The point count includes both ends: start 10 and stop 20 give 11 points.
		peakFinder.processTrace(trace, start, stop - start + 1, measurement);
		// The search starts at the first peak found; markerToNextPeak goes on from here.
		peakNumber = 0;
		moveToPeak();
	}

	/** Moves the selected marker to the next lower peak of the last search. */
	public void markerToNextPeak(boolean min)
	{
		if (peakFinder == null)
		{
			markerToPeak(min);
			return;
		}
		// At the last peak the marker stays there instead of wrapping.
		if (peakNumber + 1 < peakFinder.getNumPeaks())
		{
			peakNumber++;
		}
		moveToPeak();
	}

	private void moveToPeak()
	{
		// When nothing was found, the marker and its mode stay unchanged.
		if (peakFinder.getNumPeaks() == 0) return;
		Marker marker = getCurrentMarker();
		// Only a marker that is off is switched on. A delta marker keeps its delta, since
		// showingNormal is true for it too.
		if (!marker.getModel().showingNormal())
		{
			setMode(marker.getModel(), MarkerModel.NORMAL);
		}
		marker.setAbsoluteValue(peakFinder.getPeakXValue(peakNumber));
		showCurrentMarker();
	}

	private int clamp(int index)
	{
		int last = measurement.getTraceLength() - 1;
		return index < 0 ? 0 : (index > last ? last : index);
	}

	private void setMode(MarkerModel model, int mode)
	{
		model.getMode().setValue(mode);
		showCurrentMarker();
	}

	/** Brings the position editor and the soft key texts in line with the selected marker. */
	private void showCurrentMarker()
	{
		Marker marker = getCurrentMarker();
		position.setValue(marker.getAbsoluteValue());
		// The soft keys exist only after createMenuButton, so before that only the position editor
		// is updated.
		if (selectButton != null)
		{
			// Markers are shown 1-based.
			selectButton.setBodyText(Integer.toString(current + 1));
			MarkerModel model = marker.getModel();
			modeButton.setBodyText(model.showingDelta() ? Text.DeltaSymbol : (model.showingNormal() ? Text.Normal : Text.Off));
		}
	}

	public MenuItem getMenuButton()
	{
		return createMenuButton(false);
	}

	/** The marker soft keys with minimum searches in place of the centre and reference keys. */
	public MenuItem getMenuButtonWithMinPeaks()
	{
		return createMenuButton(true);
	}

	private MenuItem createMenuButton(final boolean withMinPeaks)
	{
		// Each call builds new keys, and only the keys of the last call have their texts kept up
		// to date.
		selectButton = new PushButton(Text.Select, "marker.select", new ActionListener() {
			public void actionPerformed(ActionEvent e) { selectNextMarker(); }
		});
		modeButton = new PushButton(Text.Marker, "marker.mode", new ActionListener() {
			public void actionPerformed(ActionEvent e) { nextMode(); }
		});
		MenuItem peak = new PushButton(Text.Marker_To_n_Peak, "marker.peak", new ActionListener() {
			public void actionPerformed(ActionEvent e) { markerToPeak(false); }
		});
		MenuItem nextPeak = new PushButton(Text.Marker_To_n_Next_Peak, "marker.nextpeak", new ActionListener() {
			public void actionPerformed(ActionEvent e) { markerToNextPeak(false); }
		});
		MenuItem sixth;
		MenuItem seventh;
		if (withMinPeaks)
		{
			sixth = new PushButton(Text.Marker_To_n_Min, "marker.min", new ActionListener() {
				public void actionPerformed(ActionEvent e) { markerToPeak(true); }
			});
			seventh = new PushButton(Text.Marker_To_n_Next_Min, "marker.nextmin", new ActionListener() {
				public void actionPerformed(ActionEvent e) { markerToNextPeak(true); }
			});
		}
		else
		{
			// The slot stays empty when the screen has no centre frequency.
			sixth = centerFrequency == null ? null : new PushButton(Text.Center_Freq_n_To_Marker, "marker.cf", new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					// Presses are ignored until a measurement is set.
					if (measurement != null) centerFrequency.send(getCurrentMarker().getAbsoluteValue());
				}
			});
			seventh = refLevel == null ? null : new PushButton(Text.Ref_Level_n_To_Marker, "marker.ref", new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					if (measurement != null) refLevel.send(getCurrentMarker().getAbsolutePowerLevel());
				}
			});
		}
		// Gives the new keys their texts before the menu is shown.
		showCurrentMarker();
		return new SimpleMenuButton(Text.Marker, "marker", new Menu(Text.Marker, new MenuItem[] {
			selectButton, modeButton, new ActuatorEditor(position, "marker.position"),
			peak, nextPeak, sixth, seventh}));
	}
}
