package britevan.measurement;

/**
 * Thrown when no reply to a command arrives in time.
 */
public class CommandTimeoutException extends Exception
{
    /**
     * The message names the expected reply, the command and the timeout.
     */
    public CommandTimeoutException(String message)
    {
        super(message);
    }
}
