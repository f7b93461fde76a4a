/*
 * Drives the channel scanner display: header labels for reference level, scale per division,
 * format and start/stop frequency sit above a chart whose vertical range follows the reference
 * level and scale actuators. Settings are fetched from the ChannelScannerMeasurementSettings
 * singleton on every read. The current measurement is held here, and the previous one is recycled
 * when it is replaced. createReadingFields turns the measurement into tab-delimited export lines.
 * The two inner reading fields map each bar to a channel and frequency, taken from the
 * measurement's frequency list or computed as start frequency plus step.
 */
package britevan.gui.spectrum;

import britevan.gui.BorderWrapper;
import britevan.gui.ChannelFrequencyConversion;
import britevan.gui.ELabel;
import britevan.gui.IntegerArrayReadingField;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.ReadingField;
import britevan.gui.TabDelimitable;
import britevan.gui.TabScreen;
import britevan.gui.TraceSaveTabDelimitable;
import britevan.gui.analyzer.AxisLabel;
import britevan.gui.analyzer.FormatLabel;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.tablelayout.TableLayout;
import britevan.measurement.ChannelScannerMeasurement;
import britevan.measurement.ChannelScannerMeasurementSettings;
import britevan.measurement.LongActuator;
import britevan.measurement.Measurement;
import britevan.util.FormatString;
import britevan.util.Text;
import britevan.util.UIHelper;
import britevan.util.chanstd.Band;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * Analyzer for the channel scanner.
 * 
 */
class ChannelScannerAnalyzer extends TraceAnalyzer {
	/**
	 * Holds the latest measurement; setMeasurement recycles the one it replaces.
	 */
	private ChannelScannerMeasurement measurement;

	private Component pane;

	private ChannelScannerChart chart;

	static final int DISPVALUE_OFF = 0;

	static final int DISPVALUE_FREQ = 1;

	static final int DISPVALUE_PWR = 2;

	protected ChannelScannerAnalyzer() {
		// The reference level and scale per division actuators feed both the header labels and
		// updateChartVerticalRange.
		listenToActuator(getRefLevel());
		listenToActuator(getScaleDiv());

		JPanel pane = new JPanel();
		pane.setBackground(null);
		pane.setLayout(new BorderLayout());

		// Three columns by two rows: cell "0,0" shows reference level, "0,1" scale per division,
		// "1,1" the format label and "2,1" the start and stop frequencies.
		JPanel labelPanel = new JPanel(new TableLayout(new float[][] {
				{ 0.333f, -1, 0.333f }, { -2, -2 } }));

		labelPanel.setBackground(null);

		labelPanel.add(addLabel(new FormatLabel(ELabel.LEFT, TraceAnalyzer.VALUE_COLOR, TraceAnalyzer.VALUE_FONT) {
			public String getValue() {
				// The reference level is multiplied by 100 before formatting, with decimal places
				// taken from the y-axis strategy at the reference level.
				return FormatString.formatWithUnits(
						getRefLevel().longValue() * 100, "dBm",
						AxisLabel.YAXIS_FADING_STRATEGY
								.getDecimalPlacesAtRefLevel(), false,
						TabScreen.SPACEUNITSND);
			}
		}), "0,0");
		labelPanel.add(addLabel(new FormatLabel(ELabel.LEFT, TraceAnalyzer.VALUE_COLOR, TraceAnalyzer.VALUE_FONT) {
			public String getValue() {
				return FormatString.formatWithUnits(
						getScaleDiv().longValue() * 100, "dB",
						AxisLabel.YAXIS_FADING_STRATEGY.getDecimalPlaces(),
						false, TabScreen.SPACEUNITSND);
			}
		}), "0,1");
		labelPanel.add(addLabel(new FormatLabel(
				ChannelScannerMeasurementSettings.instance().getFormatType(),
				ChannelScannerMeasurementSettings.instance().getFormatList())),
				"1,1");
		labelPanel.add(addLabel(new FormatLabel(ELabel.RIGHT, TraceAnalyzer.VALUE_COLOR, TraceAnalyzer.VALUE_FONT) {
			public String getValue() {
				// Start and stop values are divided by 1e6 and shown in MHz, so 869000000 shows as
				// 869, and the two parts are joined by a comma with begin and end suffixes.
				return FormatString.formatWithUnits(
						ChannelScannerMeasurementSettings.instance()
								.getStartFreq().longValue() / 1e6, "MHz",
						AxisLabel.XAXIS_ABS_DECIMALS, SUFFIX_BEGIN,
						TabScreen.SPACEUNITSND)
						+ ","
						+ FormatString.formatWithUnits(ChannelScannerMeasurementSettings
								.instance().getStopFreq().longValue() / 1e6,
								"MHz", AxisLabel.XAXIS_ABS_DECIMALS, SUFFIX_END,
								TabScreen.SPACEUNITSND);
			}
		}), "2,1");

		pane.add(labelPanel, BorderLayout.NORTH);

		chart = new ChannelScannerChart();
		chart.addDLabel(new TraceAnalyzer.AverageDynamicLabel(
				ChannelScannerMeasurement.AVERAGE_TYPE,
				ChannelScannerMeasurement.NUM_AVERAGES,
				ChannelScannerMeasurement.AVERAGE_COUNT),
				-12,
				20, Color.white);
		chart.addDLabel(new TraceAnalyzer.RangeControlDynamicLabel(
				ChannelScannerMeasurement.RANGE_HOLD,
				ChannelScannerMeasurement.RANGE_SETTING),
				12,
				20, Color.white);
		// Must follow the chart assignment above, since updateChartVerticalRange dereferences
		// chart.
		updateChartVerticalRange();

		pane.add(chart, BorderLayout.CENTER);
		// The pane field holds the bordered wrapper, not the local panel of the same name.
		this.pane = new BorderWrapper(pane, getChartBorder(), true);
	}

