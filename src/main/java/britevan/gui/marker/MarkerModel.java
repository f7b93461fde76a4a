/*
 * Holds one marker's state as three actuators, so editors and listeners can work on each part on
 * its own. The mode list maps Off, Normal and Delta to 0, 1 and 2, and the two show tests read
 * that list. Delta mode also counts as showing the normal point, so a delta marker has both points
 * shown.
 */
package britevan.gui.marker;

import britevan.gui.valueobject.Value;
import britevan.measurement.ListActuator;
import britevan.measurement.LongActuator;
import britevan.util.Text;

/**
 * The state of one marker: its number, its normal and delta x values and its mode (off, normal or
 * delta).
 */
public class MarkerModel
{
	public static final int OFF = 0;
	public static final int NORMAL = 1;
	public static final int DELTA = 2;

	private final int markerIndex;
	private final LongActuator normalValue;
	private final LongActuator deltaValue;
	private final ListActuator mode;

	public MarkerModel(int markerIndex)
	{
		this.markerIndex = markerIndex;
		normalValue = new LongActuator("", "", Text.Marker + " " + (markerIndex + 1));
		deltaValue = new LongActuator("", "", Text.DeltaSymbol + " " + (markerIndex + 1));
		mode = new ListActuator("", "", Text.Marker + " " + (markerIndex + 1), new Value[] {
			Value.createValue(Text.Off, OFF),
			Value.createValue(Text.Normal, NORMAL),
			Value.createValue(Text.DeltaSymbol, DELTA)});
	}

	public int getMarkerIndex()
	{
		return markerIndex;
	}

	public LongActuator getNormalValue()
	{
		return normalValue;
	}

	public LongActuator getDeltaValue()
	{
		return deltaValue;
	}

	public ListActuator getMode()
	{
		return mode;
	}

	public boolean showingNormal()
	{
		// Any mode but OFF shows the normal point, so this is true for DELTA as well as NORMAL.
		// Callers that must tell the two apart test showingDelta first.
		return mode.intValue() != OFF;
	}

	public boolean showingDelta()
	{
		return mode.intValue() == DELTA;
	}
}
