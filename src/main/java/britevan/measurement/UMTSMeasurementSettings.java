/*
 * Lazily creates one shared set of common UMTS settings bound to the topic "umtsAn", and refreshes
 * it as it is built. clearInstance drops it, so the next instance() call builds and refreshes a
 * new one.
 */
package britevan.measurement;

/**
 * <p/>
 * Singleton component of UMTS Settings
 */
public class UMTSMeasurementSettings extends CommonUMTSMeasurementSettings
{
    private static UMTSMeasurementSettings instance = null;

    public static final String TOPIC_UMTS = "umtsAn";

    protected UMTSMeasurementSettings()
    {
        super(TOPIC_UMTS);
        refresh();
    }

    /**
     * Returns singleton instance
     */
    public static UMTSMeasurementSettings instance()
    {
        if (instance == null)
        {
            instance = new UMTSMeasurementSettings();
        }
        return instance;
    }

    public static void clearInstance()
    {
        instance = null;
    }
}
