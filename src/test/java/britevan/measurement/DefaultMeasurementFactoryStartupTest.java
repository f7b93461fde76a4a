/*
 * Runs the factory's start-up calls against an emulator, whose port reaches the factory through
 * the britevan.commandPort system property set before the factory is constructed. The factory is
 * registered as the shared MeasurementFactory instance before the calls. The test then checks the
 * licensing, hardware, floor, revision, saved-state and identity answers. The @After method clears
 * the property so it cannot steer later tests.
 */
package britevan.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * DefaultMeasurementFactory's start-up sequence, as MainWindow runs it, completes against the
 * emulator, which licenses no option.
 */
public class DefaultMeasurementFactoryStartupTest
{
    private CommandChannelEmulator emulator;

    @After
    public void stop()
    {
        System.clearProperty("britevan.commandPort");
        emulator.stop();
    }

    @Test
    public void startupCompletesWithNoOptionLicensed() throws Exception
    {
        emulator = new CommandChannelEmulator(0);
        emulator.start();
        System.setProperty("britevan.commandPort", String.valueOf(emulator.getPort()));
        DefaultMeasurementFactory factory = new DefaultMeasurementFactory();
        MeasurementFactory.registerInstance(factory);

        factory.getCommandProcessor().connect();
        factory.setLicensesAndWorkingHardware();
        factory.retrieveRevisionInfo();
        factory.retrieveHardwareFeatures();
        factory.retrieveSystemId();

        // With nothing licensed, the licensed list is empty, and every entry of MEASUREMENT_TYPES
        // as well as the spectrogram option reports unavailable.
        assertEquals(0, factory.getLicensedList().length);
        for (int i = 0; i < MeasurementFactory.MEASUREMENT_TYPES.length; i++)
        {
            assertFalse(MeasurementFactory.MEASUREMENT_TYPES[i], factory.measurementAvailable(MeasurementFactory.MEASUREMENT_TYPES[i]));
        }
        assertFalse(factory.optionAvailable("spectrogram"));
        assertFalse(factory.isDcBiasOptionAvailable());
        assertFalse(factory.isDcBiasHardwareAvailable());
        assertTrue(factory.isHardwareFeatureAvailable("10MHz"));
        assertEquals(factory.getRlFloor() / 2, factory.getOnePortFloor());
        // Only the ordering of the two source limits is checked, not their values.
        assertTrue(factory.getFreqLimit("freqSrcLLimit") < factory.getFreqLimit("freqSrcULimit"));

        String[] components = factory.getRevisionComponentNames();
        assertEquals(1, components.length);
        assertEquals("1.0", factory.getComponentRevision(components[0]));

        // Against the emulator, the current state is FactoryDefaults, no state is deletable, and
        // Powerup is the single writable state.
        SavedStateList states = factory.getSavedStateList();
        assertEquals("FactoryDefaults", states.getCurrent());
        assertEquals(0, factory.getDeletableSavedStates().length);
        assertEquals(1, factory.getWritableSavedStates().length);
        assertEquals("Powerup", factory.getWritableSavedStates()[0].getName());

        // The serial may still be null when retrieveSystemId returns, so the loop polls every 20
        // ms for up to 5 s before model and serial are checked.
        long end = System.currentTimeMillis() + 5000;
        while (factory.getSerial() == null && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        assertEquals("Emulator", factory.getModel());
        assertEquals("0", factory.getSerial());
    }
}
