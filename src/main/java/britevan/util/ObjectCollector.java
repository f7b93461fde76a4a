package britevan.util;

import java.util.Vector;

/**
 * Container to collect objects of the same class in a rotating manner.
 * The last N objects are accessible.
 */
public class ObjectCollector
{
	private int storeSlot;
	private Vector collection;

	/**
	 * Creates a collector
	 * @param capacity max stored objects
	 */
	public ObjectCollector(int capacity)
	{
		setCapacity(capacity);
	}

	public void setCapacity(int slots)
	{
		collection = new Vector(slots);
		collection.setSize(slots);
		// Starting at capacity makes the first add wrap to slot 0. A new capacity discards
		// everything already stored.
		storeSlot = slots;
	}

	public int getCapacity()
	{
		return collection.size();
	}

	public void add(Object bin)
	{
		// storeSlot points one past the newest entry; a full ring wraps back to slot 0 and
		// overwrites the oldest.
		if (storeSlot >= collection.size())
		{
			storeSlot = 0;
		}
		collection.setElementAt(bin, storeSlot);
		storeSlot++;
	}

	// returns the nth bin object (latest first)
	public Object getLatest(int pos)
	{
		if (pos < 0)
		{
			return null;
		}
		if (pos >= collection.size())
		{
			return null;
		}
		// With capacity 4 and storeSlot 1, pos 2 gives slot -2, which is corrected to 2. Slots
		// never written yet return null.
		int slot = storeSlot - pos - 1;
		if (slot < 0)
		{
			// correct using the last slot
			slot = collection.size() + slot;
		}
		return collection.elementAt(slot);
	}
}
