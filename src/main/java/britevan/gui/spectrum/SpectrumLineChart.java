package britevan.gui.spectrum;

import britevan.gui.ImageIcon;
import britevan.gui.analyzer.LineChart;
import britevan.measurement.SpectrumMeasurement;
import britevan.measurement.SpectrumMeasurementSettings;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Resources;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Line chart for the spectrum screen that overlays either an interference threshold line with a
 * signal pointer or a pair of occupied bandwidth pointers on top of the base markers.
 */
public class SpectrumLineChart extends LineChart
{
  private static final Logger logger = LogManager.getLogger(SpectrumMeasurement.class);

  private final Image arrowIconIa =
    ImageIcon.loadImage("images/IaMarker.png", new Canvas());

  private final Image arrowIconObw =
    ImageIcon.loadImage("images/ObwMarker.png", new Canvas());

  private static final Resources res =
    Resources.getResources(SpectrumLineChart.class.getName());

  /**
   * Read once when the class loads, so a change to the resource takes effect only after a restart.
   */
  private static final Color thresholdLineColor = res.getColor("IaThresholdColor");

  public SpectrumLineChart()
  {
    // Empty
  }

  //
  // Draw either IA or OBW markers, both of which are supplement to the optional baseline markers.
  //
  protected void drawMarkers(Graphics graphics, int dx, int dy, int widthArg, int heightArg)
  {
    // Interference display wins: when it is on, the occupied bandwidth pointers are not drawn even
    // if that mode is also on.
    if (((SpectrumMeasurement)measurement).getIaOnOff() == 1)
    {
      int yTopValue = getYTop();
      int deltaY = getYBottom() - yTopValue;

      graphics.setColor(thresholdLineColor);

      int threshold;

      // An auto threshold value of 0 means manual, so the user setting is drawn; any other value
      // uses the threshold the measurement reported.
      if (SpectrumMeasurementSettings.instance().getIaAutoThres().intValue() == 0)
      {
        threshold = SpectrumMeasurementSettings.instance().getIaThreshold().intValue();
      }
      else
      {
        threshold = ((SpectrumMeasurement)measurement).getIaThreshold();
      }

      // Maps the threshold linearly from the top-to-bottom range onto the chart height, below the
      // plot's top dy, e.g. top 10, bottom 110, threshold 60, height 200 gives dy + (60 - 10) * 200
      // / 100 = dy + 100. A zero range makes this divide by zero.
      int thresholdYvalue = dy + (threshold - yTopValue) * heightArg / deltaY;

      graphics.drawLine(dx, thresholdYvalue, dx + widthArg, thresholdYvalue);

      addIaPointer(graphics);
    }
    else if (((SpectrumMeasurement)measurement).getObwOnOff() == 1)
    {
      addObwPointers(graphics);
    }

    // Base markers are drawn last so they sit above the threshold line and pointers.
    super.drawMarkers(graphics, dx, dy, widthArg, heightArg);
  }

  protected void addIaPointer(Graphics graphics)
  {
    //
    // Find an integer index for the signal frequency and make sure index bounds are obeyed.
    //
    long signalFrequencyValue = SpectrumMeasurementSettings.instance().getIaCf().longValue();
    int pointerIndex = measurement.getIndexForXValue(signalFrequencyValue);

    // An out-of-range index is pinned to the first trace point, so the pointer falls back to the
    // left edge and is never skipped.
    if (pointerIndex < 0 || pointerIndex > measurement.getTraceLength() - 1)
    {
      pointerIndex = 0;
    }

    // After the clamp above this check cannot be true.
    if (pointerIndex < 0)
    {
      logger.warn("pointerIndex = " + pointerIndex);
    }

    int traceXValue = -99;
    int traceYValue = -99;

    try
    {
      traceXValue = traceXpts[pointerIndex];
      traceYValue = traceYpts[pointerIndex];
    }
    catch (ArrayIndexOutOfBoundsException ex)
    {
      logger.warn("pointerIndex = " + pointerIndex);
      logger.warn("traceXValue = " + traceXValue);
      logger.warn("traceYValue = " + traceYValue);
      logger.warn("getXStartTraceIndex() = " + getXStartTraceIndex());
    }

    // The arrow is centred on the point horizontally and its bottom edge rests on the trace; a
    // point not found above leaves it at -99, off the chart.
    graphics.drawImage(arrowIconIa,
                       traceXValue - arrowIconIa.getWidth(null)/2,
                       traceYValue - arrowIconIa.getHeight(null), null);
  }

  protected void addObwPointers(Graphics graphics)
  {
    long obwStartValue = ((SpectrumMeasurement)measurement).getObwStart();
    long obwStopValue = ((SpectrumMeasurement)measurement).getObwStop();
    int xStartTraceIndex = getXStartTraceIndex();
    int xStopTraceIndex = getXStopTraceIndex();

    // Each out-of-range edge is pinned to the nearest visible end, so both pointers always stay
    // inside the trace arrays.
    if (obwStartValue < xStartTraceIndex || obwStartValue > xStopTraceIndex)
    {
      obwStartValue = xStartTraceIndex;
    }

    if (obwStopValue < xStartTraceIndex || obwStopValue > xStopTraceIndex)
    {
      obwStopValue = xStopTraceIndex;
    }

    // Converts to offsets from the first visible index, e.g. start index 20 and value 35 give
    // array slot 15.
    int startIndex = (int)obwStartValue - xStartTraceIndex;
    int stopIndex = (int)obwStopValue - xStartTraceIndex;

    graphics.drawImage(arrowIconObw,
                       traceXpts[startIndex] - arrowIconObw.getWidth(null)/2,
                       traceYpts[startIndex] - arrowIconObw.getHeight(null), null);

    graphics.drawImage(arrowIconObw,
                       traceXpts[stopIndex] - arrowIconObw.getWidth(null)/2,
                       traceYpts[stopIndex] - arrowIconObw.getHeight(null), null);
  }
}
