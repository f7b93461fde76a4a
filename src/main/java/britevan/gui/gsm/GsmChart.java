package britevan.gui.gsm;

import britevan.gui.FrequencyStrategy;
import britevan.gui.FrequencyToChannelStrategy;
import britevan.gui.ImageIcon;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.analyzer.BarChart;
import britevan.gui.analyzer.BasicBarChartLimitsMask;
import britevan.gui.analyzer.LabelPainter;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.valueobject.Conversion;
import britevan.gui.valueobject.Value;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.GsmMeasurementSettings;
import britevan.measurement.TraceMeasurement;
import britevan.measurement.gsm.GsmMeasurement;
import britevan.util.Resources;
import britevan.util.UIHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Displays a chart and provides a focus bar
 */
class GsmChart extends BarChart {

    /**
     * Distance between the bottom of the chart and the x-axis labels
     */
    private static final int SPACE_BETWEEN_LABELS_AND_CHART = 1;

    private static final Resources res = Resources.getResources(GsmChart.class.getName());
    private static final Font YAXIS_FONT = res.getFont("yaxisFont");
    private static final Color YAXIS_COLOR = res.getColor("yaxisColor");

    private final NumberFieldStrategy frequencyFormatter = new FrequencyStrategy();
    private final NumberFieldStrategy channelFormatter = new FrequencyToChannelStrategy(
            Value.createValue("", 1), GsmScreen.BAND_SELECTOR);

    private final String[] result = new String[2];

    private int focusBarIndex;

    private int tallestBarIndex = 0;
    private int biggestYPoint, smallestYPoint; //used to determine if there is enough room to show the peak power label
    /* We may need to play with the font size, since the font provided to measure strings
     * may not be exactly as what is shown.*/
    private final Font barValueFont = new Font("SansSerif", Font.PLAIN, 9);
    /**
     * Determines the font used for the moving labels (the frequency values)
     */
    private final Font labelRotatorFont = barValueFont;

    private GsmChartModel model;
    private LabelPainter xAxisLabelPainter;

    /**
     * Images used to denote the lower and upper bounds of a power limits mask, which allows one to 
     * evaluate how well the signal power conforms to a threshold.
     */
    private Image limitsMaskLowTab; 	/** low limit tab **/
    private Image limitsMaskHighTab;    /** high limit tab **/
    private Color constantXAxisLabelColor = null; /** Color of label matches bar color by default **/
    private Color maskColor = Color.yellow; /** Color of the limits mask lines **/


    /**
     * @param model GsmChartModel
     * @param xAxisLabelPainter LabelPainter
     */
    public GsmChart(final GsmChartModel model, final LabelPainter xAxisLabelPainter) {
        this.model = model;
        this.xAxisLabelPainter = xAxisLabelPainter;
    }


    public void setMeasurement(TraceMeasurement t) {
        super.setMeasurement(t);
        model.setMeasurement(t);
        refresh();
    }

    /*Setup the labels and colors for all the bars.*/
    private void initializeLabelPainter() {
        xAxisLabelPainter.clearLabels();
        for (int i = 0; i < model.getNumBars(); i++) {
            Color barColor;
            if (constantXAxisLabelColor != null) {
                barColor = constantXAxisLabelColor;
            } else {
                barColor = model.getColor(i);
            }
            xAxisLabelPainter.addLabel(model.getLabel(i), barColor, labelRotatorFont);
        }
    }


    public void refresh() {
        /* The bar labels and colors may have changed, so set them up again.
         */
        initializeLabelPainter();
    }


