package britevan.gui.menu;

/**
 * Makes the item added when a new entry is inserted in an editable list.
 */
public interface NewItemCreator {
    /**
     * The returned object is the entry inserted into the list.
     */
    Object createNewItem();
}
