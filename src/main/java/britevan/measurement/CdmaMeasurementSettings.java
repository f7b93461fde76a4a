/*
 * Keeps one lazily built settings object for the CDMA analyzer topic; clearInstance drops it, so
 * the next instance() call builds a new one.
 */
package britevan.measurement;

/**
 * Singleton with the CDMA analyzer settings.
 */
public class CdmaMeasurementSettings extends CommonCdmaMeasurementSettings
{
    public static final String TOPIC_CDMA = "cdmaAn";

    private static CdmaMeasurementSettings instance;

    private CdmaMeasurementSettings()
    {
        super(TOPIC_CDMA);
        // Runs only on creation, not on each instance() call.
        refresh();
    }

    public static CdmaMeasurementSettings instance()
    {
        if (instance == null)
        {
            instance = new CdmaMeasurementSettings();
        }
        return instance;
    }

    public static void clearInstance()
    {
        instance = null;
    }
}
