package britevan.measurement;

/**
 * Receives the commands of one name that arrive on the command channel.
 */
public interface CommandListener
{
    /**
     * Called once for each arriving command of the name it was registered for.
     */
    void commandReceived(Command command);
}
