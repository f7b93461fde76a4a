package britevan.gui.wheel;

import java.util.EventListener;

/**
 * Told of each scroll wheel move, and once the wheel has come to rest.
 */
public interface ScrollWheelListener extends EventListener
{
    void scrollWheelMoved(ScrollWheelEvent e);

    /**
     * Called once, REST_MILLIS after the last notch of a move.
     */
    void scrollWheelMoveComplete();
}
