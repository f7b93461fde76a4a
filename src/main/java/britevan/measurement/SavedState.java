package britevan.measurement;

/**
 * A named set of saved instrument settings; the factory defaults cannot be deleted.
 */
public class SavedState
{
    private String name;
    private boolean deletable;

    /**
     * deletable is false for states such as the factory defaults; getDeletableStates() leaves
     * those out.
     */
    public SavedState(String name, boolean deletable)
    {
        this.name = name;
        this.deletable = deletable;
    }

    public String getName()
    {
        return name;
    }

    public boolean isDeletable()
    {
        return deletable;
    }

    public String toString()
    {
        return name;
    }
}
