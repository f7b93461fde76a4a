package britevan.gui.html;

/**
 * The tag names the renderer knows. A tag's index in TAGS is its type number in HTMLToken;
 * index 0 is plain text.
 */
public class HTMLTag {

	/**
	 * The order is the numbering. HTMLRenderer tests these numbers directly, so inserting or
	 * moving an entry changes what each tag does.
	 */
	public static final String[] TAGS = {
		"",			// 0 plain text
		"H1",		// 1
		"H2",		// 2
		"H3",		// 3
		"H4",		// 4
		"H5",		// 5
		"H6",		// 6
		"B",		// 7
		"I",		// 8
		"U",		// 9
		"BR",		// 10 new line before
		"HR",		// 11 new line before and a rule
		"A",		// 12
		"P",		// 13 new line before and after
		"UL",		// 14 closing it starts a new line
		"HTML",		// 15
		"BODY",		// 16
		"HEAD",		// 17
		"LI",		// 18 new line before
		"FONT",		// 19
		"TABLE",	// 20
		"TR",		// 21 new line before
		"DIV",		// 22 closing it starts a new line
		"TD",		// 23
		"TITLE"		// 24
	};
}
