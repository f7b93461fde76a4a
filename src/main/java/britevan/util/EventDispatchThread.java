package britevan.util;

import javax.swing.SwingUtilities;

/**
 * Runs work on the Swing event thread. The name given with each task labels it in the debug log.
 */
public class EventDispatchThread
{
    private static final Logger logger = LogManager.getLogger(EventDispatchThread.class);

    /**
     * Queues the task on the event thread, even when called from it.
     */
    public static void invokeLater(Runnable task, String name)
    {
        // Testing the level first avoids building the message when debug logging is off.
        if (logger.isDebugEnabled())
            logger.debug("invokeLater: " + name);
        SwingUtilities.invokeLater(task);
    }

    /**
     * Runs the task at once when already on the event thread, otherwise queues it there.
     */
    public static void runOnEventThread(String name, Runnable task)
    {
        // Only on the event thread does the task finish before this call returns. Note the
        // argument order is the reverse of invokeLater.
        if (SwingUtilities.isEventDispatchThread())
            task.run();
        else
            invokeLater(task, name);
    }
}