	public MeasurementMetrics getMeasurementMetrics() {
		return null;
	}

	final LongActuator getRefLevel() {
		return ChannelScannerMeasurementSettings.instance().getRefLevel();
	}

	final LongActuator getScaleDiv() {
		return ChannelScannerMeasurementSettings.instance().getScaleDiv();
	}

	public void updateChartVerticalRange() {
		// The top of the range is the reference level and the bottom is that level minus scale per
		// division times TraceChart.DIVISIONS; a reference of -20 and 10 per division over ten
		// divisions gives -120.
		chart.setVerticalRange(getRefLevel().intValue(), getRefLevel()
				.intValue()
				- (getScaleDiv().intValue() * TraceChart.DIVISIONS));
	}

	public Measurement getMeasurement() {
		return measurement;
	}

	protected void setMeasurement(Measurement measurement) {
		// The old measurement is recycled before the reference is replaced, so passing the same
		// object again recycles it and keeps it; the cast requires a ChannelScannerMeasurement.
		if (this.measurement != null) {
			this.measurement.recycle();
		}
		this.measurement = (ChannelScannerMeasurement) measurement;
	}

	protected Component getPane() {
		return pane;
	}

	protected TraceChart getChart() {
		return chart;
	}

	protected TraceChart[] getCharts() {
		return new TraceChart[] { getChart() };
	}

