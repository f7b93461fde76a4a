package britevan.measurement;

import britevan.gui.ChannelAdjustmentStrategy;

/**
 * Decides which values an actuator accepts and how it steps. This base accepts every value and
 * steps by the given amount, or by channels when a channel adjustment strategy is set.
 */
public class Validator
{
    private ChannelAdjustmentStrategy adjustmentStrategy;

    /** The accepted value nearest to the given one. */
    public long validValue(long value)
    {
        return value;
    }

    /**
     * Valid means validValue leaves the value unchanged, so a subclass only needs to override
     * validValue.
     */
    public boolean isValid(long value)
    {
        return validValue(value) == value;
    }

    /**
     * With a strategy set, step is ignored and the channel step is used. The result still goes
     * through validValue in both cases.
     */
    public long increment(long value, long step)
    {
        if (adjustmentStrategy != null)
            return validValue(adjustmentStrategy.increment(value));
        return validValue(value + step);
    }

    public long decrement(long value, long step)
    {
        if (adjustmentStrategy != null)
            return validValue(adjustmentStrategy.decrement(value));
        return validValue(value - step);
    }

    /** Null steps by the actuator increment again. */
    public void setAdjustmentStrategy(ChannelAdjustmentStrategy adjustmentStrategy)
    {
        this.adjustmentStrategy = adjustmentStrategy;
    }
}
