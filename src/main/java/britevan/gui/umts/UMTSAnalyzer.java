/*
 * Builds the W-CDMA code domain view and keeps it in step with the settings and with each new
 * measurement. The constructor puts two cards in a CardLayout: the analyzer card (labels, bar
 * chart, metrics and an optional east panel) and the codogram card (a spectral history over all
 * 512 codes). It then registers listeners that switch cards, change the palette and show or hide
 * the metrics; dispose removes them. setMeasurement passes each measurement to the shared control
 * channel model, and updateChartMeasurements turns it into a codogram line and recomputes the
 * vertical range.
 */
package britevan.gui.umts;

import britevan.gui.BorderWrapper;
import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.gui.ELabel;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.TabDelimitable;
import britevan.gui.TraceSaveTabDelimitable;
import britevan.gui.analyzer.SpectralChart;
import britevan.gui.analyzer.SpectralChartPanel;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.menu.MenuPanel;
import britevan.gui.metrics.BasicMeasurementMetrics;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.CommonUMTSMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.SystemMeasurementSettings;
import britevan.measurement.umts.UMTSMeasurement;
import britevan.util.GrayScaleColorFlipFilter;
import britevan.util.Text;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.util.Arrays;

import javax.swing.JPanel;

/**
 * W-CDMA code domain analyzer: the code domain bar chart (zoomed to position/width or the full
 * 512 codes), the codogram card, the metrics table and the threshold, marker and RF in loss
 * labels.
 */
public class UMTSAnalyzer extends TraceAnalyzer {
	/**
	 * One-decimal strategies for absolute powers in dBm and for relative powers or deltas in dB;
	 * the axis, threshold and marker code choose between them with settings.isRelative().
	 */
	static final DecibelStrategy dbmStrategy = new DecibelStrategy(1, true);
	static final DecibelStrategy dbStrategy1 = new DecibelStrategy(1, false);

	/** Number of code slots at the highest spread factor. */
	static final int NUM_CODES = 512;

	/** Reading id of the first actuator reading of a W-CDMA analyzer measurement. */
	static final int ACTUATOR_ID_BASE = 19;

	/**
	 * CardLayout names. currentCard only ever holds one of these two instances, which is why
	 * filterPrintImage can compare by reference.
	 */
	private static final String ANALYZER_CARD = "analyzer";
	private static final String CODOGRAM_CARD = "codogram";

	protected final CommonUMTSMeasurementSettings settings;
	private UMTSMeasurement measurement;
	private ControlChannelBarChartModel controlChannelModel;
	private UMTSChart chart;
	private UMTSChart codogramChart;
	private SpectralChartPanel spectralChartPanel;
	private BasicMeasurementMetrics metrics;
	private Component metricsPanel;
	private Container chartPanel;
	private JPanel cardPanel;
	private CardLayout cardLayout;
	private String currentCard;
	private TraceChart[] traceCharts;
	/**
	 * Time in milliseconds of the last codogram line; it is 0 until the first line, so the first
	 * update always adds one.
	 */
	private long lastCodogramTraceCapturedAt;

	/**
	 * Runs on each change of the codogram setting, and once from the constructor so the card shown
	 * matches the current setting.
	 */
	private final ValueListener codogramEnabledListener = new ValueListener() {
		public void valueChanged(ValueInterface vi) {
			currentCard = vi.booleanValue() ? CODOGRAM_CARD : ANALYZER_CARD;
			cardLayout.show(cardPanel, currentCard);
		}
	};

	private final ValueListener codogramPaletteListener = new ValueListener() {
		public void valueChanged(ValueInterface vi) {
			updateCodogramPalette();
		}
	};

	private final ValueListener metricsEnabledListener = new ValueListener() {
		public void valueChanged(ValueInterface vi) {
			metricsPanel.setVisible(vi.booleanValue());
			// validate lays the card out again, so the chart takes or gives back the metrics
			// panel's height.
			validate();
		}
	};

