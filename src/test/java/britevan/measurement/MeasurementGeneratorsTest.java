package britevan.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import britevan.measurement.cdma.CdmaMeasurement;
import britevan.measurement.cdma.CdmaMeasurementGenerator;
import britevan.measurement.cdma.CdmaOverAirMeasurement;
import britevan.measurement.cdma.CdmaOverAirMeasurementGenerator;
import britevan.measurement.gsm.GsmMeasurement;
import britevan.measurement.gsm.GsmMeasurementGenerator;
import britevan.measurement.umts.UMTSMeasurement;
import britevan.measurement.umts.UMTSMeasurementGenerator;
import britevan.measurement.umts.UMTSOverAirMeasurement;
import britevan.measurement.umts.UMTSOverAirMeasurementGenerator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each generator's payload unpacks into its measurement, to the last byte, with the values the
 * generator wrote in the places the measurement reads them. Generators that read settings run
 * against the stub factory and its emulator.
 */
public class MeasurementGeneratorsTest
{
    private static CommandChannelEmulator emulator;

    @BeforeClass
    public static void startStub()
    {
        emulator = new CommandChannelEmulator(0);
        emulator.start();
        StubMeasurementFactory factory = new StubMeasurementFactory(emulator);
        MeasurementFactory.registerInstance(factory);
        factory.getCommandProcessor().connect();
        factory.setLicensesAndWorkingHardware();
        factory.retrieveHardwareFeatures();
    }

    @AfterClass
    public static void stopStub()
    {
        emulator.stop();
    }

