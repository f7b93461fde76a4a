package britevan.measurement;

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
import britevan.util.LogManager;
import britevan.util.Logger;

import java.io.IOException;
import java.util.Vector;

/**
 * The measurement factory of stub mode: commands go over TCP to the CommandChannelEmulator, and
 * measurements come from the generators instead of the instrument. Like a sweep, every
 * SWEEP_MILLIS the reader produces one measurement of each class some listener waits for.
 */
public class StubMeasurementFactory extends DefaultMeasurementFactory
{
    private static final Logger logger = LogManager.getLogger(StubMeasurementFactory.class);

    /**
     * Pause after each pass, not the pass period: generating takes time too, so passes come
     * slightly further apart than 250 ms.
     */
    static final long SWEEP_MILLIS = 250;

    private final CommandChannelEmulator emulator;
    private CommandProcessor commandProcessor;
    private final GeneratorReader reader = new GeneratorReader();

    public StubMeasurementFactory(CommandChannelEmulator emulator)
    {
        this.emulator = emulator;

        // The DTF and two-port generators get the emulator so they can watch the calibration mode
        // themselves; the other generators are switched only through the onSet listeners below.
        DistanceToFaultMeasurementGenerator dtf = new DistanceToFaultMeasurementGenerator();
        dtf.setCommandChannelEmulator(emulator);
        InsertionLossMeasurementGenerator insertionLoss = new InsertionLossMeasurementGenerator();
        insertionLoss.setCommandChannelEmulator(emulator);
        ReturnLossMeasurementGenerator returnLoss = new ReturnLossMeasurementGenerator();
        OnePortInsertionLossMeasurementGenerator onePort = new OnePortInsertionLossMeasurementGenerator();
        final CdmaOverAirMeasurementGenerator cdmaOverAir = new CdmaOverAirMeasurementGenerator();
        final UMTSOverAirMeasurementGenerator umtsOverAir = new UMTSOverAirMeasurementGenerator();

        // The last calibration step (open/short/load, or through for two-port insertion loss)
        // makes the generator write calibrated results again; clearing the calibration (set mode
        // to the screen's uncalibrated mode) uncalibrated ones: the DTF and two-port generators
        // listen for that themselves.
        onSet("antDtf", "calStep", 3, new CalibrationSwitch(dtf, true));
        onSet("antInsLoss", "calStep", 1, new CalibrationSwitch(insertionLoss, true));
        onSet("antRetLoss", "calStep", 3, new CalibrationSwitch(returnLoss, true));
        onSet("antRetLoss", "mode", 0, new CalibrationSwitch(returnLoss, false));
        onSet("antSpInsLoss", "calStep", 3, new CalibrationSwitch(onePort, true));
        onSet("antSpInsLoss", "mode", 0, new CalibrationSwitch(onePort, false));

        // Reset Metrics of CDMA or W-CDMA over air starts the peaks and averages of that screen again.
        CommandChannelEmulator.EmulatorCommandListener resetMetrics = new CommandChannelEmulator.EmulatorCommandListener()
        {
            // Any topic other than cdmaOa resets the W-CDMA screen, so this listener must stay
            // registered only on the two resetMetrics topics below.
            public Command processCommand(Command command)
            {
                if ("cdmaOa".equals(command.getProperty("topic")))
                    cdmaOverAir.resetMetrics();
                else
                    umtsOverAir.resetMetrics();
                return null;
            }
        };
        onSet("cdmaOa", "resetMetrics", 1, resetMetrics);
        onSet(UMTSOverAirMeasurementSettings.TOPIC_UMTS_OA, "resetMetrics", 1, resetMetrics);

        // Classes and generators are paired by index, and each pass generates them in this order;
        // every add happens here, before the reader can be started.
        reader.add(TwoPortInsertionLossMeasurement.class, insertionLoss);
        reader.add(DistanceToFaultMeasurement.class, dtf);
        reader.add(OnePortInsertionLossMeasurement.class, onePort);
        reader.add(ReturnLossMeasurement.class, returnLoss);
        reader.add(SpectrumMeasurement.class, new SpectrumMeasurementGenerator());
        reader.add(ChannelScannerMeasurement.class, new ChannelScannerMeasurementGenerator());
        reader.add(ACPMeasurement.class, new ACPMeasurementGenerator());
        reader.add(PowerMeterMeasurement.class, new PowerMeterMeasurementGenerator());
        reader.add(SigGenMeasurement.class, new SigGenMeasurementGenerator());
        reader.add(T1Measurement.class, new T1MeasurementGenerator());
        reader.add(E1Measurement.class, new E1MeasurementGenerator());
        reader.add(UMTSMeasurement.class, new UMTSMeasurementGenerator());
        reader.add(UMTSOverAirMeasurement.class, umtsOverAir);
        reader.add(CdmaMeasurement.class, new CdmaMeasurementGenerator());
        reader.add(CdmaOverAirMeasurement.class, cdmaOverAir);
        reader.add(GsmMeasurement.class, new GsmMeasurementGenerator());
        reader.add(TimeFreqRefMeasurement.class, new TimeFreqRefMeasurementGenerator());
        reader.add(PowerSupplyMeasurement.class, new PowerSupplyMeasurementGenerator());
    }

