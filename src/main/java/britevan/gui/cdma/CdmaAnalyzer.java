/*
 * Builds the CDMA analyzer display as a two-card deck: one card holds a trace chart and metrics
 * table (plus a Top N panel for over-air measurements), and the other holds a codogram that stacks
 * successive traces over time. The constructor wires listeners on the shared CDMA settings so that
 * changes to reference, scale, codogram enable and palette reach the charts. Each measurement
 * given to setMeasurement replaces and recycles the previous one. updateChartMeasurements then
 * samples the current measurement into fixed-width codogram rows at the configured interval and
 * rescales both charts through updateChartVerticalRange. createReadingFields flattens the metrics
 * and, when trace saving is on, the per-bar channel data into tab-delimited rows.
 */
package britevan.gui.cdma;

import britevan.gui.BorderWrapper;
import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.gui.ELabel;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.TabDelimitable;
import britevan.gui.TraceSaveTabDelimitable;
import britevan.gui.analyzer.SpectralChart;
import britevan.gui.analyzer.SpectralChartPanel;
import britevan.gui.analyzer.TopNChart;
import britevan.gui.analyzer.TopNPanel;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.menu.MenuPanel;
import britevan.gui.metrics.BasicMeasurementMetrics;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.CommonCdmaMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.SystemMeasurementSettings;
import britevan.measurement.cdma.CdmaMeasurement;
import britevan.measurement.cdma.CdmaOverAirMeasurement;
import britevan.util.GrayScaleColorFlipFilter;
import britevan.util.Resources;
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

import javax.swing.JPanel;

public class CdmaAnalyzer extends TraceAnalyzer {
   /**
    * Static, so every CdmaAnalyzer instance shares one value; updateChartVerticalRange sets it and
    * the over-air Ref label reads it, so the label shows whatever the most recent rescale chose.
    */
   static int yTop = 0;
   /**
    * Also static and shared; it holds the last computed full-scale bottom, always yTop minus
    * scale-per-division times the division count.
    */
   private static int yBottom = -50000;

   static final DecibelStrategy dbmStrategy = new DecibelStrategy(1, true);
   static final DecibelStrategy dbStrategy0 = new DecibelStrategy(0, false);
   static final DecibelStrategy dbStrategy1 = new DecibelStrategy(1, false);
   static final DecibelStrategy rfInStrategy = new DecibelStrategy(1, false);

   private static final String ANALYZER_CARD = "analyzer";
   private static final String CODOGRAM_CARD = "codogram";

   // Indexed by channel type code
   private static final String[] channelTypeNames = {
      Text.Unknown,
      Text.IS95,
      Text.CDMA2K,
      Text.Pilot,
      Text.Page,
      Text.Sync,
      Text.QPage,
      Text.Noise,
   };

   /**
    * Null until the first setMeasurement call; updateChartVerticalRange treats null like relative
    * mode and puts the top at 0.
    */
   private CdmaMeasurement measurement;

   private Container analyzerCard;
   private Container cardPanel;
   private Container chartPanel;
   private CdmaChart chart;
   private CdmaTopNChart topNChart;
   private BasicMeasurementMetrics metrics;
   private SpectralChartPanel spectralChartPanel;
   /**
    * Chart order is main chart, codogram trace chart, then the Top N chart for over-air only;
    * getCharts hands this array to the base class.
    */
   private TraceChart[] traceCharts;
   private boolean isOverAir;
   CommonCdmaMeasurementSettings measurementSettings;
   private CardLayout cardLayout;
   /**
    * Only ever assigned one of the two card constants, which is why filterPrintImage can compare
    * it by identity.
    */
   private String currentCard;

