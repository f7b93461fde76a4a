package britevan.measurement;

/**
 * The conversions between an actuator's value and the value sent on the wire for its topic and
 * property: frequencies held in Hz go out in hectohertz or kilohertz.
 */
public class WebplugConversions
{
    /**
     * Example: 1,234,500 Hz is sent as 12345.
     */
    public static LongConversion createHectohertz(FrequencyActuator actuator, String topic, String key)
    {
        return new LongConversion(actuator, topic, key, 100);
    }

    public static LongConversion createKilohertz(FrequencyActuator actuator, String topic, String key)
    {
        return new LongConversion(actuator, topic, key, 1000);
    }

    /** Kilohertz on the wire, like createKilohertz; used by the frequencies of the loss settings. */
    public static LongConversion createGlobalKilohertz(FrequencyActuator actuator, String topic, String key)
    {
        return new LongConversion(actuator, topic, key, 1000);
    }

    /** For actuators kept only on the screen: nothing is sent and nothing is taken in. */
    public static LongConversion createNull()
    {
        // The base send and receive would use the null topic and actuator, so both are overridden
        // to do nothing.
        return new LongConversion(null, null, null, 1)
        {
            public void send(long value)
            {
            }

            public void receive(String wireValue)
            {
            }
        };
    }

    /**
     * Sends value / factor for the topic and property, and sets the actuator to the received
     * value times the factor.
     */
    public static class LongConversion
    {
        private final LongActuator actuator;
        private final String topic;
        private final String key;
        private final long factor;

        /**
         * The factor is taken as an int but kept as a long, so value / factor is long arithmetic.
         */
        public LongConversion(LongActuator actuator, String topic, String key, int factor)
        {
            this.actuator = actuator;
            this.topic = topic;
            this.key = key;
            this.factor = factor;
        }

        /** The wire value of an actuator value; the division truncates. */
        protected long sendValue(long value)
        {
            // Example with factor 1000: 1,234,567 Hz goes out as 1234 and comes back as 1,234,000,
            // so the part below a kilohertz is lost.
            return value / factor;
        }

        /** The actuator value of a wire value. */
        protected long receiveValue(long value)
        {
            return value * factor;
        }

        public void send(long value)
        {
            Actuator.sendSetCommand(topic, key, String.valueOf(sendValue(value)));
        }

        public void receive(String wireValue)
        {
            // Whitespace is trimmed. A non-number throws NumberFormatException and leaves the
            // actuator unchanged.
            actuator.setValue(receiveValue(Long.parseLong(wireValue.trim())));
        }
    }
}
