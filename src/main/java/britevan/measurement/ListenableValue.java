package britevan.measurement;

import britevan.gui.valueobject.ValueListener;

/**
 * Something value listeners can be added to and removed from.
 */
public interface ListenableValue
{
    /**
     * The listener is told of changes to the value until it is removed again.
     */
    void addValueListener(ValueListener valueListener);

    void removeValueListener(ValueListener valueListener);
}