   /**
    * Order matters: makeChartPanel creates chart, makeCodogramCard creates spectralChartPanel and
    * createTopNSection creates topNChart, all before traceCharts, the palette and the vertical
    * range use them. Listener fields are initialized before this body runs.
    */
   public CdmaAnalyzer(boolean isOverAir, CommonCdmaMeasurementSettings measurementSettings) {
      this.isOverAir = isOverAir;
      this.measurementSettings = measurementSettings;

      // Listen to reference and scale div actuators
      listenToActuator(this.measurementSettings.getReference());
      listenToActuator(this.measurementSettings.getScaleDiv());

      // Create the chart panel
      chartPanel = makeChartPanel(isOverAir);

      // Create an analyzer card
      analyzerCard = new JPanel();
      analyzerCard.setBackground(Color.black);
      analyzerCard.setLayout(new BorderLayout(0, 4));
      // The chart panel fills the centre and the metrics table sits below it; over-air adds the
      // Top N section on the east side later.
      analyzerCard.add(new BorderWrapper(chartPanel, TraceAnalyzer.getChartBorder(), true), BorderLayout.CENTER);
      analyzerCard.add(createBottomPanel(), BorderLayout.SOUTH);

      // Create a codogram card
      Container codogramCard = makeCodogramCard();

      // Add the cards to the deck
      cardLayout = new CardLayout();

      cardPanel = new JPanel(cardLayout);
      cardPanel.setBackground(Color.black);
      cardPanel.add(analyzerCard, ANALYZER_CARD);
      cardPanel.add(codogramCard, CODOGRAM_CARD);

      // Add Top N panel
      if (isOverAir) {
         analyzerCard.add(createTopNSection(), BorderLayout.EAST);
         // chart and topNChart are only non-null here because makeChartPanel and createTopNSection
         // have already run.
         traceCharts = new TraceChart[]{chart, spectralChartPanel.getTraceChart(), topNChart};
      } else {
         traceCharts = new TraceChart[]{chart, spectralChartPanel.getTraceChart()};
      }

      // Listen to the codogram related actuators
      measurementSettings.getCodogramEnabled().addValueListener(codogramEnabledListener);
      // Calling the listener once by hand shows the card that matches the current setting; it
      // needs cardLayout and cardPanel, so it must follow their creation.
      codogramEnabledListener.valueChanged(measurementSettings.getCodogramEnabled());

      // Listen for changes in the selected codogram palette
      measurementSettings.getCodogramPalette().addValueListener(codogramPaletteListener);
      // Applies the initially selected palette; needs spectralChartPanel, which makeCodogramCard
      // has built.
      updateCodogramPalette();

      // Update the chart vertical range
      updateChartVerticalRange();
   }

   public void dispose() {
      // Detaches from the settings objects, which outlive this analyzer, so they stop notifying it
      // once disposed.
      measurementSettings.getCodogramEnabled().removeValueListener(codogramEnabledListener);
      measurementSettings.getCodogramPalette().removeValueListener(codogramPaletteListener);
      super.dispose();
   }

   private Container makeCodogramCard() {
      // A separate marker label and RF-in-loss label are created for this card, because the
      // analyzer card holds its own instances and a component can have only one parent.
      JPanel labelPanel = new JPanel(new TableLayout(new float[][]{
                                                   {-1.0F},
                                                   {-2.0F, -2.0F}}));
      labelPanel.add(createMarkerDescriptionLabel(), "0,0");
      labelPanel.add(createRFInLossLabel(), "0,1");
      labelPanel.setBackground(null);

      // The spectral chart gets CdmaChart.NUM_SLOTS columns, the same count as the fixed-width
      // rows built in updateChartMeasurements.
      spectralChartPanel = new SpectralChartPanel(new SpectralChart(CdmaChart.NUM_SLOTS), new CdmaChart(), null, null);
      spectralChartPanel.getSpectralChart().setXAxisLinearity(false);

      JPanel card = new JPanel(new BorderLayout());
      card.setBackground(Color.black);
      card.add(labelPanel, BorderLayout.NORTH);
      card.add(spectralChartPanel, BorderLayout.CENTER);

      return card;
   }

