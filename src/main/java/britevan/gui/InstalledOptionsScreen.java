package britevan.gui;

import britevan.gui.html.HTMLRenderer;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.util.Text;

/**
 * Lists the options the instrument reports as licensed.
 */
public class InstalledOptionsScreen extends Screen {
	/**
	 * @param screenManager the screen manager it will be shown in (it is given again on install)
	 */
	public InstalledOptionsScreen(ScreenManager screenManager) {
	}

	public void installScreen(ScreenManager manager) {
		super.installScreen(manager);
		StringBuffer html = new StringBuffer("<html><body><h1>").append(Text.Installed_Options).append("</h1>");
		// Options are listed in the order of ALL. Each one checks the licensed list again.
		for (int i = 0; i < InstallableOption.ALL.length; i++) {
			if (InstallableOption.ALL[i].isInstalled()) {
				html.append(InstallableOption.ALL[i].getLabel()).append("<br>");
			}
		}
		// This page has no action button, only Return.
		showPage(manager, Text.Installed_Options, html.append("</body></html>").toString(), null);
	}

	/**
	 * Installs an option page: its text in the display, an empty left menu and a right menu of the
	 * given first button (may be null) and Return.
	 */
	static HTMLRenderer showPage(ScreenManager manager, String title, String html, MenuItem first) {
		// A new renderer is made on each call. It is returned so the caller can change the text
		// later.
		HTMLRenderer renderer = new HTMLRenderer();
		renderer.setText(html);
		renderer.render();
		manager.installLeftMenu(new Menu(title, new MenuItem[] {}));
		// Seven slots: the given item at the top, Return at the bottom, and the rest empty.
		manager.installRightMenu(new Menu(title, new MenuItem[] {
			first, null, null, null, null, null, PushButton.createPopScreenReturnButton(manager)}));
		manager.installDisplay(renderer);
		return renderer;
	}
}
