package britevan.measurement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stands in for the instrument in stub mode: writes a simulated measurement payload in the form
 * the measurement's unpack() reads, and reads it back into a measurement.
 */
public abstract class MeasurementGenerator
{
    /** Results averaged so far: counts up to the number of averages while averaging is on. */
    private int averageCount;

    protected abstract void writePayload(DataOutput out) throws IOException;

    protected abstract Measurement unpack(DataInput in) throws IOException;

    public byte[] createPayload() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Unlike createPacket, no type name comes first. The bytes are exactly what unpack()
        // reads.
        writePayload(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    /** A measurement packet as UDPMeasurementReader reads it: the type name, then the payload. */
    public byte[] createPacket(String type) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // writeUTF writes a two-byte length and then modified UTF-8, which readUTF on the reader
        // side expects.
        out.writeUTF(type);
        writePayload(out);
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * Writes a new payload and unpacks it. A payload that unpack leaves partly unread is refused:
     * the measurement reads fewer fields than the instrument sends, and its screen gets no result.
     */
    public Measurement generate() throws IOException
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(createPayload()));
        Measurement measurement = unpack(in);
        // The stream wraps a byte array, so available() is exactly the number of bytes still
        // unread.
        if (in.available() > 0)
            throw new IOException(in.available() + " bytes left unread by " + measurement.getClass().getName());
        return measurement;
    }

    /** The next average count: one more, up to the number of averages, while averaging is on; else 0. */
    protected int nextAverageCount(int averaging, int numAverages)
    {
        // With averaging on and numAverages 4, the counts run 1, 2, 3, 4, 4, and so on. Turning
        // averaging off resets the count to 0, so the next run starts again at 1.
        averageCount = (averaging == 0) ? 0 : Math.min(averageCount + 1, numAverages);
        return averageCount;
    }

    /** Results are calibrated from now on; generators of calibrated measurements override this. */
    public void setCalibrated()
    {
    }

    /** Results are uncalibrated from now on; generators of calibrated measurements override this. */
    public void setUncalibrated()
    {
    }
}
