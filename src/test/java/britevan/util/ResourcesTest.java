package britevan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Font;

import org.junit.Test;

/**
 * Resources read from the shipped property files, and plain defaults for what is missing.
 */
public class ResourcesTest
{
    @Test
    public void readsTheShippedFile()
    {
        Resources res = Resources.getResources("britevan.gui.analyzer.TraceAnalyzer");
        assertEquals(Color.white, res.getColor("value.color"));
        assertEquals(Font.BOLD, res.getFont("value.font").getStyle());
        HydroBorderPainterConfig border = res.getBorderConfig("chartBorder");
        assertEquals(2, border.getThickness());
        assertEquals(4, border.getInsets().left);
    }

    @Test
    public void missingFileAndKeysGiveDefaults()
    {
        Resources res = Resources.getResources("britevan.no.such.file");
        assertNull(res.getString("anything"));
        assertEquals(0, res.getInt("width"));
        assertEquals(Color.white, res.getColor("color"));
        assertEquals(12, res.getFont("font").getSize());
        assertEquals(1, res.getBorderConfig("border").getThickness());
    }
}