   private Container makeChartPanel(boolean isOverAir) {
      chart = new CdmaChart();
      // Over-air charts keep the default y-axis setting; other modes draw y-axis labels with
      // dbStrategy0 until updateChartVerticalRange picks the strategy for the current reference.
      if (isOverAir) {
         chart.addDLabel(new AverageDynamicLabel(CdmaOverAirMeasurement.AVERAGING_STATE,
               CdmaOverAirMeasurement.NUM_AVERAGES, CdmaOverAirMeasurement.AVERAGE_COUNT), 388, 8, Color.white);
      } else {
         chart.setDrawYAxisLabels(true);
         chart.setyAxisStrategy(dbStrategy0);
         chart.addDLabel(new AverageDynamicLabel(22, 23, CdmaMeasurement.AVERAGE_COUNT), 392, 12, Color.white);
      }

      Container container = new JPanel(new TableLayout(new float[][]{
                                                          {75.0F, -1.0F, -1.0F},
                                                          {-2.0F, -2.0F, -1.0F}}));

      // The Ref and scale-per-division labels fill column 0 of the two header rows only for
      // over-air; elsewhere that column stays empty.
      if (isOverAir) {
         ELabel refLabel = addLabel(new DynamicLabel(ELabel.LEFT, VALUE_COLOR, VALUE_FONT) {
            protected String formatValue(Measurement measurement) {
               // Relative mode formats yTop (0) in dB; absolute mode formats it in dBm, where it
               // equals the measured channel power.
               if (!isRelative()) {
                  return Text.Ref + " " + dbmStrategy.format(yTop);
               } else {
                  return Text.Ref + " " + dbStrategy0.format(yTop);
               }
            }
         });

         ELabel scaleDivLabel = addLabel(new DynamicLabel(ELabel.LEFT, VALUE_COLOR, VALUE_FONT) {
            protected String formatValue(Measurement measurement) {
               // The trailing slash reads as "per division" next to the value.
               return dbStrategy0.format(measurementSettings.getScaleDiv().intValue()) + "/";
            }
         });
         container.add(refLabel, "0,0");
         container.add(scaleDivLabel, "0,1");
      }

      container.add(addLabel(new DynamicLabel(ELabel.RIGHT, VALUE_COLOR, VALUE_FONT) {
         protected String formatValue(Measurement measurement) {
            CdmaMeasurement cdmaMeasurement = (CdmaMeasurement) measurement;
            return Text.Threshold + " " + dbStrategy1.format(cdmaMeasurement.getCdpTraceThreshold());
         }
      }), "1,1");

      // The marker description spans columns 1 and 2 of the top row, and the chart spans all three
      // columns of the bottom row.
      container.add(createMarkerDescriptionLabel(), "1,0,2,0");
      container.add(createRFInLossLabel(), "2,1");
      container.add(chart, "0,2,2,2");

      return container;
   }

   private ELabel createMarkerDescriptionLabel() {
      return addLabel(new DynamicLabel("marker", ELabel.RIGHT, VALUE_COLOR, VALUE_FONT) {
         protected String formatValue(Measurement measurement) {
            return getCurrentMarkerDescription();
         }
      });
   }

   private ELabel createRFInLossLabel() {
      return addLabel(new DynamicLabel(ELabel.RIGHT, VALUE_COLOR, VALUE_FONT) {
         protected String formatValue(Measurement measurement) {
            return Text.RF_IN_Loss + " " + rfInStrategy.format(measurementSettings.getRfInLoss().longValue());
         }
      });
   }

   protected TraceChart[] getCharts() {
      return traceCharts;
   }

   private Component createBottomPanel() {
      // Over-air and other modes use different metrics tables; metrics must be set here because
      // createReadingFields and getMeasurementMetrics read it.
      if (isOverAirMeasurement()) {
         metrics = new CdmaOverAirMetricsTable();
      } else {
         metrics = new CdmaMetricsTable();
      }
      return new BorderWrapper(metrics, MeasurementMetrics.BORDER, true);
   }

   private Container createTopNSection() {
      topNChart = new CdmaTopNChart();
      // Fixed range with 10000 as top and 0 as bottom, in the same argument order as the main
      // chart's setVerticalRange.
      topNChart.setVerticalRange(10000, 0);

      CdmaOverAirTopNPanel panel = new CdmaOverAirTopNPanel(this, topNChart, this);

      return new BorderWrapper(panel, Resources.getResources("britevan.gui.cdma.topn").getBorderConfig("border"), true);
   }

   final boolean isRelative() {
      // A reference setting of 0 selects relative (dB) mode; any other value selects absolute
      // (dBm) mode.
      return measurementSettings.getReference().intValue() == 0;
   }

