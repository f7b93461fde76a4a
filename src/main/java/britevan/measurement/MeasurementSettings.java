package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.KeyValuePair;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.RuntimeConfiguration;
import britevan.util.Text;

import java.util.Vector;

/**
 * The actuators of one measurement topic (and its display topic). refresh() sends them all to
 * the instrument; after invalidate() the next refresh() reads them back from it instead.
 */
public class MeasurementSettings extends SettingsModel
{
    private static final Logger logger = LogManager.getLogger(MeasurementSettings.class);

    /** Every settings object made, so that a recall can have them all read back. */
    private static final Vector all = new Vector();

    private final Vector actuators = new Vector();
    private boolean invalid;

    public MeasurementSettings(String topic)
    {
        super(topic);
        all.addElement(this);
    }

    /** After the instrument recalled a state, every settings object reads its values back. */
    public static void readBackAll()
    {
        for (int i = 0; i < all.size(); i++)
        {
            MeasurementSettings settings = (MeasurementSettings)all.elementAt(i);
            // invalidate first, so refresh reads back instead of sending the stale values.
            settings.invalidate();
            settings.refresh();
        }
    }

    public void add(Actuator actuator)
    {
        actuators.addElement(actuator);
    }

    /** Makes the next refresh() read the values back from the instrument. */
    public void invalidate()
    {
        invalid = true;
    }

    public void refresh()
    {
        if (invalid)
        {
            readBack();
            // Cleared even when some topics timed out or nothing was read in unit test mode. The
            // next refresh sends again.
            invalid = false;
        }
        else
        {
            for (int i = 0; i < actuators.size(); i++)
            {
                ((Actuator)actuators.elementAt(i)).send();
            }
        }
    }

    /** Asks the instrument for each topic of the actuators and takes in the replies. */
    private void readBack()
    {
        if (RuntimeConfiguration.isUnitTestMode())
            return;
        Vector topics = new Vector();
        for (int i = 0; i < actuators.size(); i++)
        {
            String t = ((Actuator)actuators.elementAt(i)).getTopic();
            // Each topic is asked once, however many actuators share it.
            if (!topics.contains(t))
                topics.addElement(t);
        }
        for (int i = 0; i < topics.size(); i++)
        {
            try
            {
                // Only this object takes in the reply; getAll hands it to every settings object.
                update(ask(Command.makeGetCommand((String)topics.elementAt(i))));
            }
            catch (CommandTimeoutException e)
            {
                logger.error("no reply reading back " + topics.elementAt(i));
            }
            catch (InterruptedException e)
            {
                logger.error("interrupted reading back " + topics.elementAt(i));
            }
        }
    }

    /**
     * Sends a get and has every settings object take in the reply: the values the instrument
     * holds, those the get gives standing in where it holds none.
     */
    public static void getAll(Command get) throws CommandTimeoutException, InterruptedException
    {
        Command reply = ask(get);
        for (int i = 0; i < all.size(); i++)
        {
            ((MeasurementSettings)all.elementAt(i)).update(reply);
        }
    }

    /**
     * The instrument's reply to a get: the echo of a set may come first, so ask again until the
     * reply is of the get's topic and holds every property the get names.
     */
    private static Command ask(Command get) throws CommandTimeoutException, InterruptedException
    {
        Command reply = null;
        // Five calls at most. If none answers, the last reply is returned anyway and taken in as
        // it is.
        for (int tries = 0; tries < 5 && !answers(reply, get); tries++)
        {
            reply = MeasurementFactory.instance().getCommandProcessor().call(get, "set");
        }
        return reply;
    }

    private static boolean answers(Command reply, Command get)
    {
        // The get must carry a "topic" property, or this throws NullPointerException.
        if (reply == null || !get.getProperty("topic").equals(reply.getProperty("topic")))
            return false;
        // Only the presence of each key is checked, not its value.
        KeyValuePair[] asked = get.getProperties();
        for (int i = 0; i < asked.length; i++)
        {
            if (reply.getProperty(asked[i].getKey()) == null)
                return false;
        }
        return true;
    }

    /** The value of the property: the text of its StringActuator, if it has one. */
    public String getValue(String key)
    {
        Actuator a = find(key);
        // instanceof is false for null, so a key with no actuator falls through to super.
        return a instanceof StringActuator ? ((StringActuator)a).stringValue() : super.getValue(key);
    }

    /** Keeps the value and sets the actuator of this property, if there is one, to it. */
    public void set(String key, String value)
    {
        // The value is kept even when no actuator has this property.
        super.set(key, value);
        Actuator a = find(key);
        if (a != null)
            a.receive(value);
    }

    /**
     * Takes in the values of a set command from the instrument: each actuator of the command's
     * topic whose property it holds gets that value.
     */
    public void update(Command command)
    {
        // The model's own copy is updated before the actuators are told.
        super.update(command);
        String commandTopic = command.getProperty("topic");
        for (int i = 0; i < actuators.size(); i++)
        {
            Actuator a = (Actuator)actuators.elementAt(i);
            String value = command.getProperty(a.getPropertyName());
            // An actuator of the other topic is skipped, even when the command holds a property of
            // the same name.
            if (a.getTopic().equals(commandTopic) && value != null)
                a.receive(value);
        }
    }