    protected void drawTrace(Graphics g, final int x, final int y, final int width,
            final int height) {
        final int unitBarWidth = getUnitBarWidth();
        final int slotSpacing = getSlotSpacing();
        final int yTop = getYTop();
        final int yBottom = getYBottom();
        final int verticalUsableAxis = yBottom - yTop;
        // Without this guard the scaling divisions below would divide by zero; on an empty axis or
        // zero-height area nothing is drawn and the translate is never applied.
        if (height == 0 || verticalUsableAxis == 0) {
            return;
        }
        // Everything below draws relative to (x, y); the matching negative translate at the end
        // must stay paired with this one, so no early return may be placed between them.
        g.translate(x, y);

        int bottomSpace = getBottomSpace();

        g.setFont(barValueFont);
        String[] labelLines = new String[2];
        BasicBarChartLimitsMask limitsModel = null;
        if (model instanceof BasicBarChartLimitsMask) {
            limitsModel = (BasicBarChartLimitsMask)model;
            // Tab images are reloaded on every repaint, and only when the model also implements
            // the limits mask; the mask block below draws them, so maskOn must stay tied to
            // limitsModel being set.
            limitsMaskLowTab = ImageIcon.loadImage("images/LimitsMaskTab-L.png", this);
            limitsMaskHighTab = ImageIcon.loadImage("images/LimitsMaskTab-H.png", this);
        }
        g.setFont(YAXIS_FONT);
        FontMetrics fm = g.getFontMetrics();

        GsmMeasurement gsmM = (GsmMeasurement)getMeasurement();
        Conversion conv = GsmMeasurementSettings.instance().getRefLevel().getConversion();
        // Create a paired set of frequency Strings
        String[] freqStringsArray = createBarLabels(gsmM, unitBarWidth, model.getNumBars()
                - model.getPaddingSlots(), fm);
        /**
         * Initialize smallest/largest points from the first value.
         */
        int barVal = model.getValue(0);
        // yTop and yBottom work as the upper and lower value limits, so clamping makes the scaled
        // result fall in 0..height; a value equal to yTop maps to pixel 0, the top of the chart.
        if (barVal > yTop) {
            barVal = yTop;
        }
        if (barVal < yBottom) {
            barVal = yBottom;
        }
        // Worked example: yTop 0, yBottom -100, height 200, value -25 gives (-25-0)*200/(-100) =
        // 50 pixels down from the top.
        smallestYPoint = (barVal - yTop) * height / verticalUsableAxis;
        biggestYPoint = smallestYPoint;
        tallestBarIndex = 0;
        int barColumnNum = 0;
        final int passFailIconInterval = getPassFailIconInterval(unitBarWidth);
        boolean maskOn = (limitsModel != null && limitsModel.isMaskEnabled());

        // ==============================================================================
        // Draw the bars and frequency labels along the x-axis of the plot
        // ==============================================================================

        // XPos is the left side of a particular bar; the bars are separated by the slot spacing.
        int xPos = 0;
        // Padding slots count toward getNumBars and spacing but are never drawn; xPos advances for
        // every drawn index, including inactive ones, so columns stay aligned.
        for (int pwrI = 0; pwrI < model.getNumBars() - model.getPaddingSlots(); pwrI++) {
            final int xAxisTickLineLen = 0;
            final int belowXAxisTickMarkY = height + xAxisTickLineLen + SPACE_BETWEEN_LABELS_AND_CHART;

            if (model.isActive(pwrI)) {
                // Draw the vertical part of the bar chart:
                // ----------------------------------------
                barVal = model.getValue(pwrI);
                if (barVal > yTop) {
                    barVal = yTop;
                }
                if (barVal < yBottom) {
                    barVal = yBottom;
                }
                int scaledPwr = (barVal - yTop) * height / verticalUsableAxis;

                if (scaledPwr > biggestYPoint) {
                    biggestYPoint = scaledPwr;
                }
                if (scaledPwr < smallestYPoint) {
                    smallestYPoint = scaledPwr;
                    // A smaller pixel Y is a taller bar, so the tallest bar index is updated on
                    // the smallest Y. It is reset to bar 0 on each paint, so it stays 0 if no
                    // later bar beats the first.
                    tallestBarIndex = pwrI;
                }
                g.setColor(model.getColor(pwrI));

                // Fill the actual bar by specifying the the xPos and the width of the bar and height
                // of the bar (height minus the scaledPwr).
                g.fillRect(xPos, scaledPwr, unitBarWidth, (height - scaledPwr));
                // focusBarIndex is compared against the actual slot number, not the on-screen
                // index, so setFocus takes a slot number.
                if (model.getActualSlot(pwrI) == focusBarIndex) {
                    int focusPoint = xPos + unitBarWidth / 2;
                    // Slightly expand upper and lower beyond height:
                    int focusPointY0 = 0;
                    // The line runs 22 pixels below the chart into the label area; the arrows then
                    // extend 5 more pixels above 0 and below this point.
                    int focusPointY1 = height + 22;
                    g.setColor(Color.yellow);
                    //vertical line:
                    g.drawLine(focusPoint, focusPointY0, focusPoint, focusPointY1);

                    // Draw the arrow at the top of the focus line:
                    final int halfArrowHeight = 5;
                    final int halfArrowWidth = 2;
                    g.drawLine(focusPoint - halfArrowWidth, focusPointY0 - halfArrowHeight, focusPoint,
                            focusPointY0);
                    g.drawLine(focusPoint + halfArrowWidth, focusPointY0 - halfArrowHeight, focusPoint,
                            focusPointY0);
                    // Bottom arrow:
                    g.drawLine(focusPoint - halfArrowWidth, focusPointY1 + halfArrowHeight, focusPoint,
                            focusPointY1);
                    g.drawLine(focusPoint + halfArrowWidth, focusPointY1 + halfArrowHeight, focusPoint,
                            focusPointY1);
                }

                // Draw the indicator icons (ball) under the bars:
                // -----------------------------------------------
                if (pwrI%passFailIconInterval == 0) {
                    Image passFailIcon = model.getBottomOfBarImage(pwrI);
                    if (passFailIcon != null) {
                        //=== Center the icon horizontally, 5 pixels above the bar bottom ===
                        g.drawImage(passFailIcon, xPos + (unitBarWidth - passFailIcon.getWidth(null))/2, height - passFailIcon.getHeight(null) - 5, null);
                    }
                }

                // Draw the BSIC in the middle of the bar:
                // ----------------------------------------------------
                if (GsmMeasurementSettings.instance().getScanMode().intValue() != 0 && GsmMeasurementSettings.instance().getMidBar().intValue() == 1) {
                    g.setColor(getColorForBsic(pwrI));
                    // Skip drawing if BSIC was not found:
                    if (model.getBsic(pwrI) != -1) {
                        //BSIC draw point (middle of the bar):
                        int bsicY = scaledPwr + (height-scaledPwr)/2;

                        String[] bsicLabel = {String.valueOf(model.getBsic(pwrI))};
                        TraceChart.drawCenteredStringsBottomJustified(g, xPos, bsicY, unitBarWidth, bsicLabel, 0, height);
                    }
                }

                // Index into the paired label array: bar i uses entries 2i and 2i+1. Entries left
                // empty by createBarLabels draw nothing.
                final int labelIndex = 2 * pwrI;

                // Frequency ==================================================================
                g.setColor(YAXIS_COLOR);
                labelLines[0] = freqStringsArray[labelIndex];
                labelLines[1] = freqStringsArray[labelIndex + 1];
                // Print the Frequency x-axis label for the element:
                TraceChart.drawCenteredStrings(g, xPos, belowXAxisTickMarkY, unitBarWidth, labelLines);
            }

            xAxisLabelPainter.paintLabel(pwrI, this, g, xPos, belowXAxisTickMarkY, unitBarWidth,
                    bottomSpace);

            xPos += unitBarWidth + slotSpacing;
        }

        // Draw the power level on the top of the bar:
        // -------------------------------------------
        int distanceFromTallest;
        // Narrow bars with a large spread between the highest and lowest bar are too crowded
        // to label every bar near the tallest one.
        boolean crowded = (unitBarWidth < 20 ? (biggestYPoint - smallestYPoint >= 5)
                : false);

        if (GsmMeasurementSettings.instance().getBarTop().intValue() == 1) {
            // determines the interval in which plot the dBm values above the bars
            int powerPointsInterval = getPowerLabelsInterval(unitBarWidth);
            xPos = 0;
            // Drawing numerical power levels on the tops of the bars:
            for (barColumnNum = 0; barColumnNum < model.getNumBars() - model.getPaddingSlots(); barColumnNum++) {
                barVal = model.getValue(barColumnNum);
                if (barVal > yTop) {
                    barVal = yTop;
                }
                if (barVal < yBottom) {
                    barVal = yBottom;
                }
                int scaledPwr = (barVal - yTop) * height / verticalUsableAxis;

                // A bar is labelled on every interval-th bar (1-based count) or when it is the
                // tallest, except when the tallest is bar 0.
                if ((barColumnNum + 1) % powerPointsInterval == 0 || (barColumnNum == tallestBarIndex && barColumnNum != 0)) {
                    // Distance from the tallest bar:
                    distanceFromTallest = Math.abs(barColumnNum - tallestBarIndex);
                    // Crowded bars near the tallest are skipped: within 5 bars for widths up to 4,
                    // within 3 for wider bars; the tallest bar itself always passes.
                    if ((unitBarWidth > 4 || distanceFromTallest >= 5 || distanceFromTallest == 0 || !crowded) && (unitBarWidth <= 4 || distanceFromTallest >= 3 || distanceFromTallest == 0 || !crowded)) {
                        if (!(barColumnNum == tallestBarIndex && (barColumnNum != tallestBarIndex || !crowded))) {
                            // Use white for power value numbers:
                            g.setColor(Color.white);
                            // provide split-lines for the bars plotted, in the event they
                            // are too large to fit inside the bars.
                            UIHelper.split(conv.toString(model.getValue(barColumnNum)),' ', labelLines);
                            TraceChart.drawCenteredStringsBottomJustified(g, xPos, scaledPwr, unitBarWidth, labelLines, 0, height);
                        } else if (!crowded && barColumnNum == tallestBarIndex && (barColumnNum + 1) % powerPointsInterval == 0) {
                            // Use white for power value numbers:
                            g.setColor(Color.white);
                            // provide split-lines for the bars plotted, in the event they
                            // are too large to fit inside the bars.
                            UIHelper.split(conv.toString(model.getValue(barColumnNum)),' ', labelLines);
                            TraceChart.drawCenteredStringsBottomJustified(g, xPos, scaledPwr, unitBarWidth, labelLines, 0, height);
                        }
                    }
                    /** When the tallest bar is the first one and the bars are wide, label the bars
                     *  close to it even when crowded.
                     */
                    if ((distanceFromTallest < 3 && unitBarWidth >= 15 && tallestBarIndex == 0) && (crowded)) {
                        g.setColor(Color.white);
                        // provide split-lines for the bars plotted, in the event they
                        // are too large to fit inside the bars.
                        UIHelper.split(conv.toString(model.getValue(barColumnNum)),' ', labelLines);
                        TraceChart.drawCenteredStringsBottomJustified(g, xPos, scaledPwr, unitBarWidth, labelLines, 0, height);
                    }
                }
                xPos += unitBarWidth + slotSpacing;
            }
        }

        //===== POWER LIMITS MASK =========================================
        if (maskOn) {
            // Convert physical values to something the screen can represent:
            int yHigh = ((GsmMeasurementSettings.instance().getHighLimit().intValue() - yTop) * height / verticalUsableAxis);
            int yLow = ((GsmMeasurementSettings.instance().getLowLimit().intValue() - yTop) * height / verticalUsableAxis);
            // The previous clip is restored so the clip set here does not affect later painting of
            // labels outside the chart area.
            Rectangle prevClip = g.getClipBounds();
            g.setClip(0, 0, width, height);
            g.setColor(maskColor);
            g.drawLine(0, yHigh, width, yHigh); 	// High Level Line
            g.drawLine(0, yLow, width, yLow); 	// Low Level Line
            g.drawImage(limitsMaskHighTab, 0, yHigh - limitsMaskHighTab.getHeight(null), null); // High Tab 1
            g.drawImage(limitsMaskHighTab, width - limitsMaskHighTab.getWidth(null), yHigh - limitsMaskHighTab.getHeight(null), null); // High Tab 2
            g.drawImage(limitsMaskLowTab, 0, yLow+1, null); // Low Tab 1
            g.drawImage(limitsMaskLowTab, width - limitsMaskLowTab.getWidth(null)+1, yLow+1, null); // Low Tab 2
            g.setClip(prevClip);
        }

        g.translate(-x, -y);

         }

/**
 *  Returns the strategy being used to format the "Frequency" or "Channel" display
 */
 private NumberFieldStrategy getFreqChanStrategy() {
        // Setting value 0 selects frequency text; any other value selects channel text.
        return DisplayGlobalMeasurementSettings.instance().getChanFreqUnits().intValue() == 0 ?
            frequencyFormatter : channelFormatter;
    }

