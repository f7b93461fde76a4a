/*
 * Holds the one shared set of return loss settings under the antRetLoss topic; its generator
 * sweeps between their start and stop frequency.
 */
package britevan.measurement;

/**
 * Singleton with the return loss settings.
 */
public class ReturnLossMeasurementSettings extends CommonLossMeasurementSettings
{
    public static final String TOPIC = "antRetLoss";

    private static ReturnLossMeasurementSettings instance;

    private ReturnLossMeasurementSettings()
    {
        super(TOPIC);
    }

    /**
     * Built on the first call; later calls return that same instance.
     */
    public static ReturnLossMeasurementSettings instance()
    {
        if (instance == null)
        {
            instance = new ReturnLossMeasurementSettings();
        }
        return instance;
    }
}
