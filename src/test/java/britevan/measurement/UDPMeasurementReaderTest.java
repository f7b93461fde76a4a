/*
 * Registers a DefaultMeasurementFactory as the shared instance, starts a UDP reader on a free
 * port, and subscribes one listener for PowerSupplyMeasurement only. It then sends three
 * generator-built packets over loopback. The listener and the test thread share the vector, and
 * received measurements are handed over through wait and notifyAll on it. The finally block closes
 * the socket and stops the reader even when an assertion fails.
 */
package britevan.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

import org.junit.Test;

/**
 * A measurement packet sent over loopback reaches the listener of its class.
 */
public class UDPMeasurementReaderTest
{
    @Test
    public void packetReachesListenerOfItsClass() throws Exception
    {
        MeasurementFactory.registerInstance(new DefaultMeasurementFactory());
        final Vector received = new Vector();
        MeasurementListener listener = new MeasurementListener()
        {
            public void measurementReceived(Measurement m)
            {
                // Adding and notifying under the vector's lock pairs with the wait below. A
                // measurement added before the test starts waiting is still seen by the isEmpty
                // check.
                synchronized (received)
                {
                    received.addElement(m);
                    received.notifyAll();
                }
            }
        };
        UDPMeasurementReader reader = new UDPMeasurementReader(0);
        reader.addMeasurementListener(listener, PowerSupplyMeasurement.class);
        reader.start();
        DatagramSocket socket = new DatagramSocket();
        try
        {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            // an unknown type and a measurement nobody listens to must not stop the reader
            send(socket, new SigGenMeasurementGenerator().createPacket("noSuchType"), loopback, reader.getPort());
            send(socket, new SigGenMeasurementGenerator().createPacket("source"), loopback, reader.getPort());
            send(socket, new PowerSupplyMeasurementGenerator().createPacket("pwrSupply"), loopback, reader.getPort());

            synchronized (received)
            {
                long end = System.currentTimeMillis() + 5000;
                // Waits in slices of up to 500 ms for at most 5 s in total. The loop rechecks
                // emptiness after each wake, so early wakeups and the deadline are both handled.
                while (received.isEmpty() && System.currentTimeMillis() < end)
                {
                    received.wait(500);
                }
            }
            // One element is expected: the unknown-type and sig-gen packets sent first must reach
            // no listener of this class.
            assertEquals(1, received.size());
            PowerSupplyMeasurement m = (PowerSupplyMeasurement) received.elementAt(0);
            // These are the values the power-supply generator puts in its packet.
            assertEquals(100, m.getBatteryCharge());
            assertTrue(m.isExternalPower());
        }
        finally
        {
            socket.close();
            reader.stop();
        }
    }

    private static void send(DatagramSocket socket, byte[] data, InetAddress to, int port) throws Exception
    {
        socket.send(new DatagramPacket(data, data.length, to, port));
    }
}
