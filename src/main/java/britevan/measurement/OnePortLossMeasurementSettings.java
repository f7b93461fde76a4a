/*
 * Holds the one shared set of one-port insertion loss settings under the antSpInsLoss topic; its
 * generator reads the start and stop frequency and averaging from it.
 */
package britevan.measurement;

/**
 * Singleton with the one-port insertion loss settings.
 */
public class OnePortLossMeasurementSettings extends CommonLossMeasurementSettings
{
    public static final String TOPIC = "antSpInsLoss";

    private static OnePortLossMeasurementSettings instance;

    private OnePortLossMeasurementSettings()
    {
        super(TOPIC);
    }

    /**
     * Built on the first call; later calls return that same instance.
     */
    public static OnePortLossMeasurementSettings instance()
    {
        if (instance == null)
        {
            instance = new OnePortLossMeasurementSettings();
        }
        return instance;
    }
}
