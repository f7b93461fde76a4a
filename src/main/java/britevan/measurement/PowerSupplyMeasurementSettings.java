/*
 * Holds the one shared set of power supply settings: a single on/off list actuator, dcOut, added
 * under the pwrSupply topic and refreshed once when instance() first builds the object.
 */
package britevan.measurement;

/**
 * Singleton with the power supply settings: the DC output on the RF connector.
 */
public class PowerSupplyMeasurementSettings extends MeasurementSettings
{
    public static final String TOPIC_POWER_SUPPLY = "pwrSupply";

    private static PowerSupplyMeasurementSettings instance;

    private final ListActuator dcOut = new ListActuator(TOPIC_POWER_SUPPLY, "dcOut", "DC Out",
            createOnOffValueSet());

    private PowerSupplyMeasurementSettings()
    {
        super(TOPIC_POWER_SUPPLY);
        add(dcOut);
        refresh();
    }

    public static PowerSupplyMeasurementSettings instance()
    {
        if (instance == null)
        {
            instance = new PowerSupplyMeasurementSettings();
        }
        return instance;
    }

    public ListActuator getDcOut() { return dcOut; }
}
