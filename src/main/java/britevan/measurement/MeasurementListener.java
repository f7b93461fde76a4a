package britevan.measurement;

/**
 * Receives the measurements of the class it was registered for with the MeasurementReader.
 */
public interface MeasurementListener
{
    /**
     * Every listener of the class gets the same instance, in the order the listeners were added.
     */
    void measurementReceived(Measurement m);
}
