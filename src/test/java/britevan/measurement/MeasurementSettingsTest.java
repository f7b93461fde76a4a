/*
 * Each test works on settings singletons cleared in @Before, so the next instance() call builds
 * them anew and a value set by one test cannot leak into the next. Tests then set values with
 * setValue or send and read back the stored values, display strings, unit labels and increments.
 */
package britevan.measurement;

import static org.junit.Assert.assertEquals;

import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;

import org.junit.Before;
import org.junit.Test;

/**
 * The actuator rules the settings classes rest on: range limits, list selection by
 * value, display and wire units, and the listener links their constructors set up.
 */
public class MeasurementSettingsTest
{
    /**
     * All six are cleared together, so settings whose constructors link to one another are all
     * built fresh in the same test.
     */
    @Before
    public void freshSettings()
    {
        DisplayGlobalMeasurementSettings.clearInstance();
        SystemMeasurementSettings.clearInstance();
        ChannelScannerMeasurementSettings.clearInstance();
        UMTSMeasurementSettings.clearInstance();
        DtfMeasurementSettings.clearInstance();
        CdmaMeasurementSettings.clearInstance();
    }

    /**
     * A set of the same value tells the listeners, once even when a linked value sets it back, and
     * also when a listener told before them leaves the list as it is told.
     */
    @Test
    public void sameValueSetTellsTheListenersOnce()
    {
        // Three listeners are set up: the first removes itself on its first call, the second
        // counts and copies a into b, and b's listener copies b back into a. Setting 0 on a must
        // reach the counter exactly once despite the loop back from b and the removal during
        // notification.
        final LongActuator a = new LongActuator("", "a", "A");
        final LongActuator b = new LongActuator("", "b", "B");
        final int[] told = new int[1];
        a.addValueListener(new ValueListener() {
            public void valueChanged(ValueInterface vi) { a.removeValueListener(this); }
        });
        a.addValueListener(new ValueListener() {
            public void valueChanged(ValueInterface vi) { told[0]++; b.setValue(a.longValue()); }
        });
        b.addValueListener(new ValueListener() {
            public void valueChanged(ValueInterface vi) { a.setValue(b.longValue()); }
        });
        a.setValue(0);
        assertEquals(1, told[0]);
    }

    @Test
    public void rangeKeepsBothLimitsAndMovesOthersToTheNearerOne()
    {
        // The range is 1 to 20: 21 is held at 20 and 0 is raised to 1, while both limits
        // themselves are accepted.
        LongActuator numChans = ChannelScannerMeasurementSettings.instance().getNumChans();
        numChans.setValue(20);
        assertEquals(20, numChans.intValue());
        numChans.setValue(21);
        assertEquals(20, numChans.intValue());
        numChans.setValue(1);
        assertEquals(1, numChans.intValue());
        numChans.setValue(0);
        assertEquals(1, numChans.intValue());
    }

    @Test
    public void spreadFactorSetsTheChannelRange()
    {
        UMTSMeasurementSettings umts = UMTSMeasurementSettings.instance();
        // With spread factor 16, location 15 is accepted but 16 is held at 15.
        umts.getSCCPCHSpreadFactor().setValue(16);
        umts.getSCCPCHLocation().setValue(15);
        assertEquals(15, umts.getSCCPCHLocation().intValue());
        umts.getSCCPCHLocation().setValue(16);
        assertEquals(15, umts.getSCCPCHLocation().intValue());
    }

    @Test
    public void listSelectsByValueAndIgnoresUnknownValues()
    {
        ListActuator width = UMTSMeasurementSettings.instance().getWidth();
        // 256 sits at list index 3; 100 is not in the list, so the value stays 256.
        width.setValue(256);
        assertEquals(3, width.getSelectedIndex());
        assertEquals(256, width.intValue());
        width.setValue(100);
        assertEquals(256, width.intValue());
    }

    @Test
    public void widerZoomWindowPullsThePositionBack()
    {
        UMTSMeasurementSettings umts = UMTSMeasurementSettings.instance();
        // Position 400 is held at 384. Sending a width of 256 then pulls the position back to 256.
        umts.getPosition().send(400);
        assertEquals(384, umts.getPosition().intValue());
        umts.getWidth().send(256);
        assertEquals(256, umts.getPosition().intValue());
    }

    @Test
    public void thresholdIsShownAndTypedInDecibels()
    {
        LongActuator threshold = CdmaMeasurementSettings.instance().getThresholdLevel();
        // Thresholds are stored in thousandths of a dB: the default shows as "-30", "-12.5" parses
        // to -12500, and -50 dB (-50000) is held at the lower limit -45000.
        assertEquals("-30", threshold.toString());
        assertEquals(-12500, threshold.getConversion().longValue("-12.5"));
        threshold.setValue(threshold.getConversion().longValue("-50"));
        assertEquals(-45000, threshold.longValue());
    }

