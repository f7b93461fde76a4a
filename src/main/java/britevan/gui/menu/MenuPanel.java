package britevan.gui.menu;

import britevan.gui.ScreenManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * The column of soft keys at one side of the main window: the menu title at the top, SLOTS
 * menu items, and a footer with a status dot at the bottom. Clicking a slot presses its key.
 */
public class MenuPanel extends JPanel {
    public static final Color BG_COLOR = new Color(0x202040);
    public static final int SLOTS = 7;

    private static final Color SLOT_COLOR = new Color(0x404080);
    private static final Color FOCUS_COLOR = new Color(0x6060C0);
    private static final Color TITLE_COLOR = Color.white;
    private static final Font TITLE_FONT = new Font("SansSerif", Font.BOLD, 12);
    private static final Font FOOTER_FONT = new Font("SansSerif", Font.PLAIN, 10);
    private static final int TITLE_HEIGHT = 22;
    private static final int FOOTER_HEIGHT = 18;

    private final ScreenManager screenManager;
    /**
     * Stands in for a null menu; its SLOTS null items paint nothing and press nothing.
     */
    private final Menu emptyMenu = new Menu("", new MenuItem[0]);
    private Menu menu = emptyMenu;
    private MenuItem selectedItem;
    private MenuPanel otherMenu;
    private String footer = "";
    private Color gpsDotColor;
    private boolean buttonsEnabled = true;

    public MenuPanel(ScreenManager screenManager) {
        this.screenManager = screenManager;
        setBackground(BG_COLOR);
        setPreferredSize(new Dimension(100, 400));
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Inverse of the slot bounds in paintComponent: with an area of 360 px, y = 100
                // gives (78 * 7) / 360 = 1.
                int slot = (e.getY() - TITLE_HEIGHT) * SLOTS / getSlotAreaHeight();
                // Clicks on the title or the footer (slot 7 or more) are ignored. The y check is
                // needed because integer division rounds a small negative offset to slot 0.
                if (e.getY() >= TITLE_HEIGHT && slot < SLOTS) invokeButton(slot);
            }
        });
    }

    public ScreenManager getScreenManager() {
        return screenManager;
    }

    /** The panel at the other side of the window, where this panel's sub-menus are shown. */
    public MenuPanel getOtherMenu() {
        return otherMenu;
    }

    public void setOtherMenu(MenuPanel otherMenu) {
        this.otherMenu = otherMenu;
    }

    /** Show the given menu, focusing its default item. */
    public void installMenu(Menu m) {
        if (m == null) m = emptyMenu;
        // Must run before menu is replaced, so the old items get removeNotify.
        removeItems();
        menu = m;
        selectedItem = null;
        MenuItem[] items = menu.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                items[i].setMenuPanel(this);
                items[i].addNotify(this);
            }
        }
        // The default index must be below SLOTS; any negative value means no focus.
        if (menu.getDefaultItem() >= 0) selectedItem = items[menu.getDefaultItem()];
        repaint();
    }

    private void removeItems() {
        MenuItem[] items = menu.getItems();
        for (int i = 0; i < items.length; i++) {
            // An item that has since moved to another panel keeps that panel and gets no
            // removeNotify.
            if (items[i] != null && items[i].getMenuPanel() == this) {
                items[i].removeNotify();
                items[i].setMenuPanel(null);
            }
        }
    }

    /** Show no menu. */
    public void clear() {
        installMenu(null);
    }

    public Menu getMenu() {
        return menu;
    }

    public MenuItem[] getMenuItems() {
        return menu.getItems();
    }

    /** Put an item in a slot of the menu shown. */
    public void setMenuItem(MenuItem item, int index) {
        MenuItem old = menu.getItems()[index];
        if (old != null && old.getMenuPanel() == this) {
            old.removeNotify();
            old.setMenuPanel(null);
        }
        // Focus stays on the slot when its item is replaced.
        if (selectedItem == old) selectedItem = item;
        menu.setMenuItem(item, index);
        if (item != null) {
            item.setMenuPanel(this);
            item.addNotify(this);
        }
        repaint();
    }

    public MenuItem getSelectedItem() {
        return selectedItem;
    }

    /** Highlight the given item (null for none). */
    public void focusButton(MenuItem item) {
        selectedItem = item;
        repaint();
    }

    /** Press the soft key of the given slot: focus its item and press it, if it is enabled. */
    public void invokeButton(int index) {
        // Also blocks presses from mouse clicks; painting does not change.
        if (!buttonsEnabled || index < 0 || index >= SLOTS) return;
        MenuItem item = menu.getItems()[index];
        if (item == null || !item.isEnabled()) return;
        // Focus is set before press, so a press that installs another menu ends with that menu's
        // own focus.
        focusButton(item);
        item.press();
    }

    public void setButtonsEnabled(boolean enabled) {
        buttonsEnabled = enabled;
        repaint();
    }

    public void setFooter(String footer) {
        this.footer = footer == null ? "" : footer;
        repaint();
    }

    /** Color of the dot beside the footer, null for none. */
    public void setGpsDotColor(Color c) {
        gpsDotColor = c;
        repaint();
    }

    /** Redraw after the items changed state, e.g. when a screen was popped. */
    public void updateAfterPop() {
        repaint();
    }

    private int getSlotAreaHeight() {
        // At least SLOTS, so the slot division in the mouse handler never divides by zero.
        return Math.max(SLOTS, getHeight() - TITLE_HEIGHT - FOOTER_HEIGHT);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int w = getWidth();
        g.setColor(TITLE_COLOR);
        String title = menu.getTitle() == null ? "" : menu.getTitle().replace('\n', ' ');
        // a long title is drawn smaller, down to 9 points, to fit the panel
        Font font = TITLE_FONT;
        // Shrinks 1 pt per step. A title still too wide at 9 pt runs past the right edge.
        while (font.getSize() > 9 && g.getFontMetrics(font).stringWidth(title) > w - 4) {
            font = font.deriveFont(font.getSize2D() - 1);
        }
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        // Centered, but never left of x = 2.
        g.drawString(title, Math.max(2, (w - fm.stringWidth(title)) / 2), 4 + fm.getAscent());

        int area = getSlotAreaHeight();
        MenuItem[] items = menu.getItems();
        for (int i = 0; i < SLOTS; i++) {
            // Bounds come from i * area / SLOTS, so rounding spreads over all slots and the last
            // one ends at the footer. In a 400 px panel the area is 360: slot 0 runs from 22 to
            // 73, slot 1 from 73 to 124.
            int y = TITLE_HEIGHT + i * area / SLOTS;
            // Leaves a 3 px gap below each slot.
            int h = TITLE_HEIGHT + (i + 1) * area / SLOTS - y - 3;
            MenuItem item = items[i];
            if (item == null) continue;
            g.setColor(item == selectedItem ? FOCUS_COLOR : SLOT_COLOR);
            g.fillRect(2, y, w - 4, h);
            // The item paints in slot coordinates, clipped to its slot.
            Graphics ig = g.create(2, y, w - 4, h);
            item.paint(ig, w - 4, h);
            ig.dispose();
        }

        int fy = getHeight() - FOOTER_HEIGHT;
        g.setFont(FOOTER_FONT);
        g.setColor(TITLE_COLOR);
        int x = 4;
        if (gpsDotColor != null) {
            g.setColor(gpsDotColor);
            // The dot is 8 px; the footer text moves 12 px right to clear it.
            g.fillOval(x, fy + 5, 8, 8);
            x += 12;
        }
        g.setColor(TITLE_COLOR);
        g.drawString(footer, x, fy + 4 + g.getFontMetrics().getAscent());
    }
}
