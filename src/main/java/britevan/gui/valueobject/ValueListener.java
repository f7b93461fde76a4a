package britevan.gui.valueobject;

/**
 * Told each time a value it listens to changes.
 */
public interface ValueListener
{
    /**
     * Called on each set in Value, even when the value is unchanged.
     */
    void valueChanged(ValueInterface valueObject);
}