   public void updateChartVerticalRange() {
      // Relative mode or no measurement yet pins the top at 0; otherwise the top follows the
      // measured channel power. The non-short-circuit | is harmless here because isRelative does
      // not touch measurement.
      if (measurement == null | isRelative()) {
         yTop = 0;
         chart.setyAxisStrategy(dbStrategy1);
      } else {
         yTop = measurement.getChannelPower();
         chart.setyAxisStrategy(dbmStrategy);
      }
      // Compute full-scale min and set the range.
      yBottom = yTop - (measurementSettings.getScaleDiv().intValue() * TraceChart.DIVISIONS);
      chart.setVerticalRange(yTop, yBottom);

      // Update the reference for dB vs dBm display.
      chart.setReference(isRelative());

      // Set the top of the codogram.
      if (!isRelative() & measurement != null) {
         // The codogram's own range is always relative (0 downward); in absolute mode only the
         // legend offset adds the channel power, in dBm.
         spectralChartPanel.setVerticalLegendOffset(measurement.getChannelPower(), dbmStrategy);
      } else {
         spectralChartPanel.setVerticalLegendOffset(0, dbStrategy1);
      }
      // The codogram spans the same number of divisions as the main chart, so both rescale
      // together when scaleDiv changes.
      spectralChartPanel.setVerticalRange(0, -measurementSettings.getScaleDiv().intValue() * TraceChart.DIVISIONS);
   }

   public Measurement getMeasurement() {
      return measurement;
   }

   protected void setMeasurement(Measurement measurement) {
      // Recycles the outgoing measurement before dropping it, so a reference to it obtained
      // earlier should not be used after replacement.
      if (this.measurement != null) {
         this.measurement.recycle();
      }
      this.measurement = (CdmaMeasurement) measurement;
   }

   protected void updateChartMeasurements() {
      super.updateChartMeasurements();
      CdmaMeasurement measurement = (CdmaMeasurement) getMeasurement();
      if (measurement == null) {
         return;
      }

      // Check to see if it is time to add a trace to the codogram display.
      long captureInterval = measurementSettings.getCodogramCaptureInterval().longValue() * 1000L;
      long time = System.currentTimeMillis();
      boolean timeToCaptureTrace;
      if (captureInterval == 0L) {
         timeToCaptureTrace = true;
      } else {
         long lastCapture = lastCodogramTraceCapturedAt;
         // 0 means nothing has been captured yet, so the first update always captures. Example:
         // interval 5 and last capture at T gives the next capture at the first update at or after
         // T + 5000 ms.
         if (lastCapture > 0) {
            timeToCaptureTrace = time >= lastCapture + captureInterval;
         } else {
            timeToCaptureTrace = true;
         }
      }

      // Add a data point for the codogram. Need to convert variable width
      // channels into fixed width points.
      if (timeToCaptureTrace) {
         lastCodogramTraceCapturedAt = time;
         // Both arrays are NUM_SLOTS long; slots not reached by any bar stay 0.
         int[] levels = new int[CdmaChart.NUM_SLOTS];
         int[] absPowers = new int[levels.length];

         int index = 0;
         int numBars = measurement.getNumBars();
         // Each bar fills width consecutive slots. Example: bars of width 2 and 3 write bar 0's
         // values into slots 0–1 and bar 1's into slots 2–4.
         for (int iBar = 0; iBar < numBars && index < levels.length; iBar++) {
            int width = measurement.getChannelWidths()[iBar];
            int level = measurement.getChannelLevels()[iBar];
            int absBarLevel = measurement.getAbsBarPower(iBar);
            int limit = index + width;
            // A bar that would run past the last slot is dropped whole rather than cut off, and
            // the loop stops there.
            if (limit > levels.length) {
               break;
            }
            for (; index < limit; index++) {
               levels[index] = level;
               absPowers[index] = absBarLevel;
            }
         }
         spectralChartPanel.addTrace(levels, absPowers, measurement.getChannelPower());
         // Rescales after each captured trace, so the absolute-mode top and the codogram legend
         // follow the newest channel power.
         updateChartVerticalRange();
      }
   }

