/*
 * Keeps one settings object for the CDMA over-the-air topic, built and refreshed on the first
 * instance() call; unlike the analyzer settings, this class offers no way to drop it.
 */
package britevan.measurement;

/**
 * Singleton with the CDMA over-the-air settings.
 */
public class CdmaOverAirMeasurementSettings extends CommonCdmaMeasurementSettings
{
    public static final String TOPIC_CDMA_OA = "cdmaOa";

    private static CdmaOverAirMeasurementSettings instance;

    private CdmaOverAirMeasurementSettings()
    {
        super(TOPIC_CDMA_OA);
        refresh();
    }

    public static CdmaOverAirMeasurementSettings instance()
    {
        if (instance == null)
        {
            instance = new CdmaOverAirMeasurementSettings();
        }
        return instance;
    }
}
