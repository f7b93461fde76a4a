package britevan.gui.valueobject;

import britevan.gui.menu.MenuItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * A soft key showing a value: the value's label as its title and, below it in the given font,
 * the value's long label (the text of the value, such as an address). It redraws when the value
 * changes.
 */
public class ValueButton extends MenuItem
{
    private static final Color VALUE_COLOR = new Color(0xFFFF80);

    private final Value value;
    private final Font font;

    public ValueButton(String contextString, Value value, Font font)
    {
        super(value.getLabel(), contextString);
        this.value = value;
        this.font = font;
        value.addValueListener(new ValueListener()
        {
            public void valueChanged(ValueInterface vi)
            {
                repaint();
            }
        });
    }

    protected void drawExtras(Graphics g, int offset, int blockStart, int blockWidth, int blockY)
    {
        g.setFont(font);
        g.setColor(isEnabled() ? VALUE_COLOR : Color.gray);
        drawLines(g, value.getLongLabel(), offset + 6, blockStart + g.getFontMetrics().getAscent(), blockWidth - 12);
    }
}