    /** Unpacks a payload of the generator and checks that nothing is left over. */
    private static Measurement unpack(MeasurementGenerator generator, Class expected) throws Exception
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(generator.createPayload()));
        Measurement m = generator.unpack(in);
        assertEquals(expected, m.getClass());
        assertEquals("bytes left after unpacking " + expected.getName(), 0, in.available());
        return m;
    }

    @Test
    public void firstCommitGenerators() throws Exception
    {
        DistanceToFaultMeasurement dtf = (DistanceToFaultMeasurement)
            unpack(new DistanceToFaultMeasurementGenerator(), DistanceToFaultMeasurement.class);
        assertEquals(DtfMeasurementSettings.instance().getDistance().intValue(), dtf.getDistance());
        assertEquals(11, dtf.getAverageCount());
        TwoPortInsertionLossMeasurement il = (TwoPortInsertionLossMeasurement)
            unpack(new InsertionLossMeasurementGenerator(), TwoPortInsertionLossMeasurement.class);
        assertEquals(TwoPortInsertionLossMeasurementSettings.instance().getStopFrequency().longValue() / 1000 * 1000,
                     il.getTraceStopValue());
        assertEquals(10, il.getAverageCount());
        // the GSM range scan runs start to stop in kHz, decodes the position, levels under the reference
        GsmMeasurementSettings gsmSettings = GsmMeasurementSettings.instance();
        gsmSettings.getScanMode().setValue(GsmMeasurementSettings.SCANTYPE_RANGE);
        gsmSettings.getStartFreq().setValue(935000000L);
        gsmSettings.getStopFreq().setValue(936000000L);
        gsmSettings.getDecodeCf().setValue(935400000L);
        GsmMeasurement gsm = (GsmMeasurement) unpack(new GsmMeasurementGenerator(), GsmMeasurement.class);
        assertEquals(gsmSettings.getNumAverages().intValue(), gsm.getNumAverages());
        assertEquals(6, gsm.getTraceLength());
        assertEquals(936000000L, gsm.getFrequencyForChannel(5));
        assertEquals(935400, gsm.getDecodeCentFreq());
        assertTrue(gsm.getTrace()[5] < gsmSettings.getRefLevel().intValue());
        assertTrue(gsm.getBsicArr()[39] >= 0 && gsm.getBsicArr()[39] < 64);
        ChannelScannerMeasurementSettings.instance().getScanMode().setValue(ChannelScannerMeasurement.SCANTYPE_RANGE);
        ChannelScannerMeasurement scan = (ChannelScannerMeasurement)
            unpack(new ChannelScannerMeasurementGenerator(), ChannelScannerMeasurement.class);
        assertEquals(ChannelScannerMeasurementSettings.instance().getNumChans().intValue(), scan.getNumChannels());
        assertEquals(ChannelScannerMeasurementSettings.instance().getNumAverages().intValue(),
            scan.getIntegerReadingValue(ChannelScannerMeasurement.NUM_AVERAGES));
    }

    /**
     * The stub instrument's distance to fault: 256 points c * v / (2 * span) apart, in
     * hundredths of a metre; velocity in hundredths of a percent.
     */
    @Test
    public void dtfDistanceFollowsSpanAndVelocity()
    {
        assertEquals(18020, DistanceToFaultMeasurementGenerator.distanceForSpan(140000000L, 6600));
        assertEquals(27303, DistanceToFaultMeasurementGenerator.distanceForSpan(140000000L, 10000));
        assertEquals(382235384L, DistanceToFaultMeasurementGenerator.spanForDistance(10000, 10000));
        assertEquals(764470768L, DistanceToFaultMeasurementGenerator.spanForDistance(5000, 10000));
    }

    @Test
    public void umtsGenerators() throws Exception
    {
        UMTSMeasurement umts = (UMTSMeasurement) unpack(new UMTSMeasurementGenerator(), UMTSMeasurement.class);
        assertEquals(-40000, umts.getIntegerReadingValue(UMTSMeasurement.CHANNEL_POWER));
        assertEquals(8, umts.getNumBars());
        assertEquals(4, umts.getBarWidth(4));
        assertEquals(10, umts.getChannelNumberForBar(5));
        assertEquals(-40000 - 13000, umts.getAbsBarPower(1));
        assertEquals(3, umts.getIntegerReadingValue(UMTSMeasurement.ACTUATOR_ID_BASE + 10));
        assertTrue(umts.getBooleanReadingValue(UMTSMeasurement.PICH_ENABLED));
        assertEquals(1, umts.getIntegerReadingValue(UMTSMeasurement.AVERAGE_COUNT));

        // the over-air generator reports the over-air settings
        UMTSOverAirMeasurementSettings.instance().getScramblingCode().setValue(64);
        UMTSOverAirMeasurement oa = (UMTSOverAirMeasurement)
            unpack(new UMTSOverAirMeasurementGenerator(), UMTSOverAirMeasurement.class);
        assertEquals(8880, oa.getPeakPercentAmplifierCapacity());
        assertEquals(7966, oa.getTopNPilotsValues()[5]);
        assertEquals(UMTSOverAirMeasurementSettings.instance().getResetMetrics().intValue() != 0, oa.isResetMetrics());
        assertEquals(UMTSOverAirMeasurementSettings.instance().getPCCPCHPower().intValue(), oa.getPCCPCHPowerActuator());
        assertEquals(64, oa.getLongReadingValue(UMTSOverAirMeasurement.MANUAL_SCRAMBLING_CODE));
        assertEquals(256, oa.getIntegerReadingValue(UMTSOverAirMeasurement.SCCPCH_SF));
        assertEquals(1, oa.getIntegerReadingValue(UMTSOverAirMeasurement.AVERAGE_COUNT));
    }

    @Test
    public void cdmaGenerators() throws Exception
    {
        // the generators report the frequency of their settings
        CdmaMeasurementSettings.instance().getCenterFreq().setValue(1960000000L);
        CdmaOverAirMeasurementSettings.instance().getCenterFreq().setValue(1930000000L);
        CdmaMeasurement cdma = (CdmaMeasurement) unpack(new CdmaMeasurementGenerator(), CdmaMeasurement.class);
        assertEquals(32, cdma.getNumBars());
        assertEquals(-45000 - 7000, cdma.getAbsBarPower(0));
        assertEquals(2, cdma.getIndexForXValue(9));
        assertEquals(1960000000L, cdma.getLongReadingValue(CdmaMeasurement.CENTER_FREQ));
        assertEquals(1, cdma.getIntegerReadingValue(CdmaMeasurement.AVERAGE_COUNT));

        CdmaOverAirMeasurement oa = (CdmaOverAirMeasurement)
            unpack(new CdmaOverAirMeasurementGenerator(), CdmaOverAirMeasurement.class);
        assertEquals(90, oa.getTopPnOffsets()[1]);
        assertEquals(-10000, oa.getMultipathPowerThreshold());
        assertEquals(1930000000L, oa.getLongReadingValue(CdmaOverAirMeasurement.CENTER_FREQ));
        assertEquals(-13300, oa.getIntegerReadingValue(CdmaOverAirMeasurement.PAGE_CHANNEL_POWER));
        assertEquals(4, oa.getChannelWidths()[31]);
        assertTrue(oa.isValidForMetricDisplay());
    }

    @Test
    public void sweptGeneratorsFollowTheirSettings() throws Exception
    {
        SpectrumMeasurement spectrum = (SpectrumMeasurement)
            unpack(new SpectrumMeasurementGenerator(), SpectrumMeasurement.class);
        assertEquals(SpectrumMeasurementSettings.instance().getStartFreq().longValue(), spectrum.getTraceStartValue());
        assertEquals(SpectrumMeasurementSettings.instance().getStopFreq().longValue(), spectrum.getTraceStopValue());
        assertEquals(101000, spectrum.getIaResults()[1].getChanNum());
        assertEquals("", spectrum.getIaResults()[1].getSuffix());

        ReturnLossMeasurement rl = (ReturnLossMeasurement)
            unpack(new ReturnLossMeasurementGenerator(), ReturnLossMeasurement.class);
        assertEquals(ReturnLossMeasurementSettings.instance().getStopFrequency().longValue() / 1000 * 1000,
                     rl.getTraceStopValue());
        // the minimum point is the best match: most loss, least SWR
        assertTrue(rl.getIntegerReadingValue(ReturnLossMeasurement.MINIMUM_PT_LOSS)
                   > rl.getIntegerReadingValue(ReturnLossMeasurement.MAX_PT_LOSS));
        assertTrue(rl.getIntegerReadingValue(ReturnLossMeasurement.MINIMUM_PT_SWR)
                   < rl.getIntegerReadingValue(ReturnLossMeasurement.MAX_PT_SWR));
        assertTrue(rl.isValidCalibration());

        OnePortInsertionLossMeasurement onePort = (OnePortInsertionLossMeasurement)
            unpack(new OnePortInsertionLossMeasurementGenerator(), OnePortInsertionLossMeasurement.class);
        assertEquals(OnePortLossMeasurementSettings.instance().getStartFrequency().longValue() / 1000 * 1000,
                     onePort.getTraceStartValue());
        assertEquals(1, onePort.getIntegerReadingValue(OnePortInsertionLossMeasurement.AVERAGE_COUNT));

        ACPMeasurement acp = (ACPMeasurement) unpack(new ACPMeasurementGenerator(), ACPMeasurement.class);
        assertEquals(ACPMeasurementSettings.instance().getAdjChanCount().intValue(), acp.getAdjChanCount());
        assertEquals(ACPMeasurementSettings.instance().getCenterFreq().longValue(), acp.getCenterFrequency());
        assertEquals(acp.getCenterChanPower(), acp.getTrace()[ACPMeasurement.MAX_ADJ_CHANNELS]);
    }

    @Test
    public void stateGenerators() throws Exception
    {
        TimeFreqRefMeasurement ref = (TimeFreqRefMeasurement)
            unpack(new TimeFreqRefMeasurementGenerator(), TimeFreqRefMeasurement.class);
        assertEquals(TimeFreqRefMeasurementSettings.instance().getTimeFreqRef().intValue(), ref.getFrequencyReference());
        assertFalse(ref.isExternalFrequencyLocked());

        PowerSupplyMeasurement supply = (PowerSupplyMeasurement)
            unpack(new PowerSupplyMeasurementGenerator(), PowerSupplyMeasurement.class);
        assertTrue(supply.isExternalPower());
        assertEquals(240, supply.getTimeRemaining());

        PowerMeterMeasurement meter = (PowerMeterMeasurement)
            unpack(new PowerMeterMeasurementGenerator(), PowerMeterMeasurement.class);
        assertEquals(1000000000L, meter.getFrequency());
        assertEquals(1, meter.getAverageCount());

        SigGenMeasurement sigGen = (SigGenMeasurement) unpack(new SigGenMeasurementGenerator(), SigGenMeasurement.class);
        assertEquals(SigGenMeasurementSettings.instance().getLevel().intValue(), sigGen.getLevel());
        assertEquals(SigGenMeasurementSettings.instance().getCenterFrequency().longValue() / 1000 * 1000,
                     sigGen.getFrequency());
        assertFalse(sigGen.isUnleveled());

        T1MeasurementGenerator t1Generator = new T1MeasurementGenerator();
        unpack(t1Generator, T1Measurement.class);
        T1Measurement t1 = (T1Measurement) unpack(t1Generator, T1Measurement.class);
        assertEquals(1, t1.getElapsedTime());
        assertEquals(1544000, t1.getFrequency());
        T1Measurement e1 = (T1Measurement) unpack(new E1MeasurementGenerator(), E1Measurement.class);
        assertEquals(2048000, e1.getFrequency());
    }
}
