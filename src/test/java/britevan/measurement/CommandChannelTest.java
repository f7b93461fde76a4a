package britevan.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Commands and replies crossing the real TCP channel between DefaultCommandProcessor and the
 * CommandChannelEmulator.
 */
public class CommandChannelTest
{
    private CommandChannelEmulator emulator;
    private DefaultCommandProcessor processor;

    @Before
    public void connect()
    {
        emulator = new CommandChannelEmulator(0);
        emulator.start();
        processor = new DefaultCommandProcessor("localhost", emulator.getPort());
        processor.connect();
    }

    @After
    public void close()
    {
        processor.disconnect();
        emulator.stop();
    }

    @Test
    public void getAnswersTheValuesLastSet() throws Exception
    {
        Command set = Command.makeSetCommand("spectrum");
        set.addProperty("centerFreq", 1960000000L);
        set.addProperty("label", "a b\tc=d\\e");
        processor.call(set, "set");
        Command other = Command.makeSetCommand("spectrum");
        other.addProperty("centerFreq", 881500000L);
        processor.call(other, "set");

        Command reply = processor.call(Command.makeGetCommand("spectrum"), "set");

        assertEquals("spectrum", reply.getProperty("topic"));
        assertEquals("881500000", reply.getProperty("centerFreq"));
        assertEquals("a b\tc=d\\e", reply.getProperty("label"));
    }

    @Test
    public void getGivesItsValuesWhereNoneOrAnEmptyOneIsHeld() throws Exception
    {
        Command set = Command.makeSetCommand("chScan");
        set.addProperty("chFreqList", "");
        set.addProperty("rangeCount", 3);
        processor.call(set, "set");
        Command get = Command.makeGetCommand("chScan");
        get.addProperty("chFreqList", "835000 836000");
        get.addProperty("rangeCount", 9);

        Command reply = processor.call(get, "set");

        assertEquals("835000 836000", reply.getProperty("chFreqList"));
        assertEquals("3", reply.getProperty("rangeCount"));
    }

    @Test
    public void recallRestoresTheSavedSettings() throws Exception
    {
        Command set = Command.makeSetCommand("chScan");
        set.addProperty("numChans", 12);
        processor.call(set, "set");
        Command save = new Command("save");
        save.addProperty("config", "site1");
        processor.send(save);
        set.addProperty("numChans", 20);
        processor.call(set, "set");

        Command recall = new Command("recall");
        recall.addProperty("config", "site1");
        processor.send(recall);
        assertEquals("12", processor.call(Command.makeGetCommand("chScan"), "set").getProperty("numChans"));
        Command states = processor.call(new Command("getStateList"), "setStateList");
        assertEquals("site1", states.getProperty("config"));
        assertEquals("site1", states.getProperty("current"));

        // the preset: back to the power-up state, the first value set
        set.addProperty("numChans", 20);
        processor.call(set, "set");
        processor.send(new Command("recall"));
        assertEquals("12", processor.call(Command.makeGetCommand("chScan"), "set").getProperty("numChans"));
    }

    @Test
    public void callTimesOutWhenNoReplyComes() throws Exception
    {
        long start = System.currentTimeMillis();
        try
        {
            processor.call(new Command("local"), "setLocal", 300L);
            fail("no reply expected");
        }
        catch (CommandTimeoutException e)
        {
            long waited = System.currentTimeMillis() - start;
            assertTrue("waited " + waited, waited >= 300 && waited < 3000);
        }
        // the channel still works after a timeout
        assertEquals("setLicenses", processor.call(new Command("getLicenses"), "setLicenses").getName());
    }

    @Test
    public void everyOptionKeyIsRefused() throws Exception
    {
        Command install = new Command("installOption");
        install.addProperty("option", "spectrogram");
        install.addProperty("key", "0123-4567");
        assertEquals("refused", processor.call(install, "installOptionResult").getProperty("result"));
        assertEquals(0, processor.call(new Command("getLicenses"), "setLicenses").getPropertiesArray("meas").length);
    }

    @Test
    public void matchingSetReachesTheGeneratorListener() throws Exception
    {
        DistanceToFaultMeasurementGenerator generator = new DistanceToFaultMeasurementGenerator();
        generator.setCommandChannelEmulator(emulator);
        assertTrue(((DistanceToFaultMeasurement) generator.generate()).isCalibrated());

        Command other = Command.makeSetCommand("antDtf");
        other.addProperty("mode", 5);
        processor.call(other, "set");
        assertTrue(((DistanceToFaultMeasurement) generator.generate()).isCalibrated());

        Command uncal = Command.makeSetCommand("antDtf");
        uncal.addProperty("mode", 0);
        processor.call(uncal, "set");
        assertFalse(((DistanceToFaultMeasurement) generator.generate()).isCalibrated());
    }
}
