package britevan.gui;

import britevan.measurement.Measurement;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

/**
 * A one-chunk label whose text is worked out anew from each measurement by formatValue.
 * updateLabelsForMeasurement refreshes every dynamic label of a list.
 */
public abstract class DynamicLabel extends ELabel {

	public DynamicLabel(int hAlignment, Color color, Font font) {
		this(null, hAlignment, color, font);
	}

	public DynamicLabel(String name, int hAlignment, Color color, Font font) {
		// Starts empty, centred vertically, until the first measurement arrives.
		super("", color, font, hAlignment, CENTER);
		setName(name);
	}

	/**
	 * The text to show for this measurement.
	 */
	protected abstract String formatValue(Measurement measurement);

	public void updateForMeasurement(Measurement measurement) {
		// Only chunk 0 is used; setAttributes styles that same chunk.
		setChunk(0, formatValue(measurement));
	}

	/**
	 * Sets colour and font of the text; formatValue may call it to colour a value.
	 */
	protected void setAttributes(Color color, Font font) {
		setChunkAttributes(0, color, font);
	}

	/**
	 * Updates the DynamicLabels among labels (other entries are left alone) for the measurement.
	 */
	public static void updateLabelsForMeasurement(Vector labels, Measurement measurement) {
		// Entries that are no DynamicLabel are skipped, so the list may hold other components too.
		for (int i = 0; i < labels.size(); i++) {
			Object label = labels.elementAt(i);
			if (label instanceof DynamicLabel) {
				((DynamicLabel) label).updateForMeasurement(measurement);
			}
		}
	}
}
