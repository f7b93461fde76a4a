/*
 * Draws several text chunks side by side on one baseline, each in its own colour and font, and
 * aligns them as one block within the component. The preferred size is the summed width and the
 * tallest line height of the chunks, and painting measures them the same way before placing the
 * block; the minimum size is the preferred size.
 */
package britevan.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A light text label made of chunks drawn side by side, each with its own colour and font.
 * Horizontal alignment is CENTER, LEFT or RIGHT; vertical alignment TOP, BOTTOM or CENTER.
 */
public class ELabel extends JComponent {

	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int CENTER = 2;
	public static final int LEFT = 3;
	public static final int RIGHT = 4;

	private final String[] texts;
	private final Color[] colors;
	private final Font[] fonts;
	private int hAlignment = LEFT;
	private int vAlignment = CENTER;

	/**
	 * A label of the given number of empty chunks; set them with setChunk and setChunkAttributes.
	 */
	public ELabel(int chunks) {
		// Every chunk starts as an empty string rather than null, so width sums and drawing need
		// no null check; colour and font stay null until set.
		texts = new String[chunks];
		colors = new Color[chunks];
		fonts = new Font[chunks];
		for (int i = 0; i < chunks; i++) {
			texts[i] = "";
		}
	}

	/**
	 * A one-chunk label.
	 */
	public ELabel(String text, Color color, Font font, int hAlignment, int vAlignment) {
		this(1);
		texts[0] = text;
		colors[0] = color;
		fonts[0] = font;
		this.hAlignment = hAlignment;
		this.vAlignment = vAlignment;
	}

	public void setChunk(int index, String text) {
		texts[index] = text == null ? "" : text;
		repaint();
	}

	public void setChunkAttributes(int index, Color color, Font font) {
		colors[index] = color;
		fonts[index] = font;
		repaint();
	}

	public void setVAlignment(int vAlignment) {
		this.vAlignment = vAlignment;
		repaint();
	}

	/**
	 * The whole text, all chunks joined.
	 */
	public String getText() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < texts.length; i++) {
			buf.append(texts[i]);
		}
		return buf.toString();
	}

	/**
	 * A chunk with no font of its own uses the component's font; when that is null too, the chunk
	 * is skipped in sizing and in painting.
	 */
	private Font fontOf(int i) {
		return fonts[i] != null ? fonts[i] : getFont();
	}

	public Dimension getPreferredSize() {
		// A size set explicitly, as for a fixed value box, overrides the measured one.
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		int width = 0;
		int height = 0;
		for (int i = 0; i < texts.length; i++) {
			Font font = fontOf(i);
			if (font == null) {
				continue;
			}
			FontMetrics fm = getFontMetrics(font);
			width += fm.stringWidth(texts[i]);
			height = Math.max(height, fm.getHeight());
		}
		return new Dimension(width, height);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	protected void paintComponent(Graphics g) {
		int width = 0;
		int ascent = 0;
		int height = 0;
		for (int i = 0; i < texts.length; i++) {
			Font font = fontOf(i);
			if (font == null) {
				continue;
			}
			FontMetrics fm = g.getFontMetrics(font);
			width += fm.stringWidth(texts[i]);
			ascent = Math.max(ascent, fm.getAscent());
			height = Math.max(height, fm.getHeight());
		}
		int x;
		switch (hAlignment) {
		case RIGHT:
			x = getWidth() - width;
			break;
		case CENTER:
			x = (getWidth() - width) / 2;
			break;
		default:
			x = 0;
		}
		int y;
		switch (vAlignment) {
		case TOP:
			y = ascent;
			break;
		case BOTTOM:
			y = getHeight() - height + ascent;
			break;
		default:
			// Centres the line box, not the glyphs: in a 30-pixel label with line height 20 and
			// ascent 15, the baseline is at (30 - 20) / 2 + 15 = 20.
			y = (getHeight() - height) / 2 + ascent;
		}
		for (int i = 0; i < texts.length; i++) {
			Font font = fontOf(i);
			if (font == null) {
				continue;
			}
			g.setFont(font);
			g.setColor(colors[i] != null ? colors[i] : getForeground());
			g.drawString(texts[i], x, y);
			// Advances by this chunk's own width, so the next chunk starts where this one ends.
			x += g.getFontMetrics(font).stringWidth(texts[i]);
		}
	}
}
