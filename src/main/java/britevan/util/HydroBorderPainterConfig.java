package britevan.util;

import java.awt.Color;
import java.awt.Insets;

/**
 * How a rounded ("hydro") border is painted around a panel: the line colour, the fill behind the
 * panel, the line thickness, the corner arc and the space between the line and the content.
 * Resources.getBorderConfig builds one from a resource file.
 */
public class HydroBorderPainterConfig
{
    private final Color color;
    private final Color background;
    private final int thickness;
    private final int arc;
    private final Insets insets;

    /**
     * The insets object is stored as passed in. Callers of getInsets receive copies of it.
     */
    public HydroBorderPainterConfig(Color color, Color background, int thickness, int arc, Insets insets)
    {
        this.color = color;
        this.background = background;
        this.thickness = thickness;
        this.arc = arc;
        this.insets = insets;
    }

    public Color getColor()
    {
        return color;
    }

    public Color getBackground()
    {
        return background;
    }

    public int getThickness()
    {
        return thickness;
    }

    public int getArc()
    {
        return arc;
    }

    /**
     * The space the border takes on each side, line included.
     */
    public Insets getInsets()
    {
        // Insets is mutable, so a clone is returned to stop callers from changing the shared
        // config.
        return (Insets) insets.clone();
    }
}
