package britevan.measurement;

import java.util.Vector;

/**
 * The saved states the server holds, with the name of the current one. The power-up state is
 * written by the instrument itself, so it is not offered for writing.
 */
public class SavedStateList
{
    private String current;
    private String powerupName;
    private SavedState[] states;

    public SavedStateList(String current, String powerupName, SavedState[] states)
    {
        this.current = current;
        this.powerupName = powerupName;
        this.states = states;
    }

    public String getCurrent()
    {
        return current;
    }

    public SavedState[] getStates()
    {
        return states;
    }

    /** The deletable states other than the power-up state. */
    public SavedState[] getWritableStates()
    {
        Vector v = new Vector();
        for (int i = 0; i < states.length; i++)
        {
            if (states[i].isDeletable() && !powerupName.equals(states[i].getName()))
            {
                v.addElement(states[i]);
            }
        }
        SavedState[] result = new SavedState[v.size()];
        v.copyInto(result);
        return result;
    }

    public SavedState[] getDeletableStates()
    {
        Vector v = new Vector();
        for (int i = 0; i < states.length; i++)
        {
            if (states[i].isDeletable())
            {
                v.addElement(states[i]);
            }
        }
        SavedState[] result = new SavedState[v.size()];
        v.copyInto(result);
        return result;
    }
}
