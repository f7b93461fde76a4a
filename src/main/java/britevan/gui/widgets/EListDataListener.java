package britevan.gui.widgets;

/**
 * Told when the contents of an EListModel change.
 */
public interface EListDataListener {
    /**
     * Called after every insert or delete, with the model that changed.
     */
    void listDataChanged(EListModel model);
}
