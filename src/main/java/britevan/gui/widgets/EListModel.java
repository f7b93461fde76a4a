package britevan.gui.widgets;

/**
 * An editable list of items shown by a list button.
 */
public interface EListModel {
    int size();

    Object getItem(int index);

    void insertItem(int index, Object value);

    void deleteItem(int index);

    void addListDataListener(EListDataListener listener);

    void removeListDataListener(EListDataListener listener);

    /**
     * Lets callers announce changes made without insertItem or deleteItem.
     */
    void fireListDataChanged();
}
