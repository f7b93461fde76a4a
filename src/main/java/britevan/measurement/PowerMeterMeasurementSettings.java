/*
 * Holds the one shared set of power meter settings: an offset actuator under the pwrMeter topic,
 * plus an on/off toggle and a stashed loss under display.pwrMeter. The generator adds this offset
 * to its simulated power.
 */
package britevan.measurement;

import britevan.util.Text;

/**
 * Singleton with the power meter settings: the power offset (the loss before the meter), tied to
 * an on/off toggle and a stashed loss.
 */
public class PowerMeterMeasurementSettings extends MeasurementSettings
{
    public static final String TOPIC_POWER_METER = "pwrMeter";
    static final String DISPLAY_TOPIC = "display." + TOPIC_POWER_METER;

    private static PowerMeterMeasurementSettings instance;

    private final LongActuator pwrOffset = LongActuator.createLoss(TOPIC_POWER_METER, "pwrOffset", Text.Power_Meter_Loss, 0);
    private final ListActuator lossToggle = new ListActuator(DISPLAY_TOPIC, "lossToggle", Text.Power_Meter_Loss, createOnOffValueSet());
    private final LongActuator stashedLoss = LongActuator.createLoss(DISPLAY_TOPIC, "pmLoss", Text.PM_Loss, 0);

    private PowerMeterMeasurementSettings()
    {
        super(TOPIC_POWER_METER);
        add(pwrOffset);
        add(lossToggle);
        add(stashedLoss);
        // All three actuators are added first, then makeStashedLossActuatorSet links the toggle,
        // offset and stashed loss, and refresh() runs last.
        makeStashedLossActuatorSet(lossToggle, pwrOffset, stashedLoss);
        refresh();
    }

    /**
     * Built on the first call; later calls return that same instance.
     */
    public static PowerMeterMeasurementSettings instance()
    {
        if (instance == null)
        {
            instance = new PowerMeterMeasurementSettings();
        }
        return instance;
    }

    public LongActuator getPwrOffset() { return pwrOffset; }
    public ListActuator getLossToggle() { return lossToggle; }
    public LongActuator getStashedLoss() { return stashedLoss; }
}
