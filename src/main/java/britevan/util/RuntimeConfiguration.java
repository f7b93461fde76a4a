package britevan.util;

/**
 * The run settings, read from system properties: britevan.embedded (running on the instrument),
 * britevan.unitTestMode and britevan.stubMode (the emulated instrument). All default to false.
 */
public class RuntimeConfiguration
{
    public static boolean isEmbedded()
    {
        // Boolean.getBoolean is true only when the property's value is "true", ignoring case; an
        // unset property or any other value gives false.
        return Boolean.getBoolean("britevan.embedded");
    }

    public static boolean isUnitTestMode()
    {
        return Boolean.getBoolean("britevan.unitTestMode");
    }

    public static boolean runningInStubMode()
    {
        return Boolean.getBoolean("britevan.stubMode");
    }
}