    /** Lets the listener react to a set of the topic giving the property this value. */
    private void onSet(String topic, String property, int value,
                       CommandChannelEmulator.EmulatorCommandListener listener)
    {
        // The pattern carries only the one property and value this listener waits for.
        Command pattern = Command.makeSetCommand(topic);
        pattern.addProperty(property, value);
        emulator.addListener(pattern, listener);
    }

    /**
     * Switches a generator to calibrated or uncalibrated results when its command comes.
     */
    private static class CalibrationSwitch implements CommandChannelEmulator.EmulatorCommandListener
    {
        private final MeasurementGenerator generator;
        private final boolean calibrated;

        CalibrationSwitch(MeasurementGenerator generator, boolean calibrated)
        {
            this.generator = generator;
            this.calibrated = calibrated;
        }

        public Command processCommand(Command command)
        {
            // The direction is fixed when the switch is built, so a generator needs one switch for
            // each direction it can go.
            if (calibrated)
                generator.setCalibrated();
            else
                generator.setUncalibrated();
            return null;
        }
    }

    /** A command processor connected to the emulator's port. */
    public synchronized CommandProcessor getCommandProcessor()
    {
        // Built on the first call, then shared; the port is read only then, so the emulator must
        // already be listening.
        if (commandProcessor == null)
        {
            commandProcessor = new DefaultCommandProcessor("localhost", emulator.getPort());
        }
        return commandProcessor;
    }

    public MeasurementReader getMeasurementReader()
    {
        return reader;
    }

    /**
     * Hands out generated measurements: each sweep, one of every class that has listeners.
     */
    private static class GeneratorReader extends MeasurementReader
    {
        /**
         * Parallel lists: classes.elementAt(i) is the measurement class that
         * generators.elementAt(i) produces.
         */
        private final Vector classes = new Vector();
        private final Vector generators = new Vector();
        private Thread thread;

        void add(Class measurementClass, MeasurementGenerator generator)
        {
            classes.addElement(measurementClass);
            generators.addElement(generator);
        }

        public synchronized void start()
        {
            // A second start() does nothing; the thread field is never cleared, so once the sweep
            // ends it is not started again.
            if (thread != null)
            {
                return;
            }
            thread = new Thread("StubMeasurementReader")
            {
                public void run()
                {
                    sweep();
                }
            };
            // Daemon, so the endless sweep does not keep the JVM running.
            thread.setDaemon(true);
            thread.start();
        }

        private void sweep()
        {
            while (true)
            {
                for (int i = 0; i < classes.size(); i++)
                {
                    // Checked on every pass, so a class with no listeners costs nothing and a
                    // newly added listener gets results from the next pass.
                    if (hasListeners((Class) classes.elementAt(i)))
                    {
                        generate((MeasurementGenerator) generators.elementAt(i));
                    }
                }
                try
                {
                    Thread.sleep(SWEEP_MILLIS);
                }
                catch (InterruptedException e)
                {
                    // An interrupt ends the sweep for good.
                    return;
                }
            }
        }

        /** A generator that fails is logged; the sweep goes on with the others. */
        private void generate(MeasurementGenerator generator)
        {
            try
            {
                // as UDPMeasurementReader: a result of settings that have changed since is dropped
                Measurement m = generator.generate();
                // A dropped result goes back to its pool through recycle() instead of being
                // dispatched.
                if (m.actuatorsMatchCurrentSettings())
                    dispatch(m);
                else
                    m.recycle();
            }
            catch (IOException e)
            {
                // Only IOException and RuntimeException are caught here; an Error ends the sweep
                // thread.
                logger.error("Generator " + generator.getClass().getName() + " failed", e);
            }
            catch (RuntimeException e)
            {
                logger.error("Generator " + generator.getClass().getName() + " failed", e);
            }
        }
    }
}