   protected void doUpdateChartMarkers() {
      super.doUpdateChartMarkers();
      // Keeps the codogram's markers in step with the main chart's markers after the base class
      // updates them.
      spectralChartPanel.getSpectralChart().setMarkers(getMarkerButtonFactory().getMarkers());
   }

   private void updateCodogramPalette() {
      SpectralChart.PaletteMaker[] allPalettes = SpectralChart.getAllPalettes();
      int index = measurementSettings.getCodogramPalette().intValue();
      // The palette setting is used as an index into the full palette list, and a fresh palette is
      // built on each change.
      spectralChartPanel.getSpectralChart().setPalette(allPalettes[index].createPalette());
   }

   public void clearCodogramHistory() {
      spectralChartPanel.clearSpectrogramHistory();
   }

   private static class CdmaOverAirTopNPanel extends TopNPanel {
      private final CdmaAnalyzer cdmaAnalyzer;

      /**
       * Built only for over-air analyzers, so each accessor can cast the measurement to
       * CdmaOverAirMeasurement.
       */
      CdmaOverAirTopNPanel(CdmaAnalyzer cdmaAnalyzer, TopNChart chart, TraceAnalyzer traceAnalyzer) {
         super(chart, traceAnalyzer);
         this.cdmaAnalyzer = cdmaAnalyzer;
      }

      public int getPilotDominance(Measurement measurement) {
         return ((CdmaOverAirMeasurement) measurement).getPilotDominance();
      }

      public boolean isPilotDominanceAboveLimit(Measurement measurement) {
         return ((CdmaOverAirMeasurement) measurement).isPilotDominanceAboveLimit();
      }

      public int getMultipathPower(Measurement measurement) {
         return ((CdmaOverAirMeasurement) measurement).getMultipathPower();
      }

      public boolean isMultipathPowerBelowLimit(Measurement measurement) {
         return ((CdmaOverAirMeasurement) measurement).isMultipathPowerBelowLimit();
      }
   }

   Container getMainPane() {
      return analyzerCard;
   }

   protected Component getPane() {
      return cardPanel;
   }

   protected TraceChart getChart() {
      return chart;
   }

   protected Color getDataBackgroundColor() {
      return MenuPanel.BG_COLOR;
   }

   public MeasurementMetrics getMeasurementMetrics() {
      return metrics;
   }

   public boolean isOverAirMeasurement() {
      return isOverAir;
   }

