package britevan.gui.gsm;

import britevan.gui.FrequencyStrategy;
import britevan.gui.FrequencyToChannelStrategy;
import britevan.gui.ImageIcon;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.analyzer.BasicBarChartLimitsMask;
import britevan.gui.analyzer.BasicBarChartModel;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.GsmMeasurementSettings;
import britevan.measurement.TraceMeasurement;
import britevan.measurement.gsm.GsmMeasurement;
import britevan.util.chanstd.BandSelector;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Image;

/**
 * This class is the model of a chart.  It has an array of data points, which are placed on the chart.
 * The actual placement and display of the data points is done by {@link GsmChart GsmChart}.
 */
public class GsmChartModel implements BasicBarChartModel, BasicBarChartLimitsMask {

    private final Image passIcon = ImageIcon.loadImage("images/LimitsMask_P.png", new Canvas());
    private final Image failIcon = ImageIcon.loadImage("images/LimitsMask_F.png", new Canvas());

    /**
     * Colors used to show which bars have valid data and which ones don't.
     * This is also used in assigning colors to the Labels that travel along the X-axis.
     * @see {@link #getColor getColor}
     */
    final Color barColorInvalid = new Color(0xff2030);
    final Color barColorValid = new Color(0xf800);
    final Color barColorNoLimits = new Color(0x1020f8);

    private int startSlot;
    private int endSlot;
    private int paddingSlots = 0;
    private static GsmMeasurement.XYContainer[] xyContainers;

    private final FrequencyStrategy frequencyStrategy = new FrequencyStrategy();
    private final FrequencyToChannelStrategy channelStrategy =
            new FrequencyToChannelStrategy(
            GsmMeasurementSettings.instance().getStepSize(),
            BandSelector.getGlobalBandSelector());

    private GsmMeasurement measurement;


    public GsmChartModel() {
    }


    /**@return int: The number of elements to be drawn.
     *     Normally, this method will return an integer equal to
     *     (endSlot - startSlot + 1).  If paddingSlots is non-zero, however,
     *     that value will also be added.  Returns 0 when there is no measurement.
     */
    public int getNumBars() {
        // Without a measurement there are no bars, so draw loops do not run.
        if (measurement == null) {
            return 0;
        }

        return endSlot-startSlot + 1 + paddingSlots;
    }


    public int getValue(int index) {
        if (!isActive(index)) {
            // Inactive bars, the padding slots past endSlot, report Integer.MIN_VALUE.
            return Integer.MIN_VALUE;
        }
        // Index is offset by startSlot, so bar 0 shows the first slot set by setSlotRange.
        xyContainers = measurement.getXYContainers();
        // Map the normal bar value to the appropriate item of actual data we've collected:
        return xyContainers[index+startSlot].yValue;
    }


    public boolean isActive(int index) {
        return index <= endSlot - startSlot;
    }


    public Color getColor(int index) {
         if (isMaskEnabled()) {
            return isBarValueValid(index) ? barColorValid : barColorInvalid;
         }else {
            return barColorNoLimits;
         }
    }


    private boolean isBarValueValid(int index) {
        int value = getValue(index);
        int lowLimit = getLowLimit(index);
        int highLimit = getHighLimit(index);

        // Integer.MIN_VALUE for a limit means that side is not checked; values equal to a limit
        // count as valid.
        if ((lowLimit != Integer.MIN_VALUE && value < lowLimit) || (highLimit != Integer.MIN_VALUE && value > highLimit)) {
            return false;
        }else {
            return true;
        }

    }

    public String getLabel(int index) {

        // Indicate there is no data available by marking it with empty string:
        if (!isActive(index)) {
            return "";
        }

        // Every bar gets an empty label, so the label painter draws no text but still assigns
        // colors.
        return "";
    }

    public Image getBottomOfBarImage(int index) {
        // Indicate there is no data available by indicating there is no icon to show:
        if (!isActive(index)) {
            return null;
        }else if (!isMaskEnabled()) {
           return null;
        }else if (isBarValueValid(index)) {
          return passIcon;
        }else {
            return failIcon;
        }

    }

    private NumberFieldStrategy getFreqChanStrategy() {
        return DisplayGlobalMeasurementSettings.instance().getChanFreqUnits().intValue()==0 ?
            (NumberFieldStrategy)frequencyStrategy : channelStrategy;
    }

   public String getValueUnits() {
        return "";
    }

    public void setMeasurement(TraceMeasurement m) {
        measurement = (GsmMeasurement)m;
    }


    /**
     * @see britevan.gui.analyzer.BasicBarChartLimitsMask#isMaskEnabled()
     */
    public boolean isMaskEnabled() {
    	// The mask state is read from global settings on each call, so colors and icons follow
    	// setting changes on the next repaint.
    	return (GsmMeasurementSettings.instance().getPowerLimitsEnabled().booleanValue());
    }

    /**
     * @see britevan.gui.analyzer.BasicBarChartLimitsMask#getLowLimit(int)
     */
    public int getLowLimit(int index) {
        return GsmMeasurementSettings.instance().getLowLimit().intValue();
   }

    /**
     * @see britevan.gui.analyzer.BasicBarChartLimitsMask#getHighLimit(int)
     */
    public int getHighLimit(int index) {
        return GsmMeasurementSettings.instance().getHighLimit().intValue();
    }


    /**
     * @return int: The # of time slots that must be drawn so as to be able to
     *  subdivide them into the available horizontal space in the
     *  drawing area below the bars.
     */
    protected int getSlotCount() {
       if (measurement==null) {
            return 0;
        }
        return (endSlot-startSlot + 1 + paddingSlots);
    }

    /**
     * @return int: The number of additional horizontal pixels that
     *  must be inserted between each slot: 120 pixels divided among the
     *  slots, at least 1.
     */
     protected int getSlotSpacing() {
        final int numSlots = getSlotCount();
        if (numSlots == 0) {
            return 0;
        }
        // Same spacing rule as the chart: 120 pixels shared, at least 1 per slot.
        final int pixelsPerSlot=120/numSlots;
        return (pixelsPerSlot==0) ? 1 : pixelsPerSlot;

    }

    /**
     * @param startBin int: The index of the first bin to display.
     * @param endBin int: The index of the last bin to display.
     */
    public void setSlotRange(int startBin, int endBin, int paddingSlots) {
        // endBin is inclusive; padding slots extend the count past endBin without data behind
        // them.
        startSlot = startBin;
        endSlot = endBin;
        this.paddingSlots = paddingSlots;
    }

    /**
     * @param index
     * @return int: The slot number associated with "index" specified by the caller.
     */
    public int getActualSlot(int index) {
        return (startSlot + index);
    }


    /**
     * Returns the number of "dummy padding slots" that were added to the list.
     * @return
     */
    public int getPaddingSlots() {
        return paddingSlots;
    }

    public int getBsic(int index) {
        int startIndex = getActualSlot(index);
        // In scan mode 1 the slot is limited to the first 40 bins; higher slots use the last one.
        if (GsmMeasurementSettings.instance().getScanMode().intValue() == 1) {
           	if(startIndex >= 40) {
        		startIndex = 39;
        	}
        }
        xyContainers = measurement.getXYContainers();
        // The BSIC array is indexed by each container's original x index, not by slot number.
        return measurement.getBsicArr()[xyContainers[startIndex].xIndexOrig];
    }
}