	public UMTSAnalyzer(CommonUMTSMeasurementSettings settings) {
		this.settings = settings;
		// Scale, view mode, position and width are all read by updateChartVerticalRange.
		listenToActuator(settings.getReference());
		listenToActuator(settings.getScaleDiv());
		listenToActuator(settings.getViewMode());
		listenToActuator(settings.getPosition());
		listenToActuator(settings.getWidth());

		// One model is shared by the main chart and the codogram chart, so setMeasurement feeds
		// both.
		controlChannelModel = new ControlChannelBarChartModel(getActuatorIDBase(), settings);
		chart = new UMTSChart(controlChannelModel, settings);
		chart.setDrawYAxisLabels(true);
		// The actuator ids are offsets from getActuatorIDBase, so a subclass with another base
		// keeps the same +8 and +9 layout.
		chart.addDLabel(new AverageDynamicLabel(getActuatorIDBase() + 8, getActuatorIDBase() + 9, getAverageCountId()),
			392, 12, Color.white);

		// Two equal columns. Row 0 holds the marker description across both columns, row 1 the
		// threshold and attenuation at preferred height, and row 2 the chart, filling the rest.
		chartPanel = new JPanel(new TableLayout(new float[][]{{-1.0F, -1.0F}, {-2.0F, -2.0F, -1.0F}}));
		chartPanel.setBackground(Color.black);
		chartPanel.add(addLabel(new MarkerDescriptionLabel(this, ELabel.RIGHT, VALUE_COLOR, VALUE_FONT)), "0,0,1,0");
		chartPanel.add(addLabel(new DynamicLabel(ELabel.LEFT, VALUE_COLOR, VALUE_FONT) {
			protected String formatValue(Measurement m) {
				UMTSMeasurement umts = (UMTSMeasurement)m;
				// Relative mode shows reading 14 in dB; absolute mode shows the absolute CDP
				// threshold in dBm.
				return Text.Threshold + " " + (UMTSAnalyzer.this.settings.isRelative()
					? dbStrategy1.format(umts.getIntegerReadingValue(14))
					: dbmStrategy.format(umts.getAbsCdpTraceThreshold()));
			}
		}), "0,1");
		chartPanel.add(addLabel(new AttenuationLabel(this, ELabel.RIGHT, VALUE_COLOR, VALUE_FONT)), "1,1");
		chartPanel.add(chart, "0,2,1,2");

		metrics = createMetrics();
		metricsPanel = new BorderWrapper(metrics, MeasurementMetrics.BORDER, true);

		JPanel analyzerCard = new JPanel(new BorderLayout(0, 4));
		analyzerCard.setBackground(Color.black);
		analyzerCard.add(new BorderWrapper(chartPanel, TraceAnalyzer.getChartBorder(), true), BorderLayout.CENTER);
		analyzerCard.add(metricsPanel, BorderLayout.SOUTH);
		// createEastPanel runs here, inside the base constructor and before any subclass field
		// initializer, so a subclass must keep what it builds in fields that have no initializer.
		Component east = createEastPanel();
		if (east != null) {
			analyzerCard.add(east, BorderLayout.EAST);
		}

		codogramChart = new UMTSChart(controlChannelModel, settings);
		// The codogram chart always spans all 512 codes, zoomed out by 4, whatever the view mode.
		codogramChart.setSlotRange(0, NUM_CODES - 1);
		codogramChart.setZoomOutFactor(4);
		spectralChartPanel = new SpectralChartPanel(new SpectralChart(NUM_CODES), codogramChart, null, null);
		spectralChartPanel.getSpectralChart().setXAxisLinearity(false);
		JPanel codogramCard = new JPanel(new BorderLayout());
		codogramCard.setBackground(Color.black);
		codogramCard.add(spectralChartPanel, BorderLayout.CENTER);

		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		cardPanel.setBackground(Color.black);
		cardPanel.add(analyzerCard, ANALYZER_CARD);
		cardPanel.add(codogramCard, CODOGRAM_CARD);

		TraceChart topN = getTopNChart();
		// getTopNChart can only return the chart createEastPanel built, so this must come after
		// createEastPanel.
		traceCharts = topN == null ? new TraceChart[]{chart, codogramChart}
			: new TraceChart[]{chart, codogramChart, topN};

		settings.getCodogramEnabled().addValueListener(codogramEnabledListener);
		// Applied once by hand so the card, palette and metrics visibility match the settings
		// without waiting for a change.
		codogramEnabledListener.valueChanged(settings.getCodogramEnabled());
		settings.getCodogramPalette().addValueListener(codogramPaletteListener);
		updateCodogramPalette();
		settings.getMetricsEnabled().addValueListener(metricsEnabledListener);
		metricsPanel.setVisible(settings.getMetricsEnabled().booleanValue());

		// No measurement is set yet, so this first range uses the relative dB axis with its top at
		// 0.
		updateChartVerticalRange();
	}

	/**
	 * Removes the three settings listeners added in the constructor before the base class
	 * disposes.
	 */
	public void dispose() {
		settings.getCodogramEnabled().removeValueListener(codogramEnabledListener);
		settings.getCodogramPalette().removeValueListener(codogramPaletteListener);
		settings.getMetricsEnabled().removeValueListener(metricsEnabledListener);
		super.dispose();
	}

	/**
	 * Called from the constructor: overrides must not rely on their own field initializers.
	 */
	protected BasicMeasurementMetrics createMetrics() {
		return new UMTSMetrics();
	}

	/** @return the panel shown right of the chart, or null; called from the constructor */
	protected Component createEastPanel() {
		return null;
	}

