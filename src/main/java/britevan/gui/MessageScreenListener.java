package britevan.gui;

/**
 * Told when a MessageScreen is left, with the status of the key that left it.
 */
public interface MessageScreenListener {
    /**
     * The status is the exit code of the key that closed the screen. The listeners in this package
     * act only on EXIT_OK.
     */
    void messageScreenExit(int status);
}
