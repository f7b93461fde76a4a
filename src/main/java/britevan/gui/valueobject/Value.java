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
        return (int)value;
    }

    public boolean booleanValue()
    {
        return value != 0;
    }

    /** Listeners are told only when the value really changes. */
    public void setValue(long value)
    {
        if (this.value != value)
        {
            this.value = value;
            changeSupport.fireValueChanged(this);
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

    public String toString()
    {
        return label;
    }
}
