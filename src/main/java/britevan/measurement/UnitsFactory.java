package britevan.measurement;

import britevan.gui.valueobject.Conversion;

/**
 * The units an actuator can be shown and entered in, and the one in use.
 */
public abstract class UnitsFactory
{
    /**
     * Every units choice the actuator's value can be entered and shown in.
     */
    public abstract Conversion[] getUnits();

    /** The value as shown in the units in use. */
    public abstract String toString(long value);

    public abstract Conversion getDefaultUnits();

    public abstract void setDefaultUnits(Conversion units);
}
