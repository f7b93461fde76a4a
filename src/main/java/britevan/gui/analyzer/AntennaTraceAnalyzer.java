package britevan.gui.analyzer;

import britevan.gui.BorderWrapper;
import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.gui.ELabel;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.LongActuator;
import britevan.measurement.Measurement;
import britevan.util.Text;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * The analyzer of the antenna and cable measurements (insertion loss, return loss): a line chart
 * under reference level, scale, averaging and calibration labels, with the start, centre and stop
 * frequencies and the subclass's bottom panel beneath it. The vertical range follows the
 * reference level and scale per division; the x range follows the start and stop settings through
 * XStartListener and XStopListener until the next measurement arrives.
 */
public abstract class AntennaTraceAnalyzer extends TraceAnalyzer
{
	/**
	 * Levels show one decimal place; the scale per division shows whole dB.
	 */
	private static final NumberFieldStrategy dbStrategy = new DecibelStrategy(1);
	private static final NumberFieldStrategy scaleStrategy = new DecibelStrategy(0);

	private final LongActuator refLevel;
	private final LongActuator scaleDiv;
	private final LineChart chart = new LineChart();
	private JPanel pane;

	protected AntennaTraceAnalyzer(LongActuator refLevel, LongActuator scaleDiv)
	{
		this.refLevel = refLevel;
		this.scaleDiv = scaleDiv;
		listenToActuator(refLevel);
		listenToActuator(scaleDiv);
		chart.setDrawYAxisLabels(true);
		chart.setyAxisStrategy(dbStrategy);
	}

	/**
	 * Builds the panel; subclasses call it at the end of their constructor, once what
	 * createBottomPanel needs exists.
	 */
	protected void init()
	{
		// Three columns by three rows: reference, scale and calibration on top, averaging at the
		// right of row 1, and the marker readout across row 2.
		JPanel top = new JPanel(new TableLayout(new float[][] {{-1, -1, -1}, {-2, -2, -2}}));
		// A null background shows the parent's, the black chart panel.
		top.setBackground(null);
		top.add(addLabel(new DynamicLabel(ELabel.LEFT, VALUE_COLOR, VALUE_FONT) {
			protected String formatValue(Measurement m)
			{
				return Text.Ref + " " + refLevelStrategy.format(refLevel.longValue());
			}
		}), "0,0");
		top.add(addLabel(new DynamicLabel(ELabel.CENTER, VALUE_COLOR, VALUE_FONT) {
			protected String formatValue(Measurement m)
			{
				return scaleStrategy.format(scaleDiv.longValue()) + "/";
			}
		}), "1,0");
		top.add(addLabel(new DynamicLabel(ELabel.RIGHT, VALUE_COLOR, VALUE_FONT) {
			protected String formatValue(Measurement m)
			{
				// Decided again for each measurement, so the label follows every new result.
				return isValidCalibration(m) ? getCalibratedText() : getUncalibratedText();
			}
		}), "2,0");
		top.add(addLabel(getAverageDynamicLabel()), "2,1");
		// a row of its own for the marker readout: a delta readout is long
		top.add(addLabel(makeMarkerDescriptionLabel(ELabel.LEFT)), "0,2,2,2");

		JPanel freqs = new JPanel(new TableLayout(new float[][] {{-1, -1, -1}, {-2}}));
		freqs.setBackground(null);
		freqs.add(addLabel(makeStartFrequencyLabel()), "0,0");
		freqs.add(addLabel(makeCenterFrequencyLabel()), "1,0");
		freqs.add(addLabel(makeStopFrequencyLabel()), "2,0");

		JPanel chartPanel = new JPanel(new BorderLayout());
		chartPanel.setBackground(Color.black);
		chartPanel.add(top, BorderLayout.NORTH);
		chartPanel.add(chart, BorderLayout.CENTER);
		chartPanel.add(freqs, BorderLayout.SOUTH);

		pane = new JPanel(new BorderLayout(0, 4));
		pane.setBackground(null);
		pane.add(new BorderWrapper(chartPanel, getChartBorder(), true), BorderLayout.CENTER);
		// Called from init, not the constructor, so the subclass fields exist; a null result
		// leaves out the bottom panel.
		Component bottom = createBottomPanel();
		if (bottom != null)
		{
			pane.add(bottom, BorderLayout.SOUTH);
		}
		updateChartVerticalRange();
	}

	protected abstract Component createBottomPanel();

	protected abstract TraceAnalyzer.AverageDynamicLabel getAverageDynamicLabel();

	protected abstract boolean isValidCalibration(Measurement m);

	protected abstract long getSettingsXstart();

	protected abstract long getSettingsXstop();

	protected String getCalibratedText()
	{
		return Text.Calibrated;
	}

	protected String getUncalibratedText()
	{
		return Text.Uncalibrated;
	}

	/** Losses grow downwards: the chart spans ten divisions from the reference level at the top. */
	public void updateChartVerticalRange()
	{
		int top = refLevel.intValue();
		// Unlike power charts, the bottom value lies above the top, e.g. reference 0 with scale 10
		// spans 0 to 10 * DIVISIONS.
		chart.setVerticalRange(top, top + scaleDiv.intValue() * TraceChart.DIVISIONS);
	}

	protected Component getPane()
	{
		return pane;
	}

	protected TraceChart getChart()
	{
		return chart;
	}

	protected TraceChart[] getCharts()
	{
		return new TraceChart[] {chart};
	}

	public NumberFieldStrategy getYAxisNormalStrategy()
	{
		return dbStrategy;
	}

	public NumberFieldStrategy getYAxisDeltaStrategy()
	{
		return dbStrategy;
	}

	public NumberFieldStrategy getXAxisStrategy()
	{
		return freqStrategy;
	}

	/** Moves the chart's x range to the start and stop settings. */
	private void showSettingsXRange()
	{
		// Manual mode makes the chart use the settings' start and stop instead of a range of its
		// own.
		chart.setManualXRange(true);
		chart.setXStart(getSettingsXstart());
		chart.setXStop(getSettingsXstop());
		// Repainted so the new range shows without waiting for data.
		chart.repaint();
	}

	/**
	 * Follows the start frequency setting.
	 */
	public class XStartListener implements ValueListener
	{
		public void valueChanged(ValueInterface value)
		{
			showSettingsXRange();
		}
	}

	/**
	 * Follows the stop frequency setting.
	 */
	public class XStopListener implements ValueListener
	{
		public void valueChanged(ValueInterface value)
		{
			showSettingsXRange();
		}
	}
}