    @Test
    public void startFrequencyTravelsInHectohertzPlusTheChannelOffset()
    {
        ChannelScannerMeasurementSettings cs = ChannelScannerMeasurementSettings.instance();
        // Outgoing, the start frequency is divided by 100: 835000000 Hz is sent as 8350000.
        // Incoming, the reply's 8350000 is scaled back up and the channel offset of 15000 is
        // added, giving 835015000.
        assertEquals(8350000, cs.getStartFreq().getWebPlugConversion().sendValue(835000000L));
        cs.getChanCfOffset().setValue(15000);
        Command reply = Command.makeSetCommand(ChannelScannerMeasurementSettings.TOPIC_CHANNELSCANNER);
        reply.addProperty(ChannelScannerMeasurementSettings.KEY_CHANNELSCANNER_START_CF, "8350000");
        cs.update(reply);
        assertEquals(835015000L, cs.getStartFreq().longValue());
    }

    @Test
    public void distanceFollowsTheSystemFeetOrMeters()
    {
        LongActuator distance = DtfMeasurementSettings.instance().getDistance();
        // 3048 shows as 30.48 in meters, a hundredth of a meter per unit. After the system units
        // switch to feet, the same distance reads 100 ft.
        distance.setValue(3048);
        assertEquals("m", distance.getConversion().getLabel());
        assertEquals("30.48", distance.toString());
        SystemMeasurementSettings.instance().getDtfUnits().setValue(SystemMeasurementSettings.VALUE_FEET);
        assertEquals("ft", distance.getConversion().getLabel());
        assertEquals("100", distance.toString());
    }

    @Test
    public void unitsChoiceSwitchesTheRefLevelBetweenDbmAndWatts()
    {
        ChannelScannerMeasurementSettings cs = ChannelScannerMeasurementSettings.instance();
        // Choice 1 gives the reference level watts and choice 0 gives dBm.
        cs.getdBmWattsUnits().setValue(1);
        assertEquals("W", cs.getRefLevel().getConversion().getLabel());
        cs.getdBmWattsUnits().setValue(0);
        assertEquals("dBm", cs.getRefLevel().getConversion().getLabel());
    }

    @Test
    public void scaleDivSetsTheRefLevelStep()
    {
        ChannelScannerMeasurementSettings cs = ChannelScannerMeasurementSettings.instance();
        // The default step is 1500. A scale division of 5000 gives a step of 500, a tenth of the
        // division in this case.
        assertEquals(1500, cs.getRefLevel().getIncrement());
        cs.getScaleDiv().setValue(5000);
        assertEquals(500, cs.getRefLevel().getIncrement());
    }

    @Test
    public void customBandwidthFollowsOnlyInCustomFormat()
    {
        ChannelScannerMeasurementSettings cs = ChannelScannerMeasurementSettings.instance();
        // Outside the custom format, sending a measurement bandwidth leaves the custom bandwidth
        // unchanged. Once the format is custom, the sent 3840000 is copied into it.
        long custom = cs.getCustMeasBW().longValue();
        cs.getMeasBW().send(1230000);
        assertEquals(custom, cs.getCustMeasBW().longValue());
        cs.getFormatType().setValue(ACPMeasurementSettings.FORMAT_TYPE_CUSTOM);
        cs.getMeasBW().send(3840000);
        assertEquals(3840000, cs.getCustMeasBW().longValue());
    }

    @Test
    public void inputLossToggleRestoresTheStashedLoss()
    {
        DisplayGlobalMeasurementSettings global = DisplayGlobalMeasurementSettings.instance();
        LongActuator scannerLoss = ChannelScannerMeasurementSettings.instance().getRfInLoss();
        LongActuator umtsLoss = UMTSMeasurementSettings.instance().getRFInLoss();
        // Stashing 3000 while the toggle is off leaves the scanner loss at 0; turning the toggle
        // on applies the 3000. Sending 4500 to the scanner loss then updates the stash and the
        // UMTS loss. Turning the toggle off zeroes the scanner loss, but the stash keeps 4500.
        global.getStashingInLoss().setValue(3000);
        assertEquals(0, scannerLoss.longValue());
        global.getInLossToggle().setValue(1);
        assertEquals(3000, scannerLoss.longValue());
        scannerLoss.send(4500);
        assertEquals(4500, global.getStashingInLoss().longValue());
        assertEquals(4500, umtsLoss.longValue());
        global.getInLossToggle().setValue(0);
        assertEquals(0, scannerLoss.longValue());
        assertEquals(4500, global.getStashingInLoss().longValue());
    }
}