    /** The added actuator with this property name, or null. */
    protected Actuator find(String propertyName)
    {
        for (int i = 0; i < actuators.size(); i++)
        {
            Actuator a = (Actuator)actuators.elementAt(i);
            if (a.getPropertyName().equals(propertyName))
                return a;
        }
        return null;
    }

    /** The stop frequency of settings that have one (property "stop"). */
    public LongActuator getStopFreq()
    {
        // Null when no actuator is named "stop". ClassCastException when that actuator is not a
        // LongActuator.
        return (LongActuator)find("stop");
    }

    protected static Value[] createOnOffValueSet()
    {
        // Off is 0 and On is 1, matching booleanValue() of the toggles used below.
        return new Value[] {Value.createValue(Text.Off, 0), Value.createValue(Text.On, 1)};
    }

    /**
     * Ties a loss to an on/off toggle and a stash holding the loss the user set: with the toggle
     * on the loss is the stashed one, with it off the loss is 0. A loss set while the toggle is on
     * is stashed, so every loss tied to the same stash follows.
     */
    protected void makeStashedLossActuatorSet(final ListActuator toggle, final LongActuator loss,
                                              final LongActuator stash)
    {
        toggle.addValueListener(new ValueListener()
        {
            public void valueChanged(ValueInterface vi)
            {
                // Turning the toggle off sends 0 but leaves the stash alone, so turning it on
                // restores the loss.
                loss.send(toggle.booleanValue() ? stash.longValue() : 0);
            }
        });
        stash.addValueListener(new ValueListener()
        {
            public void valueChanged(ValueInterface vi)
            {
                // A stash changed by another tied loss reaches this one only while its toggle is
                // on.
                if (toggle.booleanValue())
                    loss.send(stash.longValue());
            }
        });
        loss.addValueListener(new ValueListener()
        {
            public void valueChanged(ValueInterface vi)
            {
                // Example: the stash holds 3000 and the user sets 5000. The stash becomes 5000,
                // and its listener sends 5000 back to this loss. That is the same value inside the
                // loss's own firing, so setValue stops there.
                if (toggle.booleanValue())
                    stash.setValue(loss.longValue());
            }
        });
        // Brings the loss in line with the toggle now, before either of them changes.
        loss.setValue(toggle.booleanValue() ? stash.longValue() : 0);
    }

    /** Limits a frequency to what the receiver can be calibrated for. */
    protected void setValidatorToFreqCalLimits(FrequencyActuator frequency)
    {
        frequency.setValidator(new RangeValidator(getFreqLimit("freqCalLLimit"), getFreqLimit("freqCalULimit")));
    }

    /** Limits a frequency to what the source can generate. */
    protected void setValidatorToFreqSrcLimits(FrequencyActuator frequency)
    {
        frequency.setValidator(new RangeValidator(getFreqLimit("freqSrcLLimit"), getFreqLimit("freqSrcULimit")));
    }

    protected void setValidatorToFreqSrcLimits(FrequencyActuator frequency, int fractionDigits)
    {
        frequency.setValidator(new RangeValidator(getFreqLimit("freqSrcLLimit"), getFreqLimit("freqSrcULimit"),
                                                  fractionDigits));
    }

    /**
     * A frequency limit of the hardware. Unit tests run without an instrument and get the
     * emulator's limits, 25 MHz to 4 GHz.
     */
    static long getFreqLimit(String request)
    {
        if (RuntimeConfiguration.isUnitTestMode())
            return request.endsWith("LLimit") ? 25000000L : 4000000000L;
        return MeasurementFactory.instance().getFreqLimit(request);
    }

    /**
     * Keeps a loss display's reference level above the hardware's floor for the topic (given in
     * hundredths of a dB), so at least one division of the grid shows values above the floor.
     * Applied now and whenever the scale changes.
     */
    protected void createHardwareFeatureListener(final LongActuator refLevel, final ScaleDivActuator scaleDiv,
                                                 String topic)
    {
        // Hundredths to thousandths: 5400 becomes 54000.
        final long floor = getFloor(topic) * 10L;
        ValueListener listener = new ValueListener()
        {
            public void valueChanged(ValueInterface vi)
            {
                // The cast needs refLevel to hold a RangeValidator. The lower bound is kept.
                long min = ((RangeValidator)refLevel.getValidator()).getMin();
                // Upper bound is the floor minus one division, but never below the minimum. A
                // floor of 54000 and a division of 10000 give 44000.
                refLevel.setValidator(new RangeValidator(min, Math.max(min, floor - scaleDiv.longValue())));
                // setValidator leaves the value as it is, so it is set again here to bring it into
                // the new range.
                refLevel.setValue(refLevel.longValue());
            }
        };
        scaleDiv.addValueListener(listener);
        // Applied once now, so the limit holds before the scale first changes.
        listener.valueChanged(scaleDiv);
    }

    private static long getFloor(String topic)
    {
        // 60.00 dB for distance to fault, 54.00 dB otherwise, in hundredths.
        if (RuntimeConfiguration.isUnitTestMode())
            return "antDtf".equals(topic) ? 6000 : 5400;
        MeasurementFactory f = MeasurementFactory.instance();
        if ("antDtf".equals(topic))
            return f.getDtfFloor();
        if ("antSpInsLoss".equals(topic))
            return f.getOnePortFloor();
        // Every topic other than the two above uses the return loss floor.
        return f.getRlFloor();
    }
}