    /**
     * @return Font
     */
    protected Font getXAxisFont() {
        return YAXIS_FONT;
    }

    /**
     * @return int Need to render two rows of labels
     */
    protected int getXAxisRows() {
        return 2;
    }

    /**
     *  @return int: The # of time slots that must be drawn so as to be able to
     *  subdivide them into the available horizontal space in the
     *  drawing area below the bars.
     */
    protected int getSlotCount() {
        return model.getNumBars();
    }

    /* Spacing between slots: 120 pixels divided among the slots, at least 1.
     */
    public int getSlotSpacing() {
        final int numSlots = getSlotCount();
        if (numSlots == 0) {
            return 0;
        }
        // Example: 30 slots give 4 pixels each; over 120 slots the division gives 0, so 1 is used
        // instead.
        final int pixelsPerSlot= 120 / numSlots;
        return (pixelsPerSlot==0) ? 1 : pixelsPerSlot;
    }


    protected int getBottomSpace() {
        // Two rows of x-axis labels, each one font line high.
        return (getFontMetricsForFont(getXAxisFont()).getHeight() *
            getXAxisRows());
    }

    /**
     * Builds two label strings per bar, skipping bars as needed so the labels fit.
     * @param unitWidth int
     * @return String[]
     */
    String[] createBarLabels(GsmMeasurement measure, int unitWidth, int numBars, //must supply the shown number of bars!
        FontMetrics fm) {
        // Entries for skipped bars stay empty strings. Each pass labels every (barsSkipped+1)-th bar;
        // when any label is wider than the current allowance, the skip and allowance both grow and
        // the whole array is rebuilt.
        String[] resultArray = new String[numBars * 2];
        NumberFieldStrategy strategy = getFreqChanStrategy();
        int barsSkipped = 0;
        int checkWidth = unitWidth;
    outer:
        while (barsSkipped < numBars) {
            for (int j=0; j<resultArray.length; j++) {
                resultArray[j] = "";
            }
            for (int i = 0; i < numBars; i+=barsSkipped+1) {
                strategy.formatWithUnits(measure.getFrequencyForChannel(model.getActualSlot(i)), result);
                resultArray[2 * i] = result[0];
                resultArray[2 * i + 1] = result[1];
                // Only the first string of each pair is measured against the width.
                int labelWidth = fm.stringWidth(result[0]);
                if ((labelWidth > checkWidth)) {
                  //Some of the strings overlap; skip one more bar between labels.
                  checkWidth += unitWidth;
                    barsSkipped++;

                  continue outer;
                }

            }
            // Reached when every labelled bar fits; the loop also stops once barsSkipped reaches numBars,
            // keeping the last attempt.
            break outer;
        }

        return resultArray;

    }


