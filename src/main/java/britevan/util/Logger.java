package britevan.util;

import org.apache.log4j.Level;

/**
 * A thin facade over a log4j logger. Besides the usual levels it has keyPress, a level between
 * DEBUG and INFO that key timing messages are logged at.
 */
public class Logger
{
    /**
     * The extra level for key press timing. Its rank lies between DEBUG and INFO.
     */
    public static final Level KEY_PRESS = new KeyPressLevel();

    private final org.apache.log4j.Logger logger;

    /**
     * The constructor is package-private, so only LogManager creates loggers and there is one per
     * name.
     */
    Logger(org.apache.log4j.Logger logger)
    {
        this.logger = logger;
    }

    public boolean isDebugEnabled()
    {
        return logger.isDebugEnabled();
    }

    public boolean isInfoEnabled()
    {
        return logger.isInfoEnabled();
    }

    public void debug(String message)
    {
        logger.debug(message);
    }

    public void info(String message)
    {
        logger.info(message);
    }

    public void keyPress(String message)
    {
        // This message is shown only where the logger's level is at or below KEY_PRESS.
        logger.log(KEY_PRESS, message);
    }

    public void warn(String message)
    {
        logger.warn(message);
    }

    public void error(String message)
    {
        logger.error(message);
    }

    public void error(String message, Throwable t)
    {
        logger.error(message, t);
    }

    /**
     * The keyPress level; log4j only lets subclasses build new levels.
     */
    private static class KeyPressLevel extends Level
    {
        KeyPressLevel()
        {
            // DEBUG is 10000 and INFO 20000, so 15000 sits between them. An INFO logger hides key
            // presses and a DEBUG logger shows them. The 7 is the syslog level.
            super(Level.DEBUG_INT + 5000, "KEYPRESS", 7);
        }
    }
}