	/** @return the top N chart created by createEastPanel, or null */
	protected TraceChart getTopNChart() {
		return null;
	}

	protected int getActuatorIDBase() {
		return ACTUATOR_ID_BASE;
	}

	/** @return the reading id of the average count */
	protected int getAverageCountId() {
		return UMTSMeasurement.AVERAGE_COUNT;
	}

	public UMTSMeasurement getUMTSMeasurement() {
		return measurement;
	}

	public Measurement getMeasurement() {
		return measurement;
	}

	protected void setMeasurement(Measurement m) {
		if (measurement != null) {
			// The previous measurement is recycled before it is replaced, so callers must not keep
			// using it.
			measurement.recycle();
		}
		measurement = (UMTSMeasurement)m;
		controlChannelModel.setMeasurement(measurement);
	}

	/**
	 * Zoom view shows the codes from position for width codes; full view shows all 512 codes with
	 * the zoom window marked in the location bar.
	 */
	public void updateChartVerticalRange() {
		int position = settings.getPosition().intValue();
		int width = settings.getWidth().intValue();
		if (settings.getViewMode().intValue() == CommonUMTSMeasurementSettings.VIEWMODE_ZOOM) {
			// The end is capped at the last code. Example: position 500 and width 32 give slots
			// 500..511.
			chart.setSlotRange(position, Math.min(position + width, NUM_CODES) - 1);
			chart.setZoomOutFactor(1);
			chart.setDrawLocationLabels(false);
		} else {
			chart.setSlotRange(0, NUM_CODES - 1);
			chart.setZoomOutFactor(4);
			chart.setDrawLocationLabels(true);
			// Full view marks the zoom window from position to position + width on the location
			// bar, without the cap.
			chart.setZoomSection(position, position + width);
		}

		int yTop = 0;
		// With no measurement there is no reference reading, so the axis falls back to relative dB
		// with its top at 0.
		if (settings.isRelative() || measurement == null) {
			chart.setyAxisStrategy(dbStrategy1);
			spectralChartPanel.setVerticalLegendOffset(0, dbStrategy1);
		} else {
			// Reading 2 is the top of the absolute scale.
			yTop = measurement.getIntegerReadingValue(2);
			chart.setyAxisStrategy(dbmStrategy);
			spectralChartPanel.setVerticalLegendOffset(yTop, dbmStrategy);
		}
		// The range is the scale per division times the division count. Both charts run from the
		// top down by that amount, while the codogram legend spans 0 to -range and takes the top
		// as its offset.
		int range = settings.getScaleDiv().intValue() * TraceChart.DIVISIONS;
		chart.setVerticalRange(yTop, yTop - range);
		codogramChart.setVerticalRange(yTop, yTop - range);
		spectralChartPanel.setVerticalRange(0, -range);
	}

	/**
	 * Adds a codogram line once the capture interval (seconds, 0 for every sweep) has passed; each
	 * bar's power fills the codes it spans.
	 */
	protected void updateChartMeasurements() {
		super.updateChartMeasurements();
		if (measurement == null) {
			return;
		}
		// Seconds to milliseconds. Example: with an interval of 5, no line is added until 5000 ms
		// after the last one; an interval of 0 adds a line on every sweep.
		long interval = settings.getCodogramCaptureInterval().longValue() * 1000L;
		long time = System.currentTimeMillis();
		if (interval != 0L && lastCodogramTraceCapturedAt > 0 && time < lastCodogramTraceCapturedAt + interval) {
			return;
		}
		lastCodogramTraceCapturedAt = time;
		// Codes no bar covers are shown at the bottom of the range.
		int bottom = -settings.getScaleDiv().intValue() * TraceChart.DIVISIONS;
		int[] levels = new int[NUM_CODES];
		int[] absPowers = new int[NUM_CODES];
		Arrays.fill(levels, bottom);
		// Uncovered codes get the bottom level in relative terms, and reading 2 plus that bottom
		// in absolute terms.
		Arrays.fill(absPowers, measurement.getIntegerReadingValue(2) + bottom);
		for (int bar = 0; bar < measurement.getNumBars(); bar++) {
			int width = measurement.getBarWidth(bar);
			int start = (int) measurement.getXValueForIndex(bar);
			// A bar fills width codes from its x value, and the NUM_CODES check keeps a bar near
			// the end inside the arrays. Example: a bar at 8 with width 4 fills codes 8..11.
			for (int i = start; i < start + width && i < NUM_CODES; i++) {
				levels[i] = measurement.getRelBarPower(bar);
				absPowers[i] = measurement.getAbsBarPower(bar);
			}
		}
		spectralChartPanel.addTrace(levels, absPowers, measurement.getIntegerReadingValue(2));
		// Recomputed after each line because reading 2, the absolute top, can change with every
		// measurement.
		updateChartVerticalRange();
	}

