package britevan.gui.menu;

/**
 * A menu item whose menu is shown in the panel at the other side when pressed, e.g. a button of
 * the left menu opening its items at the right.
 */
public class SimpleMenuButton extends MenuButton {

    public SimpleMenuButton(String text, String contextString, Menu menu) {
        super(text, contextString, menu);
    }

    public void press() {
        MenuPanel panel = getMenuPanel();
        MenuPanel other = panel == null ? null : panel.getOtherMenu();
        if (other == null) return;
        // The same Menu object is installed, so its items now report the other panel as theirs.
        other.installMenu(getMenu());
    }
}
