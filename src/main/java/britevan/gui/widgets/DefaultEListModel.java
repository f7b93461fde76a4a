/*
 * Copies the array's items, in order, into a new Vector behind a VectorEListModel, so later writes
 * to the array do not reach the model.
 */
package britevan.gui.widgets;

import java.util.Vector;

/**
 * An EListModel filled from an array.
 */
public class DefaultEListModel extends VectorEListModel {
    public DefaultEListModel(Object[] items) {
        super(toVector(items));
    }

    private static Vector toVector(Object[] items) {
        Vector v = new Vector(items.length);
        for (int i = 0; i < items.length; i++) v.addElement(items[i]);
        return v;
    }
}
