package britevan.util;

/**
 * Logs trace messages that are not tied to one class.
 */
public class LogClient
{
    private static final Logger logger = LogManager.getLogger(LogClient.class);

    public static void log(String message)
    {
        // The message is skipped entirely when debug logging is off.
        if (logger.isDebugEnabled())
            logger.debug(message);
    }
}
