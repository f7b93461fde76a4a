package britevan.gui.valueobject;

import britevan.gui.menu.AlphaEditScreen;
import britevan.gui.menu.MenuItem;

import java.awt.Font;
import java.awt.Graphics;

/**
 * A soft key showing a value: the value's label as its title and, below it in the given font,
 * the value's long label (the text of the value, such as an address). It redraws when the value
 * changes; pressed, it opens an editor for that text.
 */
public class ValueButton extends MenuItem
{
    private final Value value;
    private final Font font;

    public ValueButton(String contextString, Value value, Font font)
    {
        super(value.getLabel(), contextString);
        this.value = value;
        this.font = font;
        // The listener stays on the value for as long as the value lives, so the value keeps this
        // button reachable.
        value.addValueListener(new ValueListener()
        {
            public void valueChanged(ValueInterface vi)
            {
                repaint();
            }
        });
    }

    /** Opens a screen to type the value's text; Enter keeps what was typed, Cancel the old text. */
    public void press()
    {
        getScreenManager().pushScreen(new AlphaEditScreen(value.getLabel(), value.getLongLabel(), null,
            new AlphaEditScreen.AlphaEditScreenExitListener()
            {
                public void alphaEditScreenExit(int flag, String text)
                {
                    if (flag == AlphaEditScreen.EXIT_DONE)
                    {
                        // setLongLabel tells no listeners, so the button has to repaint itself.
                        value.setLongLabel(text);
                        repaint();
                    }
                }
            }));
    }

    protected void drawExtras(Graphics g, int offset, int blockStart, int blockWidth, int blockY)
    {
        g.setFont(font);
        g.setColor(isEnabled() ? BODY_COLOR : DISABLED_COLOR);
        // The first line's baseline sits one ascent below blockStart; the text is inset 6 pixels
        // on each side, hence the width minus 12.
        drawLines(g, value.getLongLabel(), offset + 6, blockStart + g.getFontMetrics().getAscent(), blockWidth - 12);
    }
}
