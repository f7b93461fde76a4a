package britevan.gui;

/**
 * Constants shared by screens that lay out values with their units.
 */
public class TabScreen {
    /** The separator put between a number and its units. */
    public static final String SPACEUNITSND = " ";
}
