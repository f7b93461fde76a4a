package britevan.gui.valueobject;

/**
 * A labelled long value that listeners can watch: the common face of Value and the actuators.
 */
public interface ValueInterface
{
    String getLabel();

    /** The label for places with room for more text; the plain label when there is none. */
    String getLongLabel();

    long longValue();

    /**
     * May drop the high bits of the long value, as Value's cast does.
     */
    int intValue();

    /** True for any value other than 0. */
    boolean booleanValue();

    void setValue(long value);

    void addValueListener(ValueListener valueListener);

    void removeValueListener(ValueListener valueListener);
}
