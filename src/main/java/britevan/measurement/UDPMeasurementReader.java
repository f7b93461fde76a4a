package britevan.measurement;

import britevan.util.LogManager;
import britevan.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Receives measurement packets over UDP on the port of the system property
 * britevan.measurementPort. A packet holds the measurement type name (as written by
 * DataOutput.writeUTF) followed by the payload, which MeasurementFactory.createMeasurement
 * unpacks. A measurement whose echoed settings no longer match the current settings is dropped.
 */
public class UDPMeasurementReader extends MeasurementReader
{
    private static final Logger logger = LogManager.getLogger(UDPMeasurementReader.class);

    private int port;
    private DatagramSocket socket;

    public UDPMeasurementReader()
    {
        // Port 5029 is used when the property is unset or not a number.
        this(Integer.getInteger("britevan.measurementPort", 5029).intValue());
    }

    public UDPMeasurementReader(int port)
    {
        this.port = port;
    }

    /** Opens the port and starts the receiving thread. */
    public synchronized void start()
    {
        // A second start while the socket is open does nothing.
        if (socket != null)
        {
            return;
        }
        try
        {
            socket = new DatagramSocket(port);
        }
        catch (SocketException e)
        {
            // The socket field stays null here, so start can be called again.
            throw new RuntimeException("Unable to open measurement port " + port + ": " + e);
        }
        // With port 0 the system picks a free port; record the one actually bound.
        port = socket.getLocalPort();
        // The thread keeps its own reference, so stop() nulling the field does not affect the
        // loop; closing the socket ends it.
        final DatagramSocket s = socket;
        Thread thread = new Thread("UDPMeasurementReader")
        {
            public void run()
            {
                receive(s);
            }
        };
        // Daemon, so this thread alone never keeps the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop()
    {
        if (socket != null)
        {
            socket.close();
            socket = null;
        }
    }

    /** The port in use; after start() with port 0, the port the system chose. */
    public int getPort()
    {
        return port;
    }

    private void receive(DatagramSocket s)
    {
        // 65536 bytes holds any UDP datagram. The buffer is reused because each packet is fully
        // unpacked before the next receive.
        byte[] buffer = new byte[65536];
        while (!s.isClosed())
        {
            // A fresh packet each time, because receive shrinks the packet length to the datagram
            // received.
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try
            {
                s.receive(packet);
                DataInputStream in = new DataInputStream(
                    new ByteArrayInputStream(packet.getData(), packet.getOffset(), packet.getLength()));
                String type = in.readUTF();
                Measurement m = MeasurementFactory.instance().createMeasurement(type, in);
                // a result of settings that have changed since is dropped
                if (m.actuatorsMatchCurrentSettings())
                {
                    dispatch(m);
                }
                else
                {
                    m.recycle();
                }
            }
            catch (IOException e)
            {
                // After stop(), receive throws on the closed socket; that is expected and not
                // logged. A short or malformed packet is logged, and the loop goes on.
                if (!s.isClosed())
                {
                    logger.warn("Bad measurement packet: " + e);
                }
            }
        }
    }
}
