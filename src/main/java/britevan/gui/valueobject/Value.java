package britevan.gui.valueobject;

import britevan.measurement.ValueChangeSupport;

/**
 * A plain labelled value, such as one entry of a list actuator or a fixed step.
 */
public class Value implements ValueInterface
{
    private String label;
    private String longLabel;
    private long value;
    /** How many sets of this value are telling its listeners now. */
    private int firing;
    private final ValueChangeSupport changeSupport = new ValueChangeSupport(this);

    public Value(String label, long value)
    {
        this.label = label;
        this.value = value;
    }

    public static Value createValue(String label, int value)
    {
        return new Value(label, value);
    }

    public String getLabel()
    {
        return label;
    }

    public String getLongLabel()
    {
        return longLabel == null ? label : longLabel;
    }

    public void setLongLabel(String longLabel)
    {
        this.longLabel = longLabel;
    }

    public long longValue()
    {
        return value;
    }

    public int intValue()
    {
        // Values outside the int range wrap, since only the low 32 bits are kept.
        return (int)value;
    }

    public boolean booleanValue()
    {
        return value != 0;
    }

    /**
     * Listeners are told of every set, so re-setting the same value has them run once more; only
     * a set of the same value by one of this value's own listeners tells nobody, so values linked
     * to each other do not call each other without end.
     */
    public void setValue(long value)
    {
        // firing counts nested sets, so a listener that sets a different value still fires again
        // inside the outer notification.
        if (this.value == value && firing > 0)
            return;
        this.value = value;
        firing++;
        try
        {
            changeSupport.fireValueChanged(this);
        }
        finally
        {
            // In finally so a listener that throws does not leave firing raised, which would drop
            // later sets of an equal value.
            firing--;
        }
    }

    public void addValueListener(ValueListener valueListener)
    {
        changeSupport.addValueListener(valueListener);
    }

    public void removeValueListener(ValueListener valueListener)
    {
        changeSupport.removeValueListener(valueListener);
    }

    /**
     * Lists show a Value by its short label.
     */
    public String toString()
    {
        return label;
    }
}
