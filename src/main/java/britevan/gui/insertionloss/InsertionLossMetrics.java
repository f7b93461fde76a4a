package britevan.gui.insertionloss;

import britevan.gui.ELabel;
import britevan.gui.ReadingField;
import britevan.gui.TabDelimitable;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.tablelayout.TableLayout;
import britevan.measurement.Measurement;

/**
 * Shows each reading field of a loss measurement as "name  value units" on its own row. The
 * analyzer hands in fresh reading fields with every measurement.
 */
class InsertionLossMetrics extends MeasurementMetrics {

	/**
	 * Empty at first, so setMeasurement before any fields arrive does nothing.
	 */
	private ReadingField[] readingFields = new ReadingField[0];

	private ELabel[] valueLabels = new ELabel[0];

	InsertionLossMetrics() {
		// The columns are name 50%, gap 4% and value 46%. There are no rows until fields arrive.
		setLayout(new TableLayout(new float[][]{{0.5f, 0.04f, 0.46f}, {}}));
	}

	/**
	 * Rows are rebuilt only when the number of fields changes; otherwise the values are updated.
	 */
	void setReadingFields(ReadingField[] fields) {
		// Names are set only when rows are rebuilt. New fields with the same count but other names
		// keep the old names.
		if (fields.length != readingFields.length) {
			removeAll();
			// A fresh layout is used so no rows remain from the old fields after removeAll.
			TableLayout layout = new TableLayout(new float[][]{{0.5f, 0.04f, 0.46f}, {}});
			setLayout(layout);
			valueLabels = new ELabel[fields.length];
			for (int i = 0; i < fields.length; i++) {
				layout.insertRow(i, 25);
				add(new ELabel(fields[i].getName(), labelColor, labelFont, ELabel.RIGHT, ELabel.CENTER), "0, " + i + ", f, c");
				valueLabels[i] = new ELabel("", valueColor, valueFont, ELabel.LEFT, ELabel.CENTER);
				add(valueLabels[i], "2, " + i + ", f, c");
			}
			revalidate();
		}
		// The fields are always replaced, so the values shown come from the latest fields.
		readingFields = fields;
	}

	public void setMeasurement(Measurement measurement) {
		for (int i = 0; i < readingFields.length; i++) {
			// Values are read from the reading fields, not from the measurement passed in.
			valueLabels[i].setChunk(0, readingFields[i].getValue() + " " + readingFields[i].getUnits());
			valueLabels[i].repaint();
		}
	}

	public TabDelimitable[] getTabDelimitables() {
		// The caller gets the stored array itself.
		return readingFields;
	}
}