	public TabDelimitable[] createReadingFields() {
		final ChannelScannerMeasurement measurement = (ChannelScannerMeasurement) getMeasurement();
		int numChannels = measurement.getNumChannels();
		// Four extra rows: a bar count line, a column header, a blank line and the channel
		// standard line, so three channels give seven rows.
		final int extraFields = 4;
		TabDelimitable[] fields = new TabDelimitable[numChannels
				+ extraFields];
		int index = 0;
		// summary fields
		fields[index++] = new TraceSaveTabDelimitable(new StringBuffer().append("Bar Count").append("\t").append(String.valueOf(numChannels)).toString());
		fields[index++] = new TraceSaveTabDelimitable("Bar #\tChannel #\t\tFrequency\t\tLevel\t\tFreq Error");
		// create channel fields
		for (int i = 0; i < numChannels; ++i) {
			// Scan mode is read again for every channel; in list mode frequencies come from the
			// measurement's frequency list, otherwise from start frequency plus index times step.
			if (ChannelScannerMeasurementSettings.instance().getScanMode()
					.intValue() == ChannelScannerMeasurement.SCANTYPE_LIST) {
				FrequencyToChannelReadingField channelField = new FrequencyToChannelReadingField(
						new StringBuffer().append("Channel ").append(
								i + 1).append(" Chan").toString(),
						ChannelScannerMeasurement.FREQUENCY_LIST, i, true);
				// The list entry is divided by 1e4 and shown to three places, so a stored 8810000
				// becomes 881 before formatting.
				IntegerArrayReadingField frequencyField = new IntegerArrayReadingField(
						measurement, new StringBuffer().append("Channel ")
								.append(i + 1).append(" Freq").toString(), "MHz",
						ChannelScannerMeasurement.FREQUENCY_LIST, i, 1e4f, 3);
				IntegerArrayReadingField levelField = new IntegerArrayReadingField(
						measurement, new StringBuffer().append("Channel ")
								.append(i + 1).append(" Level").toString(), "dBm",
						ChannelScannerMeasurement.CHANNEL_POWER_TRACE, i, 1e3f,
						1);
				IntegerArrayReadingField freqErrorField = new IntegerArrayReadingField(
						measurement, new StringBuffer().append("Channel ")
								.append(i + 1).append(" Freq Error").toString(), "kHz",
						ChannelScannerMeasurement.CHANNEL_FREQ_ERROR_TRACE, i,
						1e3f, 1);
				// Field values are read here and frozen into a plain string, so each row is a
				// snapshot taken when createReadingFields runs; its nine cells are the bar number,
				// then value and units for channel, frequency, level and frequency error.
				String dataLine = new StringBuffer().append(String.valueOf(i + 1)).append('\t')
				.append(String.valueOf(channelField.getValue())).append('\t')
				.append(String.valueOf(channelField.getUnits())).append('\t')
				.append(String.valueOf(frequencyField.getValue())).append('\t')
				.append(String.valueOf(frequencyField.getUnits())).append('\t')
				.append(String.valueOf(levelField.getValue())).append('\t')
				.append(String.valueOf(levelField.getUnits())).append('\t')
				.append(String.valueOf(freqErrorField.getValue())).append('\t')
				.append(String.valueOf(freqErrorField.getUnits())).toString();
				fields[index++] = new TraceSaveTabDelimitable(dataLine);
			} else {
				FrequencyToChannelReadingField channelField = new FrequencyToChannelReadingField(
						new StringBuffer().append("Channel ").append(
								i + 1).append(" Chan").toString(),
						ChannelScannerMeasurement.FREQUENCY_LIST, i, false);
				ChannelScannerFrequencyReadingField freqField = new ChannelScannerFrequencyReadingField(
						new StringBuffer().append("Channel ").append(
								i + 1).append(" Freq").toString(), "MHz",
						ChannelScannerMeasurement.FREQUENCY_LIST, i,
						1e6, 3);
				IntegerArrayReadingField levelField = new IntegerArrayReadingField(
						measurement, new StringBuffer().append("Channel ").append(
								i + 1).append(" Level").toString(), "dBm",
						ChannelScannerMeasurement.CHANNEL_POWER_TRACE, i, 1e3f,
						1);
				IntegerArrayReadingField freqErrorField = new IntegerArrayReadingField(
						measurement, new StringBuffer().append("Channel ").append(
								i + 1).append(" Freq Error").toString(), "kHz",
						ChannelScannerMeasurement.CHANNEL_FREQ_ERROR_TRACE, i, 1e3f,
						1);
				String dataLine = new StringBuffer().append(String.valueOf(i + 1)).append('\t')
				.append(String.valueOf(channelField.getValue())).append('\t')
				.append(String.valueOf(channelField.getUnits())).append('\t')
				.append(String.valueOf(freqField.getValue())).append('\t')
				.append(String.valueOf(freqField.getUnits())).append('\t')
				.append(String.valueOf(levelField.getValue())).append('\t')
				.append(String.valueOf(levelField.getUnits())).append('\t')
				.append(String.valueOf(freqErrorField.getValue())).append('\t')
				.append(String.valueOf(freqErrorField.getUnits())).toString();
				fields[index++] = new TraceSaveTabDelimitable(dataLine);
			}
		}
		// include channel standard

		TabDelimitable fieldMetaData = new TabDelimitable() {
			public String toTabDelimitedString() {
				return new StringBuffer().append(Text.Channel_Standard).append("\t").append(
						ChannelScannerMeasurementSettings.instance()
								.getChanStd().getSelectedValue()
								.getLongLabel())
						.toString();
			}
		};
		// A blank line separates the channel rows from the channel standard; with the two header
		// rows these fill the four extra slots exactly.
		fields[index++] = new TraceSaveTabDelimitable("");
		fields[index++] = fieldMetaData;
		return fields;
	}

