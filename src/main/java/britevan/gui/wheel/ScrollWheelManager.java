package britevan.gui.wheel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Passes scroll wheel moves on to its listeners. Off the instrument the mouse wheel over the
 * installed component stands in for the wheel. A move is "in process" from the first notch until
 * the wheel has rested for REST_MILLIS, when the listeners are told the move is complete.
 */
public class ScrollWheelManager
{
    private static final int REST_MILLIS = 250;
    private static final ScrollWheelManager instance = new ScrollWheelManager();
    /**
     * Static, so it can be read without the instance. It is set on the first notch and cleared
     * only by the rest timer.
     */
    private static boolean wheelMoveInProcess = false;

    private final Vector listeners = new Vector();
    private final Timer restTimer;

    private ScrollWheelManager()
    {
        // A Swing timer, so its action runs on the event thread, like the wheel moves.
        restTimer = new Timer(REST_MILLIS, new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                wheelMoveInProcess = false;
                fireMoveComplete();
            }
        });
        restTimer.setRepeats(false);
    }

    public static ScrollWheelManager instance()
    {
        return instance;
    }

    public static boolean isWheelMoveInProcess()
    {
        return wheelMoveInProcess;
    }

    /**
     * Takes mouse wheel turns over the component as wheel moves; turning away from the user
     * counts up.
     */
    public void install(Component c)
    {
        c.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e)
            {
                // getWheelRotation is negative when the wheel turns away from the user; negating
                // it makes that count up.
                wheelMoved(new ScrollWheelEvent(e.getSource(), -e.getWheelRotation()));
            }
        });
    }

    public void addScrollWheelListener(ScrollWheelListener l)
    {
        if (!listeners.contains(l))
            listeners.addElement(l);
    }

    public void removeScrollWheelListener(ScrollWheelListener l)
    {
        listeners.removeElement(l);
    }

    /**
     * Called on the event thread for each wheel move.
     */
    public void wheelMoved(ScrollWheelEvent e)
    {
        if (e.getUnitsMoved() == 0)
            return;
        // Set before the listeners run, so they see the move as in process.
        wheelMoveInProcess = true;
        // A copy, so a listener may add or remove listeners while being told.
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++)
            ((ScrollWheelListener) copy.elementAt(i)).scrollWheelMoved(e);
        // Restarting moves the rest to REST_MILLIS after this notch, so a steady turn never
        // completes early.
        restTimer.restart();
    }

    private void fireMoveComplete()
    {
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++)
            ((ScrollWheelListener) copy.elementAt(i)).scrollWheelMoveComplete();
    }
}
