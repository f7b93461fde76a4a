package britevan.util;

/**
 * A key and its value, both strings, such as a property of a command.
 */
public class KeyValuePair
{
    private final String key;
    private final String value;

    public KeyValuePair(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }

    public String toString()
    {
        // A null key or value prints as "null".
        return key + "=" + value;
    }
}
