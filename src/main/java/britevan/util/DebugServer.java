/*
 * Dumps thread stacks over a socket on request: startup reads the port, binds a server socket and
 * starts the thread, whose run loop accepts connections one at a time, writes every thread's stack
 * to each and closes it, then waits for the next.
 */
package britevan.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;

/**
 * When the system property britevan.debugPort names a port, answers each connection to it with
 * a dump of the program's threads. Without the property it does nothing.
 */
public class DebugServer extends Thread
{
    private static final Logger logger = LogManager.getLogger(DebugServer.class);
    private final ServerSocket serverSocket;

    private DebugServer(ServerSocket serverSocket)
    {
        super("DebugServer");
        this.serverSocket = serverSocket;
        // Daemon, so the endless accept loop never keeps the program running once its other
        // threads end.
        setDaemon(true);
    }

    public static void startup()
    {
        // Integer.getInteger gives null both when the property is unset and when it is not a
        // number, so either leaves the server off.
        Integer port = Integer.getInteger("britevan.debugPort");
        if (port == null)
            return;
        try
        {
            // A bind failure, such as a port already in use, is only logged; the program carries
            // on without the server.
            new DebugServer(new ServerSocket(port.intValue())).start();
        }
        catch (IOException e)
        {
            logger.error("Debug server could not listen on port " + port, e);
        }
    }

    public void run()
    {
        while (true)
        {
            try
            {
                Socket socket = serverSocket.accept();
                PrintWriter out = new PrintWriter(socket.getOutputStream());
                // Each entry maps a Thread, printed by its toString, to its stack at the moment of
                // the snapshot.
                Iterator it = Thread.getAllStackTraces().entrySet().iterator();
                while (it.hasNext())
                {
                    Map.Entry entry = (Map.Entry) it.next();
                    out.println(entry.getKey());
                    StackTraceElement[] trace = (StackTraceElement[]) entry.getValue();
                    for (int i = 0; i < trace.length; i++)
                        out.println("    at " + trace[i]);
                }
                // Closing the writer flushes the buffered dump before the socket goes.
                out.close();
                socket.close();
            }
            catch (IOException e)
            {
                logger.error("Debug server connection failed", e);
            }
        }
    }
}
