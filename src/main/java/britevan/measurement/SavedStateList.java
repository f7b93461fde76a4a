package britevan.measurement;

import java.util.Vector;

/**
 * The saved states the server holds, with the name of the current one and of the state the
 * instrument loads at power-up.
 */
public class SavedStateList
{
    private String current;
    private String powerupName;
    /**
     * The states the server reported; the power-up state may be absent from it.
     */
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

    /**
     * The states a save may write: the power-up state (offered even before it exists, so the
     * settings the instrument starts with can be chosen) and every other deletable state.
     */
    public SavedState[] getWritableStates()
    {
        Vector v = new Vector();
        // The power-up state is added first whether or not the server holds it, so it can be
        // written before it exists.
        v.addElement(new SavedState(powerupName, true));
        for (int i = 0; i < states.length; i++)
        {
            // The held power-up state is skipped so it is not listed twice. A power-up state that
            // is not deletable is still offered through the entry above.
            if (states[i].isDeletable() && !powerupName.equals(states[i].getName()))
            {
                v.addElement(states[i]);
            }
        }
        SavedState[] result = new SavedState[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * Unlike getWritableStates(), the power-up state appears here only when the server holds it
     * and it is deletable.
     */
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
