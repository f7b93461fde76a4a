package britevan.gui;

import britevan.util.Text;

import java.util.Vector;

/**
 * Lists the options not installed on the instrument, with how to obtain them.
 */
public class FactoryInstallableOptionsScreen extends Screen {
	/**
	 * @param screenManager the screen manager it will be shown in (it is given again on install)
	 */
	public FactoryInstallableOptionsScreen(ScreenManager screenManager) {
	}

	/**
	 * @return the options not installed that a license key can install
	 */
	public InstallableOption[] getInstallableList() {
		Vector list = new Vector();
		for (int i = 0; i < InstallableOption.ALL.length; i++) {
			InstallableOption option = InstallableOption.ALL[i];
			// Only user-installable options that are not yet installed count.
			if (option.isUserInstallable() && !option.isInstalled()) {
				list.addElement(option);
			}
		}
		InstallableOption[] result = new InstallableOption[list.size()];
		list.copyInto(result);
		return result;
	}

	public void installScreen(ScreenManager manager) {
		super.installScreen(manager);
		// A line break in the text would split the heading, so it becomes a space.
		StringBuffer html = new StringBuffer("<html><body><h1>").append(Text.Installable_n_Options.replace('\n', ' '))
			.append("</h1>");
		int count = 0;
		for (int i = 0; i < InstallableOption.ALL.length; i++) {
			// Unlike getInstallableList, the page lists every option not installed,
			// user-installable or not.
			if (!InstallableOption.ALL[i].isInstalled()) {
				html.append(InstallableOption.ALL[i].getLabel()).append("<br>");
				count++;
			}
		}
		// With nothing left to install, the "no options" text takes the place of the instructions.
		if (count == 0) {
			html.append(Text.SYSTEM_FACTORY_NO_OPTIONS_AVAILABLE);
		} else {
			html.append("<br>").append(Text.SYSTEM_FACTORY_OPTIONS_INSTRUCTIONS);
		}
		InstalledOptionsScreen.showPage(manager, Text.Options, html.append("</body></html>").toString(), null);
	}
}
