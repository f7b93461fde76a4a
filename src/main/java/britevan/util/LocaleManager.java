package britevan.util;

import java.util.Locale;

import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.ListActuator;

/**
 * The locale the text bundles are read in. The choice is made by the locale actuator; Text reads
 * its bundles once, so a new choice shows after the next start.
 */
public class LocaleManager
{
    private static final Locale[] LOCALES = { Locale.ENGLISH };
    /**
     * The first locale is in place from the start, so Text can read a locale before the actuator
     * exists.
     */
    private static Locale currentLocale = LOCALES[0];
    private static ListActuator localeActuator;

    public static Locale getCurrentLocale()
    {
        return currentLocale;
    }

    /**
     * The list of locales, built on first use so that Text, which reads the current locale while
     * it initialises, does not need this to exist.
     */
    public static synchronized ListActuator getLocaleActuator()
    {
        // Synchronization ensures two first callers cannot build two actuators, each with its own
        // listener.
        if (localeActuator == null)
        {
            Value[] values = new Value[LOCALES.length];
            for (int i = 0; i < LOCALES.length; i++)
                values[i] = Value.createValue(LOCALES[i].getDisplayName(LOCALES[i]), i);
            localeActuator = new ListActuator("noTopic", "notToBeSent", Text.Language, values);
            localeActuator.addValueListener(new ValueListener() {
                public void valueChanged(ValueInterface value)
                {
                    // The list value is read back as an index, so it must lie within LOCALES.
                    currentLocale = LOCALES[value.intValue()];
                }
            });
        }
        return localeActuator;
    }
}
