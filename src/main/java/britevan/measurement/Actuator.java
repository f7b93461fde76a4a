package britevan.measurement;

import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.RuntimeConfiguration;

/**
 * A named property of a topic (a measurement or "display." plus one) with a label, that the user
 * changes and that is sent to the instrument. setValue changes it locally and tells its
 * listeners; send also sends the set command for its topic and property.
 */
public abstract class Actuator implements ValueInterface, ListenableValue
{
    /**
     * Empty topic: the actuator stays on the screen only and sendSetCommand sends nothing.
     */
    private final String topic;
    private final String propertyName;
    private String label;
    private String longLabel;
    private final ValueChangeSupport changeSupport = new ValueChangeSupport(this);

    protected Actuator(String topic, String propertyName, String label)
    {
        this.topic = topic;
        this.propertyName = propertyName;
        this.label = label;
    }

    public String getTopic()
    {
        return topic;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLongLabel()
    {
        // Falls back to the short label until a long label is set.
        return longLabel == null ? label : longLabel;
    }

    public void setLongLabel(String longLabel)
    {
        this.longLabel = longLabel;
    }

    public int intValue()
    {
        // Java's narrowing keeps only the low 32 bits, so a value outside the int range comes back
        // changed.
        return (int)longValue();
    }

    public boolean booleanValue()
    {
        // Any non-zero value counts as true, the same rule BooleanReading applies to the wire int.
        return longValue() != 0;
    }

    public void addValueListener(ValueListener valueListener)
    {
        changeSupport.addValueListener(valueListener);
    }

    public void removeValueListener(ValueListener valueListener)
    {
        changeSupport.removeValueListener(valueListener);
    }

    public void fireValueChanged()
    {
        changeSupport.fireValueChanged(this);
    }

    /** Sends the present value to the instrument. */
    public abstract void send();

    /** Takes a value the instrument reports for this property, in its wire form. */
    public abstract void receive(String wireValue);

    /**
     * Sends a command to the instrument. Unit tests run without one, so nothing is sent then.
     */
    static void sendCommand(Command command)
    {
        // Returns before MeasurementFactory is reached, so tests need no command processor.
        if (RuntimeConfiguration.isUnitTestMode())
            return;
        MeasurementFactory.instance().getCommandProcessor().send(command);
    }

    /**
     * Sends the set command of one property of a topic. Actuators with an empty topic are kept
     * on the screen only, and nothing is sent for them.
     */
    static void sendSetCommand(String topic, String propertyName, String wireValue)
    {
        // The topic must not be null, or length() throws NullPointerException.
        if (topic.length() == 0)
            return;
        // The set command carries "topic" first, then this one property, e.g. "set", tab,
        // "topic=cdmaAn", tab, then key=value.
        Command command = Command.makeSetCommand(topic);
        command.addProperty(propertyName, wireValue);
        sendCommand(command);
    }
}
