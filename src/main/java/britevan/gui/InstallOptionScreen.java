package britevan.gui;

import britevan.gui.html.HTMLRenderer;
import britevan.gui.menu.AlphaEditScreen;
import britevan.gui.menu.PushButton;
import britevan.measurement.Command;
import britevan.measurement.CommandTimeoutException;
import britevan.measurement.MeasurementFactory;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Installs an option with a license key. Without an option it only tells how to get a key (the
 * instrument's host id). With one, Enter Key asks for the key and sends it to the instrument,
 * which alone decides: only its "ok" reply installs the option, any other reply or none means the
 * key is refused.
 */
public class InstallOptionScreen extends Screen {
	private static final Logger logger = LogManager.getLogger(InstallOptionScreen.class);

	private final InstallableOption option;
	private HTMLRenderer renderer;

	public InstallOptionScreen() {
		// Without an option the page only explains how to get a key and shows the host id. It has
		// no Enter button.
		this(null);
	}

	public InstallOptionScreen(InstallableOption option) {
		this.option = option;
	}

	public void installScreen(ScreenManager manager) {
		super.installScreen(manager);
		StringBuffer html = new StringBuffer("<html><body><h1>").append(Text.SCREEN_SYSTEM_OPTION_INSTALL_HEADER)
			.append("</h1>");
		// Stays null without an option, and the right menu's first slot is then left empty.
		PushButton enterKey = null;
		if (option == null) {
			html.append(Text.SYSTEM_USER_OPTIONS_DESCRIPTION).append("<br>").append(Text.SYSTEM_USER_OPTIONS_INSTRUCTIONS)
				.append("<br>").append(Text.Host_ID).append(": ").append(MeasurementFactory.instance().getHost());
		} else {
			html.append(Text.SCREEN_INSTALL_OPTION_CONFIRM_OPTION).append(" ").append(option.getLabel()).append("<br>")
				.append(Text.SCREEN_SYSTEM_OPTION_INSTALL_MESSAGE).append("<br>")
				.append(Text.SCREEN_SYSTEM_OPTION_INSTALL_INSTRUCTIONS);
			enterKey = new PushButton(Text.Enter, getContextString("enter.key"), new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getScreenManager().pushScreen(new AlphaEditScreen(Text.Install_Option, "", null,
						new AlphaEditScreen.AlphaEditScreenExitListener() {
							public void alphaEditScreenExit(int flag, String key) {
								// Only Done sends the key. Any other exit leaves the page as it
								// was.
								if (flag == AlphaEditScreen.EXIT_DONE) {
									showResult(install(option, key));
								}
							}
						}));
				}
			});
		}
		// The renderer is kept so showResult can replace this page's text in place.
		renderer = InstalledOptionsScreen.showPage(manager, Text.Install_Option, html.append("</body></html>").toString(),
			enterKey);
	}

	/**
	 * Sends "installOption" with the option and the key and waits for "installOptionResult".
	 *
	 * @return true only when the instrument answers result=ok
	 */
	static boolean install(InstallableOption option, String key) {
		Command command = new Command("installOption");
		command.addProperty("option", option.getName());
		command.addProperty("key", key);
		try {
			// Blocks until a reply named installOptionResult arrives or the call times out.
			Command reply = MeasurementFactory.instance().getCommandProcessor().call(command, "installOptionResult");
			// The constant is compared first, so a missing result counts as a refusal.
			if ("ok".equals(reply.getProperty("result"))) {
				// The licence list is refreshed so isInstalled and the installed list show the new
				// option.
				MeasurementFactory.instance().setLicensesAndWorkingHardware();
				return true;
			}
		} catch (CommandTimeoutException e) {
			logger.error("no response from server for installOption");
		} catch (InterruptedException e) {
			logger.error("interrupted installing an option");
		}
		// A timeout or an interrupt is reported the same as a refused key.
		return false;
	}

	private void showResult(boolean installed) {
		renderer.setText("<html><body><h1>" + Text.SCREEN_INSTALL_OPTION_CONFIRM_HEADER + "</h1>"
			+ resultText(installed) + "<br>" + Text.SCREEN_INSTALL_OPTION_CONFIRM_PRESS_OK + "</body></html>");
		renderer.render();
		renderer.repaint();
	}

	private static String resultText(boolean installed) {
		// Every failure, including no reply, is shown as a bad key.
		return installed ? Text.SCREEN_INSTALL_OPTION_CONFIRM_SUCCESS : Text.SCREEN_INSTALL_OPTION_CONFIRM_FAILURE_BAD_KEY;
	}
}
