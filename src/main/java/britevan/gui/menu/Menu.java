package britevan.gui.menu;

/**
 * A titled set of MenuPanel.SLOTS menu items; missing items leave blank slots. The item array is
 * the menu's own, so callers may replace entries in it.
 */
public class Menu {
    private String title;
    /**
     * Always SLOTS long, whatever the constructor gets; empty slots stay null.
     */
    private MenuItem[] items = new MenuItem[MenuPanel.SLOTS];
    private int defaultItem = -1;

    public Menu(String title, MenuItem[] items) {
        this(title, items, -1);
    }

    /**
     * @param defaultItem index of the item focused when the menu is shown, -1 for none
     */
    public Menu(String title, MenuItem[] items, int defaultItem) {
        this.title = title;
        // Items past SLOTS are dropped, and a shorter array leaves the last slots null. Later
        // changes to the caller's array do not reach this menu.
        System.arraycopy(items, 0, this.items, 0, Math.min(items.length, MenuPanel.SLOTS));
        this.defaultItem = defaultItem;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MenuItem[] getItems() {
        return items;
    }

    public void setMenuItem(MenuItem item, int index) {
        // The index must be 0 to SLOTS - 1.
        items[index] = item;
    }

    public int getDefaultItem() {
        return defaultItem;
    }

    /** The item focused when the menu is shown, -1 for none. */
    public void setDefaultItem(int index) {
        defaultItem = index;
    }
}
