package britevan.gui.html;

import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.wheel.ScrollWheelEvent;
import britevan.gui.wheel.ScrollWheelListener;
import britevan.gui.wheel.ScrollWheelManager;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows the help page for the help context of the screen that was current when help was
 * asked for. A context "a.b.c" with no page of its own falls back to "a.b", then "a", then
 * the contents page; an inner screen "a$b" falls back to "a".
 */
public class HTMLHelpScreen extends Screen implements ScrollWheelListener {

	/**
	 * Its page is the last fallback for every context, and its presence means that help is
	 * shipped.
	 */
	static final String CONTENTS = "index";

	private static final int SCROLL_STEP = 40;

	/**
	 * This flag is shared by all help screens. installScreen sets it and uninstallScreen clears
	 * it.
	 */
	private static boolean helpActive = false;

	private final HTMLRenderer htmlRenderer = new HTMLRenderer();

	private final String helpContext;

	public HTMLHelpScreen(ScreenManager screenManager) {
		super();
		// The context is captured before this screen becomes current, so it names the screen help
		// was asked from.
		helpContext = screenManager.getHelpContext();
	}

	/**
	 * True while a help screen is shown.
	 */
	public static boolean isHelpActive() {
		return helpActive;
	}

	/**
	 * True when the program ships help pages.
	 */
	public static boolean isHelpEnabled() {
		// Checking loads the contents page and so caches it.
		return HTMLManager.getPage(CONTENTS) != null;
	}

	/**
	 * The page for the context, or for the nearest context above it, or the contents page.
	 */
	static String findPage(String context) {
		String name = context;
		// A null or empty context goes straight to the contents page.
		while (name != null && name.length() > 0) {
			String page = HTMLManager.getPage(name);
			if (page != null) {
				return page;
			}
			// Cuts at whichever separator comes last. For example, "a.b$c" is tried, then "a.b",
			// then "a", then the contents page.
			int dot = Math.max(name.lastIndexOf('.'), name.lastIndexOf('$'));
			name = (dot < 0) ? null : name.substring(0, dot);
		}
		// Null when no contents page is shipped. setText shows null as an empty page.
		return HTMLManager.getPage(CONTENTS);
	}

	private void showPage(String page) {
		htmlRenderer.setText(page);
		htmlRenderer.render();
	}

	public void installScreen(ScreenManager scrManager) {
		super.installScreen(scrManager);
		helpActive = true;
		scrManager.installLeftMenu(new Menu(Text.Help, new MenuItem[] {}));
		scrManager.installRightMenu(new Menu(Text.Help, new MenuItem[] {
			new PushButton(Text.Page_Up, getContextString("help.pageUp"), new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// The page buttons scroll 40 pixels, while the wheel scrolls 5 pixels per
					// unit.
					htmlRenderer.scrollBy(-SCROLL_STEP);
				}
			}),
			new PushButton(Text.Page_Down, getContextString("help.pageDown"), new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					htmlRenderer.scrollBy(SCROLL_STEP);
				}
			}),
			new PushButton(Text.Help_n_Contents, getContextString("help.contents"), new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					showPage(HTMLManager.getPage(CONTENTS));
				}
			}),
			new PushButton(Text.Exit_Help, getContextString("help.exit"), new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					getScreenManager().popScreen();
				}
			})
		}));
		// The page is parsed before the renderer is installed as the display.
		showPage(findPage(helpContext));
		scrManager.installDisplay(htmlRenderer);
		// The wheel listener is removed in uninstallScreen, so the wheel stops scrolling help once
		// it closes.
		ScrollWheelManager.instance().addScrollWheelListener(this);
	}

	public void uninstallScreen(ScreenManager scrManager) {
		super.uninstallScreen(scrManager);
		ScrollWheelManager.instance().removeScrollWheelListener(this);
		helpActive = false;
	}

	public void scrollWheelMoveComplete() {
	}

	public void scrollWheelMoved(ScrollWheelEvent swe) {
		htmlRenderer.scrollBy(swe.getUnitsMoved() * 5);
	}
}
