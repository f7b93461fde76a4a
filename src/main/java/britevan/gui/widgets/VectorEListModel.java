/*
 * Keeps the Vector it is given as its items rather than a copy. Changes made straight to that
 * Vector reach the model without telling listeners, while insertItem and deleteItem tell every
 * listener after each change.
 */
package britevan.gui.widgets;

import java.util.Vector;

/**
 * An EListModel held in a Vector.
 */
public class VectorEListModel implements EListModel {
    private final Vector items;
    private final Vector listeners = new Vector();

    public VectorEListModel(Vector items) {
        this.items = items;
    }

    public int size() {
        return items.size();
    }

    public Object getItem(int index) {
        return items.elementAt(index);
    }

    /**
     * The index must lie between 0 and size(); out of that range the Vector throws before any
     * listener is told.
     */
    public void insertItem(int index, Object value) {
        items.insertElementAt(value, index);
        fireListDataChanged();
    }

    public void deleteItem(int index) {
        items.removeElementAt(index);
        fireListDataChanged();
    }

    public void addListDataListener(EListDataListener listener) {
        // There is no duplicate check, so a listener added twice is told twice of each change.
        listeners.addElement(listener);
    }

    public void removeListDataListener(EListDataListener listener) {
        listeners.removeElement(listener);
    }

    public void fireListDataChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            ((EListDataListener) listeners.elementAt(i)).listDataChanged(this);
        }
    }
}
