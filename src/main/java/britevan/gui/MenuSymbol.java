package britevan.gui;

import java.awt.Color;
import java.awt.Graphics;

/**
 * The small arrow drawn on a menu item that leads to a further menu or screen.
 */
public class MenuSymbol {
    private static final Color COLOR = Color.white;

    /** Draw the arrow at the right bottom corner of the item's block. */
    public static void draw(Graphics g, int offset, int blockStart, int blockWidth, int blockY) {
        // The arrow's left edge is 12 px in from the block's right edge, and its top is 12 px
        // above blockY.
        int x = offset + blockWidth - 12;
        int y = blockY - 12;
        g.setColor(COLOR);
        // A right-pointing triangle 6 px wide and 8 px high.
        g.fillPolygon(new int[] {x, x + 6, x}, new int[] {y, y + 4, y + 8}, 3);
    }
}
