package britevan.gui.menu;

/**
 * Told when an item of a list button was selected.
 */
public interface ItemSelectionListener {
    /**
     * The event's value is null when its index points at no item.
     */
    void itemSelected(ItemSelectionEvent e);
}
