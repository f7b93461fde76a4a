/*
 * State of the time and frequency references and of GPS, read from a binary stream into an array
 * of readings. unpack() takes a pooled object or makes a new one, then fills all nine readings in
 * array order. recycle() returns the object to the shared pool, and the getters read single
 * values.
 */
package britevan.measurement;

import britevan.util.Queue;
import britevan.util.Text;

import java.io.DataInput;
import java.io.IOException;

/**
 * State of the time and frequency references and of the GPS receiver. The reference values are
 * those of the timeFreqRef settings; ppsPresent is 0 (none), 1 (present) or 2 (holdover).
 */
public class TimeFreqRefMeasurement extends Measurement
{
    /**
     * unpack() takes objects from this shared pool and recycle() adds them back.
     */
    private static final Queue pool = new Queue(3);

    private IntegerReading timeReference = new IntegerReading();
    private IntegerReading frequencyReference = new IntegerReading();
    private BooleanReading externalFrequencyLocked = new BooleanReading();
    /**
     * Read as an integer, unlike the boolean external lock.
     */
    private IntegerReading gpsDataValid = new IntegerReading();
    private IntegerReading ppsPresent = new IntegerReading();
    private IntegerReading satellitesTracked = new IntegerReading();
    /** Latitude and longitude in millionths of a degree, altitude in metres. */
    private IntegerReading latitude = new IntegerReading();
    private IntegerReading longitude = new IntegerReading();
    private IntegerReading altitude = new IntegerReading();

    /**
     * Stream order: a writer must send the nine values in exactly this sequence.
     */
    private Reading[] readings = { timeReference, frequencyReference, externalFrequencyLocked,
                                   gpsDataValid, ppsPresent, satellitesTracked, latitude,
                                   longitude, altitude };

    public static TimeFreqRefMeasurement unpack(DataInput in) throws IOException
    {
        // Null means the pool is empty, so a new object is made.
        TimeFreqRefMeasurement m = (TimeFreqRefMeasurement) pool.dequeue();
        if (m == null)
        {
            m = new TimeFreqRefMeasurement();
        }
        // Fills every reading, so a reused object keeps nothing from its earlier use.
        for (int i = 0; i < m.readings.length; i++)
        {
            m.readings[i].unpack(in);
        }
        return m;
    }

    public void recycle()
    {
        // A recycled object can be refilled by a later unpack(), so callers must not keep it.
        pool.enqueue(this);
    }

    public Reading[] getReadings()
    {
        return readings;
    }

    public String getMeasurementTitle()
    {
        return Text.Time_Ref;
    }

    public int getTimeReference()
    {
        return timeReference.intValue();
    }

    public int getFrequencyReference()
    {
        return frequencyReference.intValue();
    }

    public boolean isExternalFrequencyLocked()
    {
        return externalFrequencyLocked.booleanValue();
    }

    public int getGpsDataValid()
    {
        return gpsDataValid.intValue();
    }

    public int getPpsPresent()
    {
        return ppsPresent.intValue();
    }

    public int getSatellitesTracked()
    {
        return satellitesTracked.intValue();
    }

    /**
     * In millionths of a degree, so 45500000 means 45.5 degrees.
     */
    public int getLatitude()
    {
        return latitude.intValue();
    }

    public int getLongitude()
    {
        return longitude.intValue();
    }

    public int getAltitude()
    {
        return altitude.intValue();
    }
}