   /**
    * Returns the metrics rows, followed by trace rows when the trace-save setting is 1. The bar
    * and PN data come from the current measurement, so one must already be set.
    */
   public TabDelimitable[] createReadingFields() {

      int metricsLength = 0;
      int tabDlmTblLength;
      int channelBars = 0;
      int pnOffsetsLength = 0;
      int[] pnOffsets = null;
      int[] pnOffsetsPowers = null;
      CdmaOverAirMeasurement cdmaOverAirMeas = null;

      // PN offsets and their powers are read only for over-air measurements; pnOffsetsLength stays
      // 0 otherwise.
      if(isOverAir) {
         channelBars = measurement.getNumBars();
         cdmaOverAirMeas = (CdmaOverAirMeasurement) measurement;
         pnOffsets = cdmaOverAirMeas.getTopPnOffsets();
         pnOffsetsPowers = cdmaOverAirMeas.getTopNPilotsValues();
         pnOffsetsLength = pnOffsets.length;
      }
      else {
         channelBars = measurement.getNumBars();
      }
      int rowCount = 0;
      TabDelimitable[] metricsInfo = metrics.getTabDelimitables();
      metricsLength  = metricsInfo.length;

      TabDelimitable[] actualChannelPowerTable;

      if(SystemMeasurementSettings.instance().getSaveIncludeTraceActuator().intValue() == 1) {
         // To add chan power info
         if(isOverAir) {
            // The 5 rows are the blank line, "Trace Data", bar count, threshold and column header;
            // the 3 rows are the blank line, PN title and PN header. Example: 10 metrics, 64 bars
            // and 3 PN offsets give 10 + 64 + 5 + 3 + 3 = 85.
            tabDlmTblLength = metricsLength +
                              channelBars +  // to get bar info
                              5 +  // to add CDP Threshold header & info
                              3 +  //to add PN offset header 
                              pnOffsetsLength;        // to add Pn Offsets info
         }
         else {
            tabDlmTblLength = metricsLength + channelBars + // to get bar info
                              5; // to add CDP Threshold header & info
         }
         actualChannelPowerTable = new TabDelimitable[tabDlmTblLength];

         for (int index = 0; index < metricsLength; index ++) {
            actualChannelPowerTable[rowCount ++] = metricsInfo[index];
         }

         // The analyzer's own reference (Rel, as isRelative() tells) sets the threshold, the bar
         // powers and the unit labels, as on the display.
         boolean relative = isRelative();

         // The threshold uses the same reference as the display: the relative reading in dB mode,
         // the absolute threshold in dBm mode.
         float convertedThreshold = convertPowerToFloat(relative ? measurement.getIntegerReadingValue(CdmaMetricsTable.CDP_TRACE_THRESHOLD) : measurement.getAbsCdpTraceThreshold());

         String channelPowerType;
         String channelPowerLabel;
         if(relative) {
            channelPowerType = "Channel Power (dB)";
            channelPowerLabel = "dB";

         }
         else {
            channelPowerType = "Channel Power (dBm)";
            channelPowerLabel = "dBm";
         }

        // These five rows match the 5 counted in tabDlmTblLength; adding or removing one without
        // changing that count leaves the array the wrong size.
        actualChannelPowerTable[rowCount ++] = new TraceSaveTabDelimitable("");
        actualChannelPowerTable[rowCount ++] = new TraceSaveTabDelimitable("Trace Data");
		actualChannelPowerTable[rowCount ++] = new TraceSaveTabDelimitable("Bar Count\t" + String.valueOf(channelBars));
        actualChannelPowerTable[rowCount ++] = new TraceSaveTabDelimitable("CDP Power Threshold\t" + String.valueOf(convertedThreshold) + '\t' + channelPowerLabel);
        actualChannelPowerTable[rowCount ++] = new TraceSaveTabDelimitable("Bar #\tChannel Number\t" + channelPowerType + "\tChannel Width\tChannel Type");

		int[] channelTypes = measurement.getChannelTypes();
		
    	int[] channelWidths= measurement.getChannelWidths();
    	
    	int[] channelNumbers = measurement.getChannelNumbers();

    	// One row per bar: a 1-based bar number, channel number, power in the chosen unit, width,
    	// and the type name looked up by type code.
    	for (int i = 0; i < channelBars; i++) {
    		float powerLevel = convertPowerToFloat(relative ? measurement.getRelBarPower(i) : measurement.getAbsBarPower(i));
			String linerow = String.valueOf(i + 1) + "\t" + String.valueOf(channelNumbers[i]) + "\t" + String.valueOf(powerLevel) + "\t" + String.valueOf(channelWidths[i]) + "\t" + channelTypeNames[channelTypes[i]];
			actualChannelPowerTable[rowCount ++] = new TraceSaveTabDelimitable(linerow);
		}


        if(isOverAir) {
           actualChannelPowerTable[rowCount ++] = new TraceSaveTabDelimitable("");
           actualChannelPowerTable[rowCount ++] = new TraceSaveTabDelimitable("PN Offsets (3 strongest)");
           actualChannelPowerTable[rowCount ++] = new TraceSaveTabDelimitable("Bar #\tPN Offset\tRelative Powers (dB)");

           // PN powers are always written as relative dB, whatever the reference mode, matching
           // the header above.
           for (int iBar = 0; iBar < pnOffsets.length; iBar++) {
              float relativePowerValueAtIndex = convertPowerToFloat(pnOffsetsPowers[iBar]);
              String linerow = String.valueOf(iBar + 1) + '\t' + String.valueOf(pnOffsets[iBar]) + '\t' + String.valueOf(relativePowerValueAtIndex);
              actualChannelPowerTable[rowCount ++] = new TraceSaveTabDelimitable(linerow);
           }
        }
    }
     else {
         // Without trace saving, the result is just a copy of the metrics rows.
         rowCount = metricsLength;
         actualChannelPowerTable = new TabDelimitable[rowCount];

         for (int index = 0, j = 0; index < metricsLength; index++)
             actualChannelPowerTable[j++] = metricsInfo[index];
    }
     return actualChannelPowerTable;
   }

