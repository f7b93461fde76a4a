package britevan.gui;

/**
 * Receives status text to show to the user, e.g. the state of the instrument connection.
 */
public interface StatusHandler {
    /**
     * Implementations show the given text as the current status.
     */
    void setStatus(String status);
}
