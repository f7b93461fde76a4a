/*
 * Holds one process-wide measurement factory that the rest of the program reaches through the
 * static instance(). A concrete subclass must be registered with registerInstance() before the
 * first call to instance(), or that call throws IllegalStateException. Its abstract methods give
 * the command channel, the measurement reader, per-topic settings models and screens, and answers
 * about licences, hardware, revisions and saved states.
 */
package britevan.measurement;

import britevan.gui.Screen;
import britevan.gui.ScreenManager;

import java.io.DataInput;
import java.io.IOException;

/**
 * The program's access to the measurement server: the command channel, the measurement reader,
 * the settings models, and what the instrument reports about its licences and hardware. One
 * instance is registered at start-up and shared through instance().
 */
public abstract class MeasurementFactory
{
    /** The measurement types that have a screen, as the server names them. */
    public static final String[] MEASUREMENT_TYPES =
    {
        "spectrum", "chScan", "adjChan", "antRetLoss", "antSpInsLoss", "antInsLoss", "antDtf",
        "pwrMeter", "source", "cdmaAn", "cdmaOa", "umtsAn", "umtsOa", "gsmAn", "t1Analyzer",
        "e1Analyzer"
    };

    private static MeasurementFactory instance;

    public static MeasurementFactory instance()
    {
        if (instance == null)
        {
            throw new IllegalStateException("No MeasurementFactory registered");
        }
        return instance;
    }

    /**
     * A later registration replaces the earlier one, and passing null makes instance() throw
     * again; callers that already hold the old factory keep using it.
     */
    public static void registerInstance(MeasurementFactory factory)
    {
        instance = factory;
    }

    public abstract Measurement createMeasurement(String type, DataInput in) throws IOException;

    public abstract CommandProcessor getCommandProcessor();

    public abstract MeasurementReader getMeasurementReader();

    public abstract void setScreenManager(ScreenManager screenManager);

    public abstract ScreenManager getScreenManager();

    public abstract SettingsModel getSettingsModel(String topic);

    public abstract void setLicensesAndWorkingHardware();

    public abstract boolean isHardwareFeatureAvailable(String feature);

    public abstract void retrieveSystemId();

    public abstract boolean isDcBiasHardwareAvailable();

    public abstract boolean isDcBiasOptionAvailable();

    /**
     * MeasurementSettings treats these floors as hundredths of a dB and multiplies them by 10, so
     * a floor of 5400 limits a reference level to 54000 thousandths.
     */
    public abstract int getDtfFloor();

    public abstract int getRlFloor();

    public abstract int getOnePortFloor();

    /**
     * The request is a limit name such as freqCalLLimit or freqSrcULimit, the names
     * MeasurementSettings asks for.
     */
    public abstract long getFreqLimit(String request);

    public abstract void retrieveHardwareFeatures();

    public abstract void retrieveRevisionInfo();

    public abstract String[] getRevisionComponentNames();

    public abstract String getComponentRevision(String componentName);

    public abstract boolean measurementAvailable(String opt);

    public abstract boolean optionAvailable(String option);

    public abstract String[] getLicensedList();

    public abstract SavedState[] getWritableSavedStates();

    public abstract SavedState[] getDeletableSavedStates();

    public abstract SavedStateList getSavedStateList();

    public abstract Screen getScreenForMeasurementType(String msmnt);

    public abstract String getModel();

    public abstract String getHost();

    public abstract String getSerial();
}
