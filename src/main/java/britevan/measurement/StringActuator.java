package britevan.measurement;

/**
 * An actuator holding text, such as a list of frequencies.
 */
public class StringActuator extends Actuator
{
    private String value;

    private StringActuator(String topic, String key, String label, String defaultValue)
    {
        super(topic, key, label);
        this.value = defaultValue;
    }

    public static StringActuator makeStringActuator(String topic, String key, String label, String defaultValue)
    {
        return new StringActuator(topic, key, label, defaultValue);
    }

    public String stringValue()
    {
        return value;
    }

    /** Listeners are told only when the text changes. */
    public void setValue(String value)
    {
        // A null value throws NullPointerException.
        if (!value.equals(this.value))
        {
            this.value = value;
            fireValueChanged();
        }
    }

    public void setValue(long value)
    {
        setValue(String.valueOf(value));
    }

    /** The text as a number; 0 when it is not one. */
    public long longValue()
    {
        try
        {
            // Surrounding spaces are allowed: " 42 " gives 42.
            return Long.parseLong(value.trim());
        }
        catch (NumberFormatException e)
        {
            // Also 0 for text such as "abc" or a number beyond the long range.
            return 0;
        }
    }

    public void send()
    {
        sendSetCommand(getTopic(), getPropertyName(), value);
    }

    public void receive(String wireValue)
    {
        // Text from the instrument is kept as it is; listeners fire only when it differs.
        setValue(wireValue);
    }

    public String toString()
    {
        return value;
    }
}
