package britevan.gui.wheel;

import java.util.EventObject;

/**
 * A turn of the scroll wheel: the number of notches moved, positive when turned up (clockwise).
 */
public class ScrollWheelEvent extends EventObject
{
    /**
     * ScrollWheelManager drops moves of zero before they reach any listener.
     */
    private final int unitsMoved;

    public ScrollWheelEvent(Object source, int unitsMoved)
    {
        super(source);
        this.unitsMoved = unitsMoved;
    }

    public int getUnitsMoved()
    {
        return unitsMoved;
    }
}
