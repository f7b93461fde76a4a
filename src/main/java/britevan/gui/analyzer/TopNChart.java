/*
 * Draws a fixed-range bar chart of values supplied by a subclass. Each bar is a red column with
 * its decibel reading above it and, when one is known, an offset number below it. setMeasurement
 * and setVerticalRange pin the vertical scale. getChartInsets reserves room for labels above and
 * below the plot, and drawTrace lays the bars out left to right in slots separated by
 * getSlotSpacing.
 */
package britevan.gui.analyzer;

import britevan.gui.DecibelStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.measurement.TraceMeasurement;
import britevan.util.Resources;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

public abstract class TopNChart extends BarChart {
    private static final int TOP_OF_BAR_SPACE = 2;
    private static final NumberFieldStrategy dbStrategy = new DecibelStrategy(0);
    private final Resources topNRes = Resources.getResources("britevan.gui.topn");
    /**
     * The vertical range runs from 0 at the top down to -30000. setVerticalRange ignores its
     * arguments and always reapplies this pair.
     */
    private static final int bottomRangeForChart = -30000;
    private static final int topRangeForChart = 0;

    public void setMeasurement(TraceMeasurement theMeasurement) {
        super.setMeasurement(theMeasurement);
        setDrawXAxisLabels(false);
        setDrawYAxisLabels(false);
        setVerticalRange(topRangeForChart, bottomRangeForChart);
    }

    protected Font getXAxisFont() {
        return new Font("SansSerif", Font.PLAIN, 12);
    }

    protected int getXAxisRows() {
        return 2;
    }

    protected int getSlotCount() {
        return 3;
    }

    protected int getSlotSpacing() {
        return 6;
    }

    protected int getUnitBarWidth() {
        return super.getUnitBarWidth();
    }

    public void setVerticalRange(int yTop, int yBottom) {
        super.setVerticalRange(topRangeForChart, bottomRangeForChart);
    }

    protected void drawTrace(Graphics graphics, int ulx, int uly, int unitWidth, int unitHeight) {
        int values[] = getTopNPilotsValues();
        int offsets[] = getTopPnOffsets();
        int axisPointCount = values.length;
        int yAxisTop = getYTop();
        int yAxisHeight = getYBottom() - yAxisTop;

        // Guards the divisions below, so a zero-height plot draws nothing.
        if (unitHeight == 0 || yAxisHeight == 0)
            return;

        graphics.setFont(topNRes.getFont("label.smallfont"));
        FontMetrics metrics = graphics.getFontMetrics();
        int xPtInc = getUnitBarWidth();
        int binLabelInset = getBarTopLabelInset();
        int xPt = ulx;
        for (int ii = 0; ii < axisPointCount; ++ii) {
            // Pixel depth of the bar's top below uly. For a top of 0, a bottom of -30000 and
            // unitHeight 300, a value of -10000 gives -10000*300/-30000 = 100, so the bar fills
            // the lower 200 pixels.
            int topOfBar = (values[ii] - yAxisTop) * unitHeight / yAxisHeight;
            graphics.setColor(Color.red);
            graphics.fillRect(xPt, uly + topOfBar, xPtInc, unitHeight - topOfBar);
            String barLabel[] = new String[2];
            dbStrategy.formatWithUnits(values[ii], barLabel);
            int binTopLabelY = uly + topOfBar - TOP_OF_BAR_SPACE;
            graphics.setColor(Color.cyan);
            TraceChart.drawCenteredStringsBottomJustified(graphics, xPt, binTopLabelY, xPtInc, barLabel, uly - binLabelInset, uly + unitHeight);
            // An offset of -1 gets no label or tick. offsets is read at every index of values, so
            // it must be at least as long.
            if (offsets[ii] != -1) {
                String offsetLabel = Integer.toString(offsets[ii]);
                // Alternates rows 1 and 2 (ii 0 gives row 1, ii 1 gives row 2), so the labels of
                // adjacent bars are staggered and don't overlap.
                int row = (ii % getXAxisRows()) + 1;
                int labelX = xPt + (xPtInc - metrics.stringWidth(offsetLabel))/2;
                int labelY = uly + unitHeight + metrics.getAscent() * row + 1;
                int lineX = xPt + (xPtInc >> 1);
                // The tick is still drawn in cyan from the bar label. It runs from just below the
                // plot down to the top of the offset label.
                graphics.drawLine(lineX, uly + unitHeight + 1, lineX, labelY - metrics.getAscent());

                graphics.setColor(Color.yellow);
                graphics.drawString(offsetLabel, labelX, labelY);
            }
            xPt += xPtInc + getSlotSpacing();
        }
    }

    protected void getChartInsets(Insets insetsObj) {
        super.getChartInsets(insetsObj);
        insetsObj.top = getBarTopLabelInset();
        // and below them for the offsets, which drawTrace writes in place of the axis labels
        insetsObj.bottom = BarChart.getFontMetricsForFont(getXAxisFont()).getHeight() * getXAxisRows();
    }

    private int getBarTopLabelInset() {
        FontMetrics metrics = BarChart.getFontMetricsForFont(getXAxisFont());
        // Room for two lines of the axis font, one full line height plus one ascent.
        return metrics.getHeight() + metrics.getAscent();
    }

    /**
     * One bar is drawn per element, in the same units as the vertical range.
     */
    public abstract int[] getTopNPilotsValues();

    public abstract int[] getTopPnOffsets();
}
