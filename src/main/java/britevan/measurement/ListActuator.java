package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

/**
 * An actuator that takes one of a fixed list of values; the first is selected at the start.
 * Values are chosen by their number, not by their place in the list.
 */
public class ListActuator extends Actuator
{
    private static final Logger logger = LogManager.getLogger(ListActuator.class);

    private Value[] values;
    /**
     * Index into values, 0 at the start. An empty list makes getSelectedValue() throw.
     */
    private int selectedIndex;

    /**
     * Value numbers are what send() writes and receive() reads; the array is used as given, not
     * copied.
     */
    public ListActuator(String topic, String key, String label, Value[] values)
    {
        super(topic, key, label);
        this.values = values;
    }

    /** Averaging off, running average or max hold. */
    public static ListActuator createStandardAveraging(String topic)
    {
        return new ListActuator(topic, "avgMode", Text.Averaging, new Value[] {
                Value.createValue(Text.Off, 0),
                Value.createValue(Text.Running_Average, 1),
                Value.createValue(Text.Max_Hold, 2)});
    }

    public static ListActuator createAveragingOffOn(String topic)
    {
        return new ListActuator(topic, "avgMode", Text.Averaging, createOffOn());
    }

    public static ListActuator createPowerDetector(String topic)
    {
        return new ListActuator(topic, "pwrDetector", Text.Power_n_Detector, new Value[] {
                Value.createValue(Text.Avg, 0),
                Value.createValue("Peak", 1),
                Value.createValue("RMS", 2)});
    }

    /**
     * 0 takes the format from the channel standard, 1 from the format list, 2 uses the custom
     * settings.
     */
    public static ListActuator createFormatType(String topic)
    {
        return new ListActuator(topic, "formatType", Text.Format_Type, new Value[] {
                Value.createValue(Text.Chan_Std, 0),
                Value.createValue(Text.List, 1),
                Value.createValue(Text.Custom, 2)});
    }

    public static ListActuator createFormatList(String topic, Value[] formats)
    {
        return new ListActuator(topic, "formatList", Text.Format_List, formats);
    }

    public static ListActuator createSensitivity(String topic)
    {
        return new ListActuator(topic, "sensitivity", "Sensitivity", new Value[] {
                Value.createValue(Text.Normal, 0),
                Value.createValue(Text.High, 1)});
    }

    /** Automatic ranging, or the range held where it is. */
    public static ListActuator createRangeHold(String topic)
    {
        return new ListActuator(topic, "rangeHold", Text.Range, new Value[] {
                Value.createValue(Text.Auto, 0),
                Value.createValue(Text.Hold, 1)});
    }

    public static ListActuator createNoiseCorrection(String topic)
    {
        return new ListActuator(topic, "noiseCorrection", Text.Noise_n_Correction, createOffOn());
    }

    public static ListActuator createInterferenceRejection(String topic)
    {
        return new ListActuator(topic, "intfReject", Text.Interference_n_Rejection, createOffOn());
    }

    /**
     * A new array on each call, so two lists never share Value objects, and select() matches by
     * identity.
     */
    private static Value[] createOffOn()
    {
        return new Value[] {Value.createValue(Text.Off, 0), Value.createValue(Text.On, 1)};
    }

    public Value[] getValueList()
    {
        return values;
    }

    /**
     * Replaces the choices. The entry with the number selected before stays selected when it is
     * still there, otherwise the first is; listeners are told.
     */
    public void setValueList(Value[] values)
    {
        // Read before the list is replaced, so this is the old selection's number.
        long selected = longValue();
        this.values = values;
        selectedIndex = 0;
        for (int i = 0; i < values.length; i++)
        {
            // With duplicate numbers, the last match wins.
            if (values[i].longValue() == selected)
                selectedIndex = i;
        }
        // Always fired, even when the same number stays selected.
        fireValueChanged();
    }

    /**
     * Selects the given entry; an entry that is not in the list selects the entry with the same
     * number, if any.
     */
    public void select(Value value)
    {
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] == value)
            {
                setSelectedIndex(i);
                return;
            }
        }
        // Entries from another list are not identical, so they fall back to matching by number.
        setValue(value.longValue());
    }

    public Value getSelectedValue()
    {
        return values[selectedIndex];
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    /** Listeners are told only when the selection changes. */
    public void setSelectedIndex(int index)
    {
        // The index must lie within the list; getSelectedValue() reads values[index] directly.
        if (index != selectedIndex)
        {
            selectedIndex = index;
            fireValueChanged();
        }
    }

    public long longValue()
    {
        return getSelectedValue().longValue();
    }

    /**
     * Selects the entry with this number; listeners are told only when the selection changes. A
     * number that is not in the list leaves the selection as it is.
     */
    public void setValue(long value)
    {
        for (int i = 0; i < values.length; i++)
        {
            // With duplicate numbers, the first match wins here.
            if (values[i].longValue() == value)
            {
                if (i != selectedIndex)
                {
                    selectedIndex = i;
                    fireValueChanged();
                }
                return;
            }
        }
        // Unknown numbers are logged, not thrown, so receive() keeps the old selection.
        logger.warn("no value " + value + " in list " + getTopic() + ":" + getPropertyName());
    }

    public void send(long value)
    {
        // Sends the selected number, which is the old one when value was not in the list.
        setValue(value);
        send();
    }

    public void send()
    {
        sendSetCommand(getTopic(), getPropertyName(), String.valueOf(longValue()));
    }

    public void receive(String wireValue)
    {
        // Surrounding whitespace is allowed; text that is not a whole number throws
        // NumberFormatException.
        setValue(Long.parseLong(wireValue.trim()));
    }

    /** The label of the selected entry. */
    public String toString()
    {
        return getSelectedValue().getLabel();
    }
}
