package britevan.util;

import java.util.Hashtable;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;

/**
 * Hands out britevan Loggers, one per name, each wrapping the log4j logger of that name. When
 * log4j finds no configuration of its own, the root logs WARN and above to the console.
 */
public class LogManager
{
    private static final Hashtable loggers = new Hashtable();

    static
    {
        org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
        // Configuration happens only when the root has no appenders, so a log4j configuration
        // found on its own is left alone.
        if (!root.getAllAppenders().hasMoreElements())
        {
            BasicConfigurator.configure();
            root.setLevel(Level.WARN);
        }
    }

    public static Logger getLogger(Class c)
    {
        return getLogger(c.getName());
    }

    /**
     * The same wrapper is returned for every request with the same name. Synchronizing keeps two
     * threads from creating two wrappers.
     */
    public static synchronized Logger getLogger(String name)
    {
        Logger logger = (Logger) loggers.get(name);
        if (logger == null)
        {
            logger = new Logger(org.apache.log4j.Logger.getLogger(name));
            loggers.put(name, logger);
        }
        return logger;
    }
}
