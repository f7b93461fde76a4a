package britevan.gui;

/**
 * One line of saved data, its fields separated by tabs.
 */
public interface TabDelimitable {
    /**
     * Returns one line whose fields are separated by tab characters.
     */
    String toTabDelimitedString();
}