	public NumberFieldStrategy getYAxisNormalStrategy() {
		throw new RuntimeException("not implemented");
	}

	public NumberFieldStrategy getYAxisDeltaStrategy() {
		throw new RuntimeException("not implemented");
	}

	public NumberFieldStrategy getXAxisStrategy() {
		throw new RuntimeException("not implemented");
	}

	class FrequencyToChannelReadingField extends ReadingField {
		/**
		 * Forward and reverse converters for the band chosen by
		 * ChannelScannerScreen.BAND_SELECTOR, built once per field instance.
		 */
		private ChannelFrequencyConversion fwdConversion = ChannelFrequencyConversion
				.createForward(ChannelScannerScreen.BAND_SELECTOR);

		private ChannelFrequencyConversion revConversion = ChannelFrequencyConversion
				.createReverse(ChannelScannerScreen.BAND_SELECTOR);

		private int arrayIndex;

		/**
		 * True when the frequency comes from the measurement's frequency list, false when it is
		 * computed from the start frequency and step in the settings.
		 */
		private boolean isMeasuremnt;

		public FrequencyToChannelReadingField(final String name,
				final int index, int arrayIndex, final boolean areWeMeasurement) {
			// Units are passed as null because getUnits is overridden to take them from the
			// converted channel string.
			super(name, null, index);
			this.arrayIndex = arrayIndex;
			this.isMeasuremnt = areWeMeasurement;
		}

		public String getValue() {
			// getValue and getUnits each redo the full conversion, reading the frequency again.
			return getParsedChannelString()[0];
		}

		public String getUnits() {
			return getParsedChannelString()[1];
		}

		private String[] getParsedChannelString() {
			final long frequency = getFrequencyInHz();
			String[] channelValue = new String[2];
			// The current band decides whether the frequency lies on a forward channel, which
			// picks the converter; its text is split at a space into value and units in a fresh
			// two-element array.
			UIHelper.split((isForwardChannel(frequency)
					? fwdConversion
					: revConversion).getChannelValue(frequency), ' ',
					channelValue);
			return channelValue;
		}

		private boolean isForwardChannel(final long frequency) {
			return Band.getCurrentBand(ChannelScannerScreen.BAND_SELECTOR)
					.isFrequencyFwdChannel(frequency);
		}

		/**
		 * In settings mode, start 869000000 and step 30000 at index 2 give 869060000.
		 */
		private long getFrequencyInHz() {
			long frequency = 0;
			if (isMeasuremnt) {
				// The integer list entry is widened by 100L, so 8810000 becomes 881000000 without
				// int overflow.
				frequency = ChannelScannerAnalyzer.this.getMeasurement()
						.getIntegerArrayReadingValue(this.getReadingIndex(),
								arrayIndex) * 100L;
			} else {
				// Start and step are read as long, so a sum past 2.147 GHz does not wrap.
				frequency = ChannelScannerMeasurementSettings.instance()
						.getStartFreq().longValue()
						+ (arrayIndex * ChannelScannerMeasurementSettings
								.instance().getStepSize().longValue());
			}
			return frequency;
		}
	}

	/**
	 * Formats a bar's frequency computed from the settings as start plus channelIndex times step,
	 * divided by divisor and formatted to decimalPlace places; the index passed to the superclass
	 * is the reading id, and channelIndex is the bar position.
	 */
	class ChannelScannerFrequencyReadingField extends ReadingField {
		private double divisor;

		private int decimalPlace;

		private int channelIndex;

		public ChannelScannerFrequencyReadingField(final String name,
				final String units, final int index, int channelIndex,
				double divisor, int decimalPlace) {
			super(name, units, index);
			this.divisor = divisor;
			this.decimalPlace = decimalPlace;
			this.channelIndex = channelIndex;
		}

		public String getValue() {
			double frequency = 0;
			// The long sum is converted to double before the division, so with divisor 1e6, start
			// 869000000 and step 30000 at index 2 give 869.06.
			frequency = ChannelScannerMeasurementSettings.instance()
					.getStartFreq().longValue()
					+ (channelIndex * ChannelScannerMeasurementSettings
							.instance().getStepSize().longValue());
			return formatValue(frequency / divisor, decimalPlace);
		}
	}
}
