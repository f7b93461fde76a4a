package britevan.gui.menu;

import britevan.gui.ScreenManager;
import britevan.measurement.MeasurementFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

/**
 * One soft key of a menu. The MenuPanel that shows it paints it in its slot and calls press()
 * when the key is pressed. The text may hold line breaks ("\n").
 */
public class MenuItem {
    protected static final Font TEXT_FONT = new Font("SansSerif", Font.BOLD, 12);
    protected static final Font BODY_FONT = new Font("SansSerif", Font.PLAIN, 11);
    protected static final Color TEXT_COLOR = Color.white;
    protected static final Color DISABLED_COLOR = Color.gray;
    protected static final Color BODY_COLOR = new Color(0xFFFF80);

    private String text;
    private String bodyText = "";
    private String contextString;
    private boolean enabled = true;
    private MenuPanel menuPanel;

    public MenuItem(String text, String contextString) {
        // Null text is kept as "" so paint and toString need no null checks.
        this.text = text == null ? "" : text;
        this.contextString = contextString;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        repaint();
    }

    /** The second block of text below the title, e.g. the current value. */
    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText == null ? "" : bodyText;
        repaint();
    }

    /** The help context of this item. */
    public String getContextString() {
        return contextString;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        repaint();
    }

    /** Called when the soft key of this item is pressed. */
    public void press() {
    }

    /** Called right after this item is shown in the given panel. */
    public void addNotify(MenuPanel parent) {
    }

    /** Called right before this item is taken out of its panel. */
    public void removeNotify() {
    }

    /**
     * Set only by MenuPanel, when it installs or removes the item.
     */
    void setMenuPanel(MenuPanel panel) {
        menuPanel = panel;
    }

    /** The panel showing this item, or null. */
    public MenuPanel getMenuPanel() {
        return menuPanel;
    }

    /**
     * Falls back to the factory's screen manager while the item is in no panel, or its panel has
     * none.
     */
    public ScreenManager getScreenManager() {
        if (menuPanel != null && menuPanel.getScreenManager() != null) {
            return menuPanel.getScreenManager();
        }
        return MeasurementFactory.instance().getScreenManager();
    }

    public void repaint() {
        // Changes made while the item is not shown need no repaint; the panel paints the current
        // state when it installs the item.
        if (menuPanel != null) menuPanel.repaint();
    }

    /**
     * Paint this item in a slot of the given size: the title lines at the top, the body text
     * below them, then the extras.
     */
    public void paint(Graphics g, int width, int height) {
        g.setFont(TEXT_FONT);
        FontMetrics fm = g.getFontMetrics();
        // Top margin of 4 px. drawString takes the baseline, hence the ascent.
        int y = 4 + fm.getAscent();
        g.setColor(isEnabled() ? TEXT_COLOR : DISABLED_COLOR);
        // 6 px margins on both sides. With one line of 16 px height, y moves from 4 + ascent to 20
        // + ascent.
        y = drawLines(g, text, 6, y, width - 12);
        // Top of the body block: the bottom of the title lines, measured with the title font. With
        // empty text this is 4.
        int blockStart = y - fm.getAscent();
        if (bodyText.length() > 0) {
            g.setFont(BODY_FONT);
            g.setColor(isEnabled() ? BODY_COLOR : DISABLED_COLOR);
            y = drawLines(g, bodyText, 6, y, width - 12);
        }
        drawExtras(g, 0, blockStart, width, height);
    }

    /** Draw the lines of s from (x, y); returns the baseline below the last line. */
    protected int drawLines(Graphics g, String s, int x, int y, int width) {
        FontMetrics fm = g.getFontMetrics();
        // StringTokenizer skips empty tokens, so "a\n\nb" draws two lines with no blank one
        // between.
        StringTokenizer st = new StringTokenizer(s, "\n");
        while (st.hasMoreTokens()) {
            g.drawString(st.nextToken(), x, y);
            y += fm.getHeight();
        }
        return y;
    }

    /**
     * Hook for subclasses that draw more than text, e.g. a menu arrow.
     * @param offset x of the slot
     * @param blockStart y where the body block starts
     * @param blockWidth width of the slot
     * @param blockY height of the slot
     */
    protected void drawExtras(Graphics g, int offset, int blockStart, int blockWidth, int blockY) {
    }

    public String toString() {
        return getClass().getName() + "[" + text.replace('\n', ' ') + "]";
    }
}
