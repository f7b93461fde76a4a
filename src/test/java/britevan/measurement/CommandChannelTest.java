/*
 * Before each test, starts a command channel emulator on a free port (port 0) and connects a
 * DefaultCommandProcessor to the port it reports. After each test it disconnects the processor
 * first and then stops the emulator, so every test gets a fresh connection.
 */
package britevan.measurement;

import static org.junit.Assert.assertEquals;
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
    public void callTimesOutWhenNoReplyComes() throws Exception
    {
        long start = System.currentTimeMillis();
        try
        {
            // The test expects no setLocal reply to arrive, so the call must give up after its 300
            // ms timeout.
            processor.call(new Command("local"), "setLocal", 300L);
            fail("no reply expected");
        }
        catch (CommandTimeoutException e)
        {
            long waited = System.currentTimeMillis() - start;
            // The lower bound proves the call waited the full timeout. The upper bound of 3000 ms
            // tolerates scheduling delay but fails if the wait runs ten times longer than asked.
            assertTrue("waited " + waited, waited >= 300 && waited < 3000);
        }
        // the channel still works after a timeout
        assertEquals("setLicenses", processor.call(new Command("getLicenses"), "setLicenses").getName());
    }
}
