package britevan.gui.html;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Draws a small piece of HTML: headings, bold, italic and underlined text, line breaks,
 * paragraphs, rules and bulleted list items, with words wrapped to the component's width. The
 * text may hold variables such as $SETTINGS$, replaced by the values added for them.
 */
public class HTMLRenderer extends JComponent {

	private static final int MARGIN = 6;

	private String text = "";

	/**
	 * Null means the text must be parsed again. setText and addVariableReplacment set it back to
	 * null.
	 */
	private Vector tokens = null;

	private Hashtable variables = new Hashtable();

	private int scrollOffset = 0;

	/**
	 * This is set only by painting. Until the first paint it is 0, so scrollBy keeps the offset at
	 * 0.
	 */
	private int contentHeight = 0;

	public HTMLRenderer() {
		setOpaque(true);
		setBackground(Color.white);
		setForeground(Color.black);
		setFont(new Font("SansSerif", Font.PLAIN, 12));
	}

	/**
	 * Sets the HTML to show and scrolls back to its top. It is parsed again on the next render
	 * or paint.
	 */
	public void setText(String inText) {
		text = (inText == null) ? "" : inText;
		tokens = null;
		scrollOffset = 0;
	}

	public String getText() {
		return text;
	}

	/**
	 * Every later rendering shows value in place of name.
	 */
	public void addVariableReplacment(String name, String value) {
		variables.put(name, value);
		tokens = null;
	}

	/**
	 * Parses the text into tokens and repaints.
	 */
	public void render() {
		tokens = parse(replaceVariables(text));
		repaint();
	}

	/**
	 * Scrolls by the given number of pixels (negative scrolls up), kept within the page.
	 */
	public void scrollBy(int pixels) {
		// The limit is the content height minus the visible height. For example, content 900 high
		// in a view 300 high scrolls from 0 to 600.
		int max = Math.max(0, contentHeight - getHeight());
		scrollOffset = Math.max(0, Math.min(max, scrollOffset + pixels));
		repaint();
	}

	int getContentHeight() {
		return contentHeight;
	}

	int getScrollOffset() {
		return scrollOffset;
	}

	String replaceVariables(String in) {
		String out = in;
		// Hashtable order is unspecified, so if one variable's value contains another variable's
		// name, the result depends on that order.
		for (Enumeration e = variables.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			String value = (String) variables.get(name);
			int i = out.indexOf(name);
			while (i >= 0) {
				out = out.substring(0, i) + value + out.substring(i + name.length());
				// The search resumes after the inserted value, so a value containing its own name
				// does not loop forever.
				i = out.indexOf(name, i + value.length());
			}
		}
		return out;
	}

	/**
	 * The piece before the first '<' is plain text; each piece after a '<' is one tag with the
	 * text that follows it.
	 */
	static Vector parse(String html) {
		Vector out = new Vector();
		int lt = html.indexOf('<');
		// Text before the first '<' becomes a type 0 token; an empty prefix adds nothing.
		String first = (lt < 0) ? html : html.substring(0, lt);
		if (first.length() > 0) {
			out.addElement(new HTMLToken(first, 0));
		}
		while (lt >= 0) {
			int next = html.indexOf('<', lt + 1);
			// A piece runs to the next '<', so a '<' inside text starts a new piece. Pieces that
			// handleToken returns null for are dropped.
			String piece = (next < 0) ? html.substring(lt + 1) : html.substring(lt + 1, next);
			HTMLToken token = HTMLToken.handleToken(piece);
			if (token != null) {
				out.addElement(token);
			}
			lt = next;
		}
		return out;
	}

	protected void paintComponent(Graphics g) {
		if (tokens == null) {
			tokens = parse(replaceVariables(text));
		}
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(getForeground());
		// Content is drawn shifted up by the offset, and the shift is undone afterwards for any
		// later painting.
		g.translate(0, -scrollOffset);
		contentHeight = layout(g);
		g.translate(0, scrollOffset);
	}