	protected void doUpdateChartMarkers() {
		super.doUpdateChartMarkers();
		// The codogram shows the same markers as the other charts.
		spectralChartPanel.getSpectralChart().setMarkers(getMarkerButtonFactory().getMarkers());
	}

	private void updateCodogramPalette() {
		SpectralChart.PaletteMaker[] palettes = SpectralChart.getAllPalettes();
		// The palette setting's int value is used as an index into the list of all palettes.
		spectralChartPanel.getSpectralChart().setPalette(
			palettes[settings.getCodogramPalette().intValue()].createPalette());
	}

	public void clearCodogramHistory() {
		spectralChartPanel.clearSpectrogramHistory();
	}

	protected Component getPane() {
		return cardPanel;
	}

	protected TraceChart getChart() {
		return chart;
	}

	protected TraceChart[] getCharts() {
		return traceCharts;
	}

	protected Color getDataBackgroundColor() {
		return MenuPanel.BG_COLOR;
	}

	public MeasurementMetrics getMeasurementMetrics() {
		return metrics;
	}

	/**
	 * The metrics, then (when traces are saved) the threshold and one row per code domain bar.
	 */
	public TabDelimitable[] createReadingFields() {
		TabDelimitable[] metricsInfo = metrics.getTabDelimitables();
		// Unless the save-trace setting is 1, only the metrics rows are returned.
		if (SystemMeasurementSettings.instance().getSaveIncludeTraceActuator().intValue() != 1) {
			return metricsInfo;
		}
		boolean relative = settings.isRelative();
		int numBars = measurement.getNumBars();
		// Five header rows: a blank row, the title, the bar count, the threshold and the column
		// heads.
		TabDelimitable[] fields = new TabDelimitable[metricsInfo.length + 5 + numBars];
		int n = 0;
		for (int i = 0; i < metricsInfo.length; i++) {
			fields[n++] = metricsInfo[i];
		}
		String units = relative ? "dB" : "dBm";
		fields[n++] = new TraceSaveTabDelimitable("");
		fields[n++] = new TraceSaveTabDelimitable("Trace Data");
		fields[n++] = new TraceSaveTabDelimitable("Bar Count\t" + numBars);
		fields[n++] = new TraceSaveTabDelimitable("CDP Power Threshold\t" + convertPowerToFloat(
			relative ? measurement.getIntegerReadingValue(14) : measurement.getAbsCdpTraceThreshold()) + "\t" + units);
		fields[n++] = new TraceSaveTabDelimitable("Bar #\tSpread Factor\tChannel Number\tChannel Power (" + units + ")");
		for (int i = 0; i < numBars; i++) {
			// Bars are numbered from 1. Powers follow the same relative or absolute choice as the
			// threshold row.
			fields[n++] = new TraceSaveTabDelimitable((i + 1) + "\t" + measurement.getSpreadFactor(i) + "\t"
				+ measurement.getChannelNumberForBar(i) + "\t"
				+ convertPowerToFloat(relative ? measurement.getRelBarPower(i) : measurement.getAbsBarPower(i)));
		}
		return fields;
	}

	public NumberFieldStrategy getYAxisNormalStrategy() {
		return settings.isRelative() ? dbStrategy1 : dbmStrategy;
	}

	public NumberFieldStrategy getYAxisDeltaStrategy() {
		return dbStrategy1;
	}

	public NumberFieldStrategy getXAxisStrategy() {
		return codeStrategy;
	}

	/**
	 * The marker x value is the code slot; it is shown as spread factor (channel) of the bar the
	 * measurement puts there.
	 */
	private final NumberFieldStrategy codeStrategy = new NumberFieldStrategy() {
		public String format(long value) {
			UMTSMeasurement m = getUMTSMeasurement();
			if (m == null || m.getNumBars() == 0) {
				// With no bars, the raw slot number is shown.
				return String.valueOf(value);
			}
			// Maps the code slot to the bar covering it and shows the spread factor followed by
			// the channel number in parentheses.
			int bar = m.getIndexForXValue(value);
			return m.getSpreadFactor(bar) + "(" + m.getChannelNumberForBar(bar) + ")";
		}
	};

	public Image filterPrintImage(Image image, Rectangle area) {
		// The codogram card is printed through a grey-scale colour flip filter over the whole
		// area. The analyzer card filters only the chart panel, with its bounds shifted into the
		// print area.
		if (currentCard == CODOGRAM_CARD) {
			GrayScaleColorFlipFilter filter = new GrayScaleColorFlipFilter(area, true, false);
			return Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(image.getSource(), filter));
		}
		Rectangle chartBounds = chartPanel.getBounds();
		chartBounds.x += area.x;
		chartBounds.y += area.y;
		return super.filterPrintImage(image, chartBounds);
	}
}
