package britevan.measurement;

import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;

/**
 * Keeps the step of frequency actuators at ten percent: of the actuator's own value, or of the
 * span between a start and a stop frequency. The step is at least 1 Hz.
 */
public class PercentValueListener implements ValueListener
{
    private final FrequencyActuator start;
    private final FrequencyActuator stop;

    private PercentValueListener(FrequencyActuator start, FrequencyActuator stop)
    {
        this.start = start;
        this.stop = stop;
        // Sets the steps at once, before any value changes. The argument is not used, so null is
        // fine.
        valueChanged(null);
    }

    /** Steps the frequency by ten percent of its present value. */
    public static PercentValueListener createTenPercentValueListener(FrequencyActuator frequency)
    {
        return new PercentValueListener(frequency, null);
    }

    /** Steps both frequencies by ten percent of the span between them. */
    public static PercentValueListener createTenPercentValueListener(FrequencyActuator start, FrequencyActuator stop)
    {
        return new PercentValueListener(start, stop);
    }

    public void valueChanged(ValueInterface vi)
    {
        if (stop == null)
        {
            start.setIncrement(tenPercent(start.longValue()));
        }
        else
        {
            // Taking the absolute span gives the same step when start is above stop.
            int step = tenPercent(Math.abs(stop.longValue() - start.longValue()));
            start.setIncrement(step);
            stop.setIncrement(step);
        }
    }

    /**
     * For example, 1,000,000,000 gives 100,000,000, and 5 gives 0, which is raised to 1.
     */
    private static int tenPercent(long value)
    {
        long step = value / 10;
        return step < 1 ? 1 : (int)step;
    }
}
