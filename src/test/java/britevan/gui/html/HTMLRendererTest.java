/*
 * Exercises HTMLRenderer without a window. It checks parse's token list, variable replacement, and
 * wrapping and scrolling measured by painting into a BufferedImage. It also checks
 * HTMLHelpScreen's page lookup. Each layout check paints first and then reads the content height.
 */
package britevan.gui.html;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The renderer's parsing and layout rules, drawn into an image (no window), and the help
 * page fallback.
 */
public class HTMLRendererTest {

    @Test
    public void testParseSplitsTagsAndText() {
        // Six tokens are expected: "lead" with tag 0, "Title" as h1 (type 1) with a line break
        // after it, the closing h1, "Body " marked with a break before from <br>, the bold text,
        // and " end". <br> makes no token of its own.
        Vector tokens = HTMLRenderer.parse("lead<h1>Title</h1><br>Body <b>bold</b> end");
        assertEquals(6, tokens.size());
        HTMLToken lead = (HTMLToken) tokens.elementAt(0);
        assertEquals("lead", lead.getText());
        assertEquals(0, lead.getTagType());
        HTMLToken title = (HTMLToken) tokens.elementAt(1);
        assertEquals("Title", title.getText());
        assertEquals(1, title.getTagType());
        assertTrue(title.isNewLineAfter());
        assertEquals(1, ((HTMLToken) tokens.elementAt(2)).getCloseTagType());
        HTMLToken br = (HTMLToken) tokens.elementAt(3);
        assertTrue(br.isNewLineBefore());
        assertEquals("Body ", br.getText());
        assertEquals(" end", ((HTMLToken) tokens.elementAt(5)).getText());
    }

    @Test
    public void testVariablesAndWrappingAndScrolling() {
        HTMLRenderer renderer = new HTMLRenderer();
        renderer.addVariableReplacment("$SETTINGS$", "state1");
        assertEquals("Delete state1? state1", renderer.replaceVariables("Delete $SETTINGS$? $SETTINGS$"));
        StringBuffer text = new StringBuffer("<html><body>Delete $SETTINGS$?");
        // Sixty words make the text wrap at width 120 well past the 40-pixel height, so scrolling
        // has room.
        for (int i = 0; i < 60; i++) {
            text.append(" word");
        }
        renderer.setText(text.append("</body></html>").toString());
        renderer.setSize(120, 40);
        int narrow = paint(renderer);
        assertTrue(narrow > 40);
        renderer.setSize(2000, 40);
        // At width 2000 fewer lines wrap, so the content is less tall.
        assertTrue(narrow > paint(renderer));

        renderer.setSize(120, 40);
        paint(renderer);
        // Scrolling is clamped: below 0 it stops at 0, and past the end at content height minus
        // view height (narrow - 40). A further -5 then gives narrow - 45.
        renderer.scrollBy(-50);
        assertEquals(0, renderer.getScrollOffset());
        renderer.scrollBy(10000);
        assertEquals(narrow - 40, renderer.getScrollOffset());
        renderer.scrollBy(-5);
        assertEquals(narrow - 45, renderer.getScrollOffset());
        // New text starts from the top, with the offset at 0.
        renderer.setText("<h1>New</h1>");
        assertEquals(0, renderer.getScrollOffset());
    }

    @Test
    public void testHelpFallsBackToEnclosingContextThenContents() {
        // A lookup drops the part after '.' or '$' to reach the enclosing screen's page. An
        // unknown name or null falls back to the "index" page.
        assertEquals(HTMLManager.getPage("SystemScreen"), HTMLHelpScreen.findPage("SystemScreen.ip.admin"));
        assertEquals(HTMLManager.getPage("SystemScreen"), HTMLHelpScreen.findPage("SystemScreen$ConfirmSettingsDeleteMessageScreen"));
        assertEquals(HTMLManager.getPage("index"), HTMLHelpScreen.findPage("NoSuchScreen.setup"));
        assertEquals(HTMLManager.getPage("index"), HTMLHelpScreen.findPage(null));
        assertTrue(HTMLHelpScreen.isHelpEnabled());
    }

    /** Paints into an image and returns the height the content took. */
    private static int paint(HTMLRenderer renderer) {
        // The image is the renderer's own size; its graphics are disposed after painting.
        BufferedImage image = new BufferedImage(renderer.getWidth(), renderer.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        renderer.paint(g);
        g.dispose();
        return renderer.getContentHeight();
    }
}
