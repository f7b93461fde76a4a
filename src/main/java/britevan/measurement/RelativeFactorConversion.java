package britevan.measurement;

/**
 * A factor conversion whose arrow-key step is ten percent of the actuator's present value in
 * this unit, so long distances move in big steps and short ones in small steps.
 */
public class RelativeFactorConversion extends FactorConversion
{
    protected final LongActuator actuator;

    public RelativeFactorConversion(String label, String factor, LongActuator actuator)
    {
        super(label, factor);
        this.actuator = actuator;
    }

    /** The given percentage of the value, cut to a whole number and at least 1. */
    protected int calculateTruncatedPercentIncrement(int value, int percent)
    {
        // For example, 1000 at 10 percent gives 100, while 5 gives 0, which is raised to 1.
        int step = value * percent / 100;
        return step < 1 ? 1 : step;
    }

    /** Ten percent of the present value in this unit, as a stored step. */
    int getStep()
    {
        // The value is converted into this unit, stepped, and scaled back. For example, 5000 with
        // factor 1000 gives 5, a step of 1, and a stored step of 1000.
        int step = calculateTruncatedPercentIncrement((int)(actuator.intValue() / factor.doubleValue()), 10);
        return (int)(step * getFactor());
    }

    /**
     * Both arguments are ignored; the result is the step, recomputed from the actuator's present
     * value.
     */
    public long increment(int value, int increment)
    {
        return getStep();
    }
}
