package britevan.gui.menu;

import britevan.gui.widgets.EListModel;

import java.util.EventObject;

/**
 * The selection of an item of a list: the new and the previous index, and the list.
 */
public class ItemSelectionEvent extends EventObject {
    private final EListModel model;
    private final int index;
    private final int oldIndex;
    private final Object value;

    public ItemSelectionEvent(Object source, EListModel model, int index, int oldIndex, Object value) {
        super(source);
        this.model = model;
        this.index = index;
        this.oldIndex = oldIndex;
        // The value is the item at index, or null when index points at no item.
        this.value = value;
    }

    public EListModel getModel() {
        return model;
    }

    public int getIndex() {
        return index;
    }

    public int getOldIndex() {
        return oldIndex;
    }

    public Object getValue() {
        return value;
    }
}