    public void setFocus(int index) {
        focusBarIndex = index;
    }


    private Color getColorForBsic(int index) {
        /* Set the color of the BSIC drawn at the center of the signal bars.
         * If both blue and red of the bar are at most 220, draw the text red,
         * otherwise yellow.
         */
        if (model.getColor(index).getBlue() <= 220 && model.getColor(index).getRed() <= 220) {
            // Red is used when both blue and red parts are at most 220, otherwise yellow, so the
            // text differs from the bar color.
            return new Color(255, 0, 0); //R:255, G:0, B:0
        } else {
            return new Color(255, 255, 0); //R:255, G:255, B:0
        }
    }


    private int getPassFailIconInterval (int barWidth) {
        int interval=1;
        if (barWidth<=3)  interval=5;
        else if (barWidth<=5) interval=3;

        return interval;
    }

    private int getPowerLabelsInterval (int barWidth) {
        // The parameter is the bar width in pixels: narrower bars label fewer tops, e.g. a width
        // of 12 labels every 3rd bar, over 29 labels every bar.
        int interval =13;
        if (barWidth<=2)  interval =13;
        else if (barWidth<=4) interval=11;
        else if (barWidth<=6) interval= 9;
        else if (barWidth<=10) interval= 5;
        else if (barWidth<=13) interval= 3;
        else if (barWidth<=29) interval= 2;
        else interval= 1;

        return interval;
    }
}
