/*
 * Sends commands as newline-terminated UTF-8 lines over one TCP socket, which connect opens the
 * first time it is needed. A daemon reader thread parses each non-empty incoming line and passes
 * the command to the listeners registered under its name; listeners are kept as a Hashtable from
 * name to Vector. The call methods build request and reply on top of this: a one-shot listener is
 * registered, the command is sent, and the caller waits until a reply arrives or the deadline
 * passes. connect, disconnect and send lock the processor, and the listener lists lock the table.
 */
package britevan.measurement;

import britevan.gui.StatusHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The command channel over TCP: each command is one line of text (see Command.toLine()). A reader
 * thread hands each arriving command to the listeners of its name. The server's host and port
 * are the system properties britevan.commandHost and britevan.commandPort.
 */
public class DefaultCommandProcessor implements CommandProcessor
{
    private final String host;
    private final int port;
    private Socket socket;
    private Writer out;
    private Hashtable listeners = new Hashtable();
    private StatusHandler statusHandler;

    /**
     * Falls back to localhost and port 5028 when the properties are unset; Integer.getInteger also
     * falls back to 5028 when the port property is not a number.
     */
    public DefaultCommandProcessor()
    {
        this(System.getProperty("britevan.commandHost", "localhost"),
             Integer.getInteger("britevan.commandPort", 5028).intValue());
    }

    public DefaultCommandProcessor(String host, int port)
    {
        this.host = host;
        this.port = port;
    }

    public synchronized void connect()
    {
        // While a socket is open this returns at once, which lets send call connect before every
        // write.
        if (socket != null)
        {
            return;
        }
        try
        {
            socket = new Socket(host, port);
            out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // The reader thread keeps the reader it was given, so it reads only the stream of this
            // socket.
            Thread reader = new Thread("CommandReader")
            {
                public void run()
                {
                    readCommands(in);
                }
            };
            // As a daemon thread it does not keep the JVM running.
            reader.setDaemon(true);
            reader.start();
        }
        catch (IOException e)
        {
            // Clearing the socket lets the next connect or send try again; the status handler
            // hears of the failure before the unchecked exception is thrown.
            socket = null;
            setStatus("No connection to " + host + ":" + port);
            throw new RuntimeException("Unable to connect to command server " + host + ":" + port + ": " + e);
        }
    }

    /** Closes the connection; the reader thread ends. */
    public synchronized void disconnect()
    {
        try
        {
            if (socket != null)
            {
                socket.close();
            }
        }
        catch (IOException e)
        {
        }
        // The socket is cleared even when close fails, so the next connect opens a new socket.
        socket = null;
    }

    private void readCommands(BufferedReader in)
    {
        try
        {
            String line;
            // Reading ends when readLine returns null at end of stream or when an IOException
            // occurs, such as after disconnect closes the socket; in both cases the closed status
            // is reported.
            while ((line = in.readLine()) != null)
            {
                if (line.length() > 0)
                {
                    dispatch(Command.parse(line));
                }
            }
        }
        catch (IOException e)
        {
        }
        setStatus("Connection to " + host + ":" + port + " closed");
    }

    private void dispatch(Command command)
    {
        Vector v;
        synchronized (listeners)
        {
            // Commands with no registered listeners are dropped.
            v = (Vector) listeners.get(command.getName());
            if (v == null)
            {
                return;
            }
            // Listeners run on the copy, outside the lock and on the reader thread, so a listener
            // can add or remove listeners (as call does in its finally) without changing this
            // round.
            v = (Vector) v.clone();
        }
        for (int i = 0; i < v.size(); i++)
        {
            ((CommandListener) v.elementAt(i)).commandReceived(command);
        }
    }

    private void setStatus(String status)
    {
        if (statusHandler != null)
        {
            statusHandler.setStatus(status);
        }
    }

    /** Writes the command; connects first when no connection is open yet. */
    public synchronized void send(Command command)
    {
        // A failed connect throws a RuntimeException from here, before anything is written.
        connect();
        try
        {
            out.write(command.toLine());
            out.write('\n');
            out.flush();
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unable to send command " + command.getName() + ": " + e);
        }
    }

    public void send(String commandName)
    {
        send(new Command(commandName));
    }

    public void set(String topic, String property, int value)
    {
        Command command = Command.makeSetCommand(topic);
        command.addProperty(property, value);
        send(command);
    }

    public Command call(Command command, String replyName)
        throws CommandTimeoutException, InterruptedException
    {
        return call(command, replyName, DEFAULT_TIMEOUT);
    }

    /**
     * The reply listener is added before the command goes out, so a fast reply is not missed;
     * the first command named replyName after that is taken as the reply.
     */
    public Command call(Command command, String replyName, long timeoutMillis)
        throws CommandTimeoutException, InterruptedException
    {
        // The one-element array holds the reply and is also the monitor that the reader thread and
        // the waiting caller share.
        final Command[] reply = new Command[1];
        CommandListener listener = new CommandListener()
        {
            public void commandReceived(Command c)
            {
                synchronized (reply)
                {
                    // Only the first matching command is kept; later ones that arrive before the
                    // listener is removed are ignored.
                    if (reply[0] == null)
                    {
                        reply[0] = c;
                        reply.notifyAll();
                    }
                }
            }
        };
        addCommandListener(replyName, listener);
        try
        {
            send(command);
            long end = System.currentTimeMillis() + timeoutMillis;
            synchronized (reply)
            {
                // The loop survives spurious wakeups and waits only the time left; for example,
                // with 5000 ms and a wakeup at 1200 ms with no reply, it waits 3800 ms more. With
                // a timeout of 0 or less it never waits.
                long left = timeoutMillis;
                while (reply[0] == null && left > 0)
                {
                    reply.wait(left);
                    left = end - System.currentTimeMillis();
                }
                if (reply[0] == null)
                {
                    throw new CommandTimeoutException("No " + replyName + " reply to " + command.getName()
                                                      + " within " + timeoutMillis + " ms");
                }
                return reply[0];
            }
        }
        finally
        {
            // The listener is removed on success, timeout, interrupt and send failure alike.
            removeCommandListener(replyName, listener);
        }
    }

    public void addCommandListener(String commandName, CommandListener listener)
    {
        synchronized (listeners)
        {
            // The list for a name is created on first use; a listener added twice is called twice
            // for each command.
            Vector v = (Vector) listeners.get(commandName);
            if (v == null)
            {
                v = new Vector();
                listeners.put(commandName, v);
            }
            v.addElement(listener);
        }
    }

    public void removeCommandListener(String commandName, CommandListener listener)
    {
        synchronized (listeners)
        {
            Vector v = (Vector) listeners.get(commandName);
            if (v != null)
            {
                // removeElement removes only the first occurrence.
                v.removeElement(listener);
            }
        }
    }

    /** The server answers getSystemId with a command of the same name. */
    public void sendSystemIdCommand(CommandListener listener)
    {
        // As in call, the listener is registered before the send so a quick reply is not missed;
        // it stays registered and so also receives any later getSystemId commands.
        addCommandListener("getSystemId", listener);
        send(new Command("getSystemId"));
    }

    public void setStatusHandler(StatusHandler statusHandler)
    {
        this.statusHandler = statusHandler;
    }
}
