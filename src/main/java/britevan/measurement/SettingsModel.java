package britevan.measurement;

import britevan.util.KeyValuePair;

import java.util.Hashtable;

/**
 * The last known values of one topic's properties, as text: those set from the screens and those
 * the instrument reported. One per topic is cached by the measurement factory; the measurement
 * settings build on it.
 */
public class SettingsModel
{
    /** Frequency reference values of the timeFreqRef topic. */
    public static final int VALUE_INT_10M = 0;
    public static final int VALUE_EXT_REF = 1;
    public static final int VALUE_USE_TIME_REF = 2;

    private final String topic;
    /**
     * Property name to value as text, the same form whether set from a screen or received.
     */
    private final Hashtable values = new Hashtable();

    public SettingsModel(String topic)
    {
        this.topic = topic;
    }

    public String getTopic()
    {
        return topic;
    }

    /** The value of the property, or null when none is known. */
    public String getValue(String key)
    {
        return (String)values.get(key);
    }

    /** Keeps the value here; nothing is sent. */
    public void set(String key, String value)
    {
        values.put(key, value);
    }

    /**
     * Kept as decimal text: -30000 is stored as "-30000".
     */
    public void set(String key, int value)
    {
        set(key, String.valueOf(value));
    }

    /** Keeps the values of a set command of this topic reported by the instrument. */
    public void update(Command command)
    {
        // A command for another topic changes nothing, so a command can be offered to every model.
        if (!topic.equals(command.getProperty("topic")))
            return;
        KeyValuePair[] properties = command.getProperties();
        for (int i = 0; i < properties.length; i++)
        {
            // The topic key names the model, not a property, so it is not kept.
            if (!"topic".equals(properties[i].getKey()))
                values.put(properties[i].getKey(), properties[i].getValue());
        }
    }
}
