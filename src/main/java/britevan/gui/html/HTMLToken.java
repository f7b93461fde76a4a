/*
 * Parses one chunk of HTML markup that starts with a tag name or a '/'. The result is a token
 * holding the tag's index in HTMLTag.TAGS, the closing-tag index, the upper-cased attributes and
 * the text after the tag. handleToken is the entry point: it splits off the tag name and the
 * attribute region, resolves them through determineTagType and determineAttributes, then calls
 * handleLines to set line-break and rule flags from the two indices. A chunk with no '>' becomes a
 * plain text token of type 0.
 */
package britevan.gui.html;

import britevan.util.LogManager;
import britevan.util.Logger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HTMLToken {
	private static final Logger logger = 
		LogManager.getLogger(HTMLToken.class);
	/**
	 * Text after the tag's '>', or the whole chunk when it has no '>'.
	 */
	private String text = "";
	private int tagType = 0;
	/**
	 * Index in HTMLTag.TAGS of a closing tag; stays 0 for opening tags and plain text.
	 */
	private int closeTagType = 0;
	/**
	 * Upper-cased names mapped to unquoted values; stays null when the tag carried no name=value
	 * pair.
	 */
	private Hashtable attributes = null;
	private boolean newLineBefore = false;
	private boolean newLineAfter = false;
	private boolean drawLine = false;
	private boolean startTag = false;

	public HTMLToken(String inText, int inType) {
		setText(inText);
		setTagType(inType);
	}

	public HTMLToken(String inText, int inType, int inCType) {
		setText(inText);
		setTagType(inType);
		setCloseTagType(inCType);
	}

	public void setText(String inText) {
		text = inText;
	}

	private void setTagType(int inType) {
		tagType = inType;
	}

	private void setNewLineBefore(boolean inVal) {
		newLineBefore = inVal;
	}

	private void setNewLineAfter(boolean inVal) {
		newLineAfter = inVal;
	}

	private void setDrawLine(boolean inVal) {
		drawLine = inVal;
	}

	private void setCloseTagType(int inCType) {
		closeTagType = inCType;
	}

	private void setAttributes(Hashtable hash) {
		attributes = hash;
	}

	private void setStartTag(boolean inVal) {
		startTag = inVal;
	}

	public String getText() {
		return text;
	}

	public int getTagType() {
		return tagType;
	}

	public boolean isNewLineBefore() {
		return newLineBefore;
	}

	public boolean isNewLineAfter() {
		return newLineAfter;
	}

	public boolean isDrawLine() {
		return drawLine;
	}

	public int getCloseTagType() {
		return closeTagType;
	}

	public boolean isStartTag() {
		return startTag;
	}

	/**
	 * Keys are stored upper-case, so callers must pass "HREF", not "href". Returns null both when
	 * there are no attributes and when the key is absent.
	 */
	public String getAttribute(String key) {
		try {
			if (attributes == null) {
				return null;
			} else {
				return (String) attributes.get(key);
			}
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * For the chunk 'A HREF="x.htm">Click' this returns "x.htm"; without an HREF it falls back to
	 * the following text, "Click".
	 */
	public String getLinkPage() {
		try {
			String page = getAttribute("HREF");
			return page != null ? page : getText();
		} catch (Exception exc) {
			return getText();
		}
	}

	/**
	 * Splits on whitespace and keeps only pieces containing '='; for example ' HREF="x.htm"
	 * BORDER' gives HREF -> x.htm and drops BORDER. Quotes become spaces and are trimmed, so a
	 * quoted value containing a space is cut at that space.
	 */
	private static Hashtable determineAttributes(String input) {
		try {
			StringTokenizer tokenizer = new StringTokenizer(input);
			Hashtable hash = new Hashtable(7);
			while (tokenizer.hasMoreTokens()) {
				String attStuff = tokenizer.nextToken();
				int equalSign = attStuff.indexOf("=");
				if (equalSign < 0) {
					continue;
				}
				try {
					String key = attStuff.substring(0, equalSign).toUpperCase();
					hash.put(key, attStuff.substring(equalSign + 1).replace(
							'"', ' ').trim());
				} catch (Exception exc) {
				}
			}
			// Returning null instead of an empty table lets getAttribute and toString treat "no
			// attributes" with a single null check.
			return (hash.size() != 0) ? hash : null;
		} catch (Exception exc) {
			return null;
		}
	}

	/**
	 * Matches the entries of HTMLTag.TAGS, case-insensitively; unknown or null input gives 0, the
	 * same as plain text.
	 */
	public static int determineTagType(String input) {
		try {
			for (int i = 0; i < HTMLTag.TAGS.length; i++) {
				if (input.toUpperCase().equals(HTMLTag.TAGS[i])) {
					return i;
				}
			}
			return 0;
		} catch (Exception exc) {
			return 0;
		}
	}

	/**
	 * Must run after both tag types are set, since it reads them. Opening types 1–6 break after;
	 * 10, 18 and 21 break before; 11 breaks before and draws a line; 13 breaks on both sides;
	 * closing types 14 and 22 break before.
	 */
	private void handleLines() {
		try {
			switch (getTagType()) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				setNewLineAfter(true);
				break;
			case 10:
				setNewLineBefore(true);
				break;
			case 11:
				setNewLineBefore(true);
				setDrawLine(true);
				break;
			case 13:
				setNewLineBefore(true);
				setNewLineAfter(true);
				break;
			case 18:
			case 21:
				setNewLineBefore(true);
				break;
			default:
				break;
			}
			switch (getCloseTagType()) {
			case 14:
			case 22:
				setNewLineBefore(true);
				break;
			default:
				break;
			}
		} catch (Exception exc) {
		}
	}

	public static HTMLToken handleToken(String token) {
		try {
			HTMLToken temp = null;
			// Trace for 'A HREF="x.htm">Click': close is 14, space is 1 and slash is -1, so this
			// is a start tag.
			int close = token.indexOf(">");
			if (close == -1) {
				return new HTMLToken(token, 0);
			}
			int space = token.indexOf(" ");
			int slash = token.indexOf("/");
			int cType = 0;
			boolean startTag = false;
			int offset = 1; // skips the leading slash
			if (slash == 0) { // close tag
				int end = close;
				if (space != -1 && space < close) {
					end = space;
				}
				if (end < 0) {
					end = 0;
				}
				// offset 1 skips the slash, so "/B>" looks up "B" as the closing type.
				cType = determineTagType(token.substring(offset, end));
			} else {
				startTag = true;
			}
			// end moves to the first space only when that space precedes '>', so the looked-up
			// name excludes attributes. A space found only after '>' leaves end at close.
			int end = close;
			Hashtable hash = null;
			if (space >= 0 && close > space) {
				// we have tag properties
				end = space;
				hash = determineAttributes(token.substring(space, close));
			}
			int type = determineTagType(token.substring(0, end));
			temp = new HTMLToken(token.substring(close + 1), type, cType);
			if (hash != null) {
				temp.setAttributes(hash);
			}
			temp.setStartTag(startTag);
			temp.handleLines();
			return temp;
		} catch (Exception exc) {
			logger
					.debug("Exception handling token '" + token + "'." + exc);
			return null;
		}
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("text: " + text);
		// Indexes TAGS directly, so tagType and closeTagType must be valid indices. Tokens from
		// handleToken always are, because determineTagType returns only indices found in TAGS, or
		// 0.
		buf.append("; type: " + tagType + "<" + HTMLTag.TAGS[tagType] + ">");
		buf.append("; ctype: " + closeTagType + "</"
				+ HTMLTag.TAGS[closeTagType] + ">");
		if (attributes != null) {
			Enumeration keys = attributes.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				buf.append("\n" + key + "=" + attributes.get(key));
			}
		}
		return buf.toString();
	}
}
