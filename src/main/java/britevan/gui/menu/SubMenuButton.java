package britevan.gui.menu;

import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A menu item whose menu replaces the menu it sits in. The last slot of the sub-menu holds a
 * cancel button that brings the parent menu back.
 */
public class SubMenuButton extends SimpleMenuButton {
    private final PushButton cancelButton;
    private Menu parentMenu;

    public SubMenuButton(String text, String contextString, Menu menu) {
        this(text, contextString, menu, false);
    }

    /** The flag is accepted for the callers that give it; both forms behave alike. */
    public SubMenuButton(String text, String contextString, Menu menu, boolean flag) {
        super(text, contextString, menu);
        // Shares this button's help context.
        cancelButton = new PushButton(Text.Cancel, contextString, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                returnToParent();
            }
        });
        // Overwrites whatever the given menu held in its last slot.
        menu.setMenuItem(cancelButton, MenuPanel.SLOTS - 1);
    }

    public PushButton getCancelButton() {
        return cancelButton;
    }

    public void setCancelButtonTitle(String title) {
        cancelButton.setText(title);
    }

    /** Text shown below the title, e.g. the choice made in the sub-menu. */
    public void setSubText(String text) {
        setBodyText(text);
    }

    public void press() {
        MenuPanel panel = getMenuPanel();
        if (panel == null) return;
        // Taken on every press, so nested sub-menus each return one level.
        parentMenu = panel.getMenu();
        panel.installMenu(getMenu());
    }

    /**
     * A copy of the given sub-menu styled like the menu shown in the parent panel: its title at
     * the top and this button's cancel button at the bottom.
     */
    protected Menu giveSubMenuTheSameTopBottomStyle(Menu subMenu, MenuPanel parent) {
        // The Menu constructor copies the items, so putting the cancel button in below leaves
        // subMenu unchanged.
        Menu menu = new Menu(parent.getMenu().getTitle(), subMenu.getItems(), subMenu.getDefaultItem());
        menu.setMenuItem(cancelButton, MenuPanel.SLOTS - 1);
        return menu;
    }

    /** Make the given menu the one this button opens. */
    protected void configureSubMenu(Menu menu) {
        // Only swaps the menu; the cancel button is not added to it here.
        setMenu(menu);
    }

    /** Show the parent menu again with this button focused. */
    protected void returnToParent() {
        // The cancel button's panel is the one showing the sub-menu. Nothing happens until a press
        // has stored a parent.
        MenuPanel panel = cancelButton.getMenuPanel();
        if (panel == null || parentMenu == null) return;
        panel.installMenu(parentMenu);
        panel.focusButton(this);
    }
}
