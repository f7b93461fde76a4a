package britevan.gui.menu;

/**
 * A menu item that leads to a menu of further items.
 */
public abstract class MenuButton extends MenuItem {
    private Menu menu;

    public MenuButton(String text, String contextString, Menu menu) {
        super(text, contextString);
        this.menu = menu;
    }

    public Menu getMenu() {
        return menu;
    }

    protected void setMenu(Menu menu) {
        this.menu = menu;
    }

    /** Put an item in a slot of this button's menu. */
    public void addMenuItem(int index, MenuItem item) {
        // Writes the menu's array only; a panel showing this menu is not told, unlike with
        // MenuPanel.setMenuItem.
        menu.setMenuItem(item, index);
    }
}
