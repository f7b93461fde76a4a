package britevan.measurement;

import britevan.util.Logger;

import java.io.Serializable;

/**
 * One result of the measurement server. Its readings are unpacked from the packet in the order of
 * getReadings(), and index constants of the subclasses address them. Instances are pooled: a user
 * hands a measurement back with recycle() when it no longer needs it.
 */
public abstract class Measurement implements Serializable
{
    public abstract Reading[] getReadings();

    public abstract String getMeasurementTitle();

    /** Puts this instance back in its class's pool. */
    public abstract void recycle();

    public int getIntegerReadingValue(int index)
    {
        // An index outside getReadings() throws ArrayIndexOutOfBoundsException.
        return getReadings()[index].intValue();
    }

    public long getLongReadingValue(int index)
    {
        return getReadings()[index].longValue();
    }

    public double getDoubleReadingValue(int index)
    {
        return getReadings()[index].doubleValue();
    }

    public float getFloatReadingValue(int index)
    {
        // The double is narrowed, so precision beyond float is lost.
        return (float) getReadings()[index].doubleValue();
    }

    public boolean getBooleanReadingValue(int index)
    {
        return getReadings()[index].booleanValue();
    }

    /** index must name an IntegerArrayReading. */
    public int getIntegerArrayReadingValue(int index, int traceIndex)
    {
        // Any other reading type at index throws ClassCastException.
        return ((IntegerArrayReading) getReadings()[index]).getTrace()[traceIndex];
    }

    /**
     * False when the settings echoed in this result differ from the current settings, so the
     * result belongs to settings that have since changed.
     */
    protected boolean actuatorsMatchCurrentSettings()
    {
        // This base version always reports a match.
        return true;
    }

    /** Compares a setting with the value the result reports for it; a mismatch is logged. */
    protected boolean resultEqualsSetting(Logger logger, LongActuator setting, long resultValue)
    {
        return resultEqualsSetting(logger, setting.longValue(), resultValue);
    }

    protected boolean resultEqualsSetting(Logger logger, Actuator setting, long resultValue)
    {
        // The int value of the setting is widened and compared exactly.
        return resultEqualsSetting(logger, setting.intValue(), resultValue);
    }

    private boolean resultEqualsSetting(Logger logger, long settingValue, long resultValue)
    {
        if (settingValue == resultValue)
        {
            return true;
        }
        // The message is built only when debug output is on.
        if (logger.isDebugEnabled())
        {
            logger.debug(getClass().getName() + ": setting " + settingValue + " != result " + resultValue);
        }
        return false;
    }
}