   public NumberFieldStrategy getYAxisNormalStrategy() {
      // Absolute mode uses absoluteStrategy, which shifts axis values by the channel power reading
      // before formatting.
      return isRelative()? dbStrategy1 : absoluteStrategy;
   }

   public NumberFieldStrategy getYAxisDeltaStrategy() {
      return dbStrategy1;
   }

   private CdmaMeasurement getCdmaMeasurement() {
      return (CdmaMeasurement) getMeasurement();
   }

   public NumberFieldStrategy getXAxisStrategy() {
      return channelStrategy;
   }

   public Image filterPrintImage(Image printImage, Rectangle printableArea) {
      // Identity comparison is enough because currentCard only ever holds one of the two
      // constants.
      if (currentCard == CODOGRAM_CARD) {
         // Grayscale and color-flip the whole codogram print image.
         GrayScaleColorFlipFilter filter = new GrayScaleColorFlipFilter(printableArea, true, false);
         return Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(printImage.getSource(), filter));
      } else {
         // Moves the chart panel's bounds into print-image coordinates, so the base filter only
         // processes the chart area of the analyzer card.
         Rectangle chartBounds = chartPanel.getBounds();
         chartBounds.x += printableArea.x;
         chartBounds.y += printableArea.y;
         return super.filterPrintImage(printImage, chartBounds);
      }
   }

   /**
    * Switches cards and records the shown one, so printing knows which card is visible.
    */
   private final ValueListener codogramEnabledListener = new ValueListener() {
      public void valueChanged(ValueInterface vi) {
         if (vi.booleanValue()) {
            currentCard = CODOGRAM_CARD;
         } else {
            currentCard = ANALYZER_CARD;
         }
         cardLayout.show(cardPanel, currentCard);
      }
   };

   private ValueListener codogramPaletteListener = new ValueListener() {
      public void valueChanged(ValueInterface vi) {
         updateCodogramPalette();
      }
   };

   /**
    * Milliseconds from System.currentTimeMillis at the last codogram capture; 0 until the first
    * capture.
    */
   private long lastCodogramTraceCapturedAt = 0;

   /**
    * Example: a channel power reading of P and an axis value v are formatted as P + v.
    */
   private final NumberFieldStrategy absoluteStrategy = new DecibelStrategy(1, true) {
      public String format(long value) {
         // Absolute axis labels add the channel power reading to the relative axis value before formatting.
         return super.format(getMeasurement().getIntegerReadingValue(CdmaMetricsTable.CHANNEL_POWER) + value);
      }
   };

   private final NumberFieldStrategy channelStrategy = new NumberFieldStrategy() {
      public String format(long lval) {
         int channelNumber = (int) lval;
         int index = getCdmaMeasurement().getIndexForXValue(channelNumber);
         // Spread factor is 128 divided by the channel width; for example a width of 32 gives sf
         // 4.
         int spreadFactor = 128 / getCdmaMeasurement().getChannelWidths()[index];
         int type = getCdmaMeasurement().getChannelTypes()[index];
         StringBuffer buffer = new StringBuffer(32);
         String typeName;
         // Type codes match the channelTypeNames order, but here codes 1 and 2 get traffic-channel
         // text instead of the plain standard names.
         switch (type) {
            case 2:
               typeName = Text.cdma2000_Traffic;
               break;
            case 1:
               typeName = Text.IS_dash_95_Traffic;
               break;
            case 4:
               typeName = Text.Page;
               break;
            case 3:
               typeName = Text.Pilot;
               break;
            case 6:
               typeName = Text.QPage;
               break;
            case 5:
               typeName = Text.Sync;
               break;
            case 7:
               typeName = Text.Noise;
               break;
            default:
               typeName = Text.Unknown;
               break;
         }
         buffer.append(channelNumber).append(", ").append(typeName);
         // Spread factor is only shown for cdma2000 traffic channels
         if (type == 2) {
            buffer.append(" sf ").append(spreadFactor);
         }
         return buffer.toString();
      }
   };
}
