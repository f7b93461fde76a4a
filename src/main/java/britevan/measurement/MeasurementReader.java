package britevan.measurement;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Receives measurements and hands each one to the listeners registered for its class.
 */
public abstract class MeasurementReader
{
    private Hashtable listenersByClass = new Hashtable();

    /** Starts receiving measurements. */
    public abstract void start();

    public synchronized void addMeasurementListener(MeasurementListener listener, Class measurementClass)
    {
        // Listeners are keyed by exact class. dispatch looks up getClass(), so a listener of a
        // superclass gets nothing.
        Vector listeners = (Vector) listenersByClass.get(measurementClass);
        if (listeners == null)
        {
            listeners = new Vector();
            listenersByClass.put(measurementClass, listeners);
        }
        // Adding the same listener twice still calls it once per measurement.
        if (!listeners.contains(listener))
        {
            listeners.addElement(listener);
        }
    }

    public synchronized void removeMeasurementListener(MeasurementListener listener, Class measurementClass)
    {
        Vector listeners = (Vector) listenersByClass.get(measurementClass);
        if (listeners != null)
        {
            // An emptied list stays in the table. hasListeners and dispatch treat it as having no
            // listeners.
            listeners.removeElement(listener);
        }
    }

    /** True when some listener waits for measurements of this class. */
    public synchronized boolean hasListeners(Class measurementClass)
    {
        Vector listeners = (Vector) listenersByClass.get(measurementClass);
        return listeners != null && !listeners.isEmpty();
    }

    /**
     * Hands the measurement to the listeners of its class; one nobody listens to goes back to its
     * pool.
     */
    protected void dispatch(Measurement measurement)
    {
        Vector listeners;
        synchronized (this)
        {
            listeners = (Vector) listenersByClass.get(measurement.getClass());
            // The copy lets listeners add or remove listeners during dispatch. It also keeps the
            // lock from being held while listeners run.
            listeners = (listeners == null) ? new Vector() : (Vector) listeners.clone();
        }
        if (listeners.isEmpty())
        {
            // Only an unwanted measurement is recycled here. Once listeners get it, recycling is
            // left to them.
            measurement.recycle();
            return;
        }
        for (int i = 0; i < listeners.size(); i++)
        {
            ((MeasurementListener) listeners.elementAt(i)).measurementReceived(measurement);
        }
    }
}
