package britevan.measurement;

import britevan.gui.StatusHandler;

/**
 * The command channel to the measurement server: sends commands and hands each arriving command
 * to the listeners registered for its name.
 */
public interface CommandProcessor
{
    /** Time call(Command, String) waits for a reply, in milliseconds. */
    long DEFAULT_TIMEOUT = 5000L;

    /**
     * Opens the connection; a second call while connected does nothing.
     */
    void connect();

    void send(Command command);

    /** Sends a command of this name without properties. */
    void send(String commandName);

    /** Sends a set command of one property of a topic. */
    void set(String topic, String property, int value);

    /** Sends the command and waits for the next command named replyName. */
    Command call(Command command, String replyName)
        throws CommandTimeoutException, InterruptedException;

    /**
     * Throws CommandTimeoutException when no reply arrives within timeoutMillis, and
     * InterruptedException when the waiting thread is interrupted.
     */
    Command call(Command command, String replyName, long timeoutMillis)
        throws CommandTimeoutException, InterruptedException;

    /**
     * The same listener may be added more than once and is then called once per registration.
     */
    void addCommandListener(String commandName, CommandListener listener);

    void removeCommandListener(String commandName, CommandListener listener);

    /** Registers the listener for the getSystemId reply and asks for the system id. */
    void sendSystemIdCommand(CommandListener listener);

    void setStatusHandler(StatusHandler statusHandler);
}
