package britevan.measurement;

import britevan.util.Text;

/**
 * The center frequency of a measurement, held in Hz and sent in kilohertz.
 */
public class CenterFrequencyActuator extends FrequencyActuator
{
    private CenterFrequencyActuator(String topic, String key)
    {
        super(topic, key, Text.Center_Freq);
    }

    public static FrequencyActuator createCenterFrequencyActuator(String topic, String key)
    {
        CenterFrequencyActuator a = new CenterFrequencyActuator(topic, key);
        // The conversion is built from the finished actuator, so it is set here after
        // construction. The constructor is private, so this is the only way to create one.
        a.setWebPlugConversion(WebplugConversions.createKilohertz(a, topic, key));
        return a;
    }
}