	/**
	 * Draws the tokens and returns the height they took.
	 */
	private int layout(Graphics g) {
		Font base = getFont();
		// When the component is narrower than two margins, there is no right edge and nothing
		// wraps.
		int right = (getWidth() > 2 * MARGIN) ? getWidth() - MARGIN : Integer.MAX_VALUE;
		int heading = 0;
		int bold = 0;
		int italic = 0;
		int underline = 0;
		int x = MARGIN;
		int y = MARGIN;
		int lineHeight = g.getFontMetrics(base).getHeight();
		boolean spacePending = false;
		for (int t = 0; t < tokens.size(); t++) {
			HTMLToken token = (HTMLToken) tokens.elementAt(t);
			int type = token.getTagType();
			int closeType = token.getCloseTagType();
			// These numbers are indexes into HTMLTag.TAGS: 1 to 6 are headings, 7 is B, 8 is I,
			// and 9 (U) and 12 (A) underline.
			if (type >= 1 && type <= 6) {
				// Headings do not nest: the last one opened wins, and any closing heading ends it.
				heading = type;
			} else if (type == 7) {
				bold++;
			} else if (type == 8) {
				italic++;
			} else if (type == 9 || type == 12) {
				underline++;
			}
			if (closeType >= 1 && closeType <= 6) {
				heading = 0;
			} else if (closeType == 7) {
				// Counts never go below zero, so a stray closing tag cannot cancel a later opening
				// tag.
				bold = Math.max(0, bold - 1);
			} else if (closeType == 8) {
				italic = Math.max(0, italic - 1);
			} else if (closeType == 9 || closeType == 12) {
				underline = Math.max(0, underline - 1);
			}
			Font font = base;
			if (heading > 0) {
				// Heading size is the base plus 2 * (7 - level). With a 12 pt base, H1 is 24 pt
				// and H6 is 14 pt.
				font = base.deriveFont(Font.BOLD, base.getSize2D() + 2 * (7 - heading));
			} else if (bold > 0 || italic > 0) {
				// Inside a heading, bold and italic are ignored; the heading font is already bold.
				font = base.deriveFont((bold > 0 ? Font.BOLD : 0) | (italic > 0 ? Font.ITALIC : 0));
			}
			g.setFont(font);
			FontMetrics fm = g.getFontMetrics();
			if (token.isNewLineBefore()) {
				y += lineHeight;
				x = MARGIN;
				lineHeight = fm.getHeight();
				spacePending = false;
				if (token.isDrawLine()) {
					// The rule is drawn through the middle of its own line, and the text continues
					// below it.
					g.drawLine(MARGIN, y + lineHeight / 2, right, y + lineHeight / 2);
					y += lineHeight;
				}
			}
			String s = token.getText();
			if (type == 18) {
				s = "\u2022 " + s;
			}
			// Leading whitespace asks for a space before the first word, unless the word starts a
			// line.
			if (s.length() > 0 && Character.isWhitespace(s.charAt(0))) {
				spacePending = true;
			}
			StringTokenizer words = new StringTokenizer(s);
			while (words.hasMoreTokens()) {
				String word = words.nextToken();
				int space = (spacePending && x > MARGIN) ? fm.charWidth(' ') : 0;
				int w = fm.stringWidth(word);
				// Wraps only when the line already holds something, so a word wider than the line
				// is drawn overflowing instead of looping.
				if (x + space + w > right && x > MARGIN) {
					y += lineHeight;
					x = MARGIN;
					lineHeight = fm.getHeight();
					space = 0;
				}
				x += space;
				// A line is as tall as the tallest font on it.
				lineHeight = Math.max(lineHeight, fm.getHeight());
				g.drawString(word, x, y + fm.getAscent());
				if (underline > 0) {
					g.drawLine(x, y + fm.getAscent() + 1, x + w, y + fm.getAscent() + 1);
				}
				x += w;
				spacePending = true;
			}
			// Text that ends without whitespace lets the next token join its last word, as in
			// "<b>bo</b>ld".
			if (s.length() > 0 && !Character.isWhitespace(s.charAt(s.length() - 1))) {
				spacePending = false;
			}
			if (token.isNewLineAfter()) {
				y += lineHeight;
				x = MARGIN;
				lineHeight = g.getFontMetrics(base).getHeight();
				spacePending = false;
			}
		}
		// The height includes the last line and the bottom margin.
		return y + lineHeight + MARGIN;
	}
}
