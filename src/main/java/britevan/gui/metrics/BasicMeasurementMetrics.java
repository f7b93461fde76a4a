/*
 * Lays out a row of metrics tables, one per group of value sources supplied by the subclass, with
 * a thin dark bar between neighbouring tables. It also refreshes every source when a measurement
 * is set. Both constructors build the same column sequence and differ only in the weight given to
 * the table columns. setMeasurement stores the measurement before asking each source to compute,
 * so ReadingValueSource instances read the new measurement through the enclosing instance.
 * getTabDelimitables flattens the same sources for export.
 */
package britevan.gui.metrics;

import britevan.gui.Glue;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.TabDelimitable;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.tablelayout.TableLayoutConstraints;
import britevan.measurement.Measurement;

import java.awt.Color;

public abstract class BasicMeasurementMetrics extends MeasurementMetrics {

	protected static final Color BG_COLOR = Color.darkGray;

	/**
	 * Outer index is the table, inner index the row within it; built once by createValueSources
	 * and used by the table models, setMeasurement and export.
	 */
	private ValueSource[][] valueSources;

	private Measurement measurement;

	private MetricsTable[] metricsTables;

	public BasicMeasurementMetrics() {
		// createValueSources runs from this constructor, before any subclass field initializers or
		// constructor body, so overrides can rely only on state that exists at that point.
		valueSources = createValueSources();
		TableLayout tableLayout = new TableLayout(new float[][] {{}, {-2}});
		setLayout(tableLayout);
		int col = -1;
		metricsTables = new MetricsTable[valueSources.length];
		// Each group adds one table column, and every group but the last also adds left margin,
		// bar and right margin columns; three groups give table, margin, bar, margin, table,
		// margin, bar, margin, table, nine columns in all.
		for (int i=0; i < valueSources.length; i++) {
			col += 1;
			tableLayout.insertColumn(col, -1.0f);
			metricsTables[i] = new MetricsTable(new MetricsTableModel(valueSources[i]));
			add(metricsTables[i], TableLayoutConstraints.newCell(col, 0));
			if (i != valueSources.length - 1) {
				col += 1;
				tableLayout.insertColumn(col, getBarLeftMargin());
				col += 1;
				tableLayout.insertColumn(col, 1.0f);
				add(new Glue(1, 1, BG_COLOR), TableLayoutConstraints.newCell(col, 0));
				col += 1;
				tableLayout.insertColumn(col, getBarRightMargin());
			}
		}
	}
	
	protected abstract ValueSource[][] createValueSources();
	
	public BasicMeasurementMetrics(float[] tableColWeights) {
		valueSources = createValueSources();
		// One weight per table is required; bar and margin columns take nothing from this array.
		if (tableColWeights.length != valueSources.length) {
			throw new IllegalArgumentException("tableColumnWidths.length must be the same as valueSources.length.");
		}
		TableLayout tableLayout = new TableLayout(new float[][] {{}, {-2}});
		setLayout(tableLayout);
		int col = -1;
		metricsTables = new MetricsTable[valueSources.length];
		for (int i=0; i < valueSources.length; i++) {
			col += 1;
			tableLayout.insertColumn(col, tableColWeights[i]);
			metricsTables[i] = new MetricsTable(new MetricsTableModel(valueSources[i]));
			add(metricsTables[i], TableLayoutConstraints.newCell(col, 0));
			if (i != valueSources.length - 1) {
				col += 1;
				tableLayout.insertColumn(col, getBarLeftMargin());
				col += 1;
				tableLayout.insertColumn(col, 1.0f);
				add(new Glue(1, 1, BG_COLOR), TableLayoutConstraints.newCell(col, 0));
				col += 1;
				tableLayout.insertColumn(col, getBarRightMargin());
			}
		}
	}
	
	protected int getBarLeftMargin() {
		return 2;
	}
	
	protected int getBarRightMargin() {
		return 2;
	}

	/**
	 * Takes its raw value from the enclosing instance's measurement, so it can only compute after
	 * setMeasurement has stored one.
	 */
	public class ReadingValueSource extends ValueSource {
		protected long getRawValue() {
			return measurement.getLongReadingValue(readingId);
		}

		public ReadingValueSource(String label, NumberFieldStrategy strategy,
				boolean recognizeMinus333000, int readingId) {
			super(label, strategy, recognizeMinus333000);
			this.readingId = readingId;
		}

		public void compute(boolean isValid) {
			if (ignoreValidFlag) {
				super.compute(true);
			} else {
				super.compute(isValid);
			}
		}

		/**
		 * When set, compute formats the value even if the measurement is reported invalid, though
		 * the sentinel checks in ValueSource still apply; returns this so it can be chained after
		 * construction.
		 */
		public ReadingValueSource setIgnoreValidFlag(boolean set) {
			this.ignoreValidFlag = set;
			return this;
		}

		private final int readingId;

		private boolean ignoreValidFlag;
	}

	/**
	 * Counts first to size the array exactly, then copies group by group, so groups of 3 and 2
	 * sources yield 5 entries with the first group's sources at indexes 0 to 2.
	 */
	public TabDelimitable[] getTabDelimitables() {
		int count = 0;
		for (int j = 0; j < valueSources.length; j++) {
			count += valueSources[j].length;
		}
		TabDelimitable[] tabDelimitables = new TabDelimitable[count];
		count = 0;
		for (int j = 0; j < valueSources.length; j++) {
			ValueSource[] columns = valueSources[j];
			for (int i = 0; i < columns.length; i++) {
				tabDelimitables[count++] = columns[i];
			}
		}
		return tabDelimitables;
	}

	public void setMeasurement(Measurement measurement) {
		this.measurement = measurement;
		// Validity is asked after the field is assigned, so an override of isMeasurementValid can
		// inspect getMeasurement().
		boolean isValid = isMeasurementValid();
		for (int i = 0; i < valueSources.length; i++) {
			ValueSource[] columns = valueSources[i];
			for (int j = 0; j < columns.length; j++) {
				columns[j].compute(isValid);
			}
		}
	}

	public Measurement getMeasurement() {
		return measurement;
	}

	public MetricsTable[] getMetricsTables() {
		return metricsTables;
	}

	protected boolean isMeasurementValid() {
		return true;
	}
	
}
