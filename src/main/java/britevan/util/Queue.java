package britevan.util;

import java.util.Vector;

/**
 * A bounded first-in first-out queue, used as a pool of reusable objects. dequeue returns null
 * when empty; enqueue drops the object when the queue is full.
 */
public class Queue
{
    private final Vector items = new Vector();
    private final int capacity;

    public Queue(int capacity)
    {
        this.capacity = capacity;
    }

    /**
     * These methods are synchronized because the pool is shared between threads.
     */
    public synchronized void enqueue(Object o)
    {
        // When the queue is full the object is dropped without notice, and the pool simply does
        // not keep it.
        if (items.size() < capacity)
            items.addElement(o);
    }

    public synchronized Object dequeue()
    {
        if (items.isEmpty())
            return null;
        // Items are taken from the head to keep first-in first-out order. The remaining items
        // shift down by one.
        Object o = items.elementAt(0);
        items.removeElementAt(0);
        return o;
    }
}
