package britevan.gui;

import britevan.gui.menu.PushButton;
import britevan.measurement.MeasurementFactory;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * One page of the system statistics: memory use, revision information, the battery state (with
 * battery reconditioning) or the copyrights.
 */
public class SystemStatisticsScreen extends Screen {
	static final int MEMORY = 1;
	static final int REVISION_INFO = 2;
	static final int BATTERY = 3;
	static final int COPYRIGHTS = 4;

	private final int page;

	/**
	 * @param screenManager the screen manager it will be shown in (it is given again on install)
	 * @param page MEMORY, REVISION_INFO, BATTERY or COPYRIGHTS
	 */
	public SystemStatisticsScreen(ScreenManager screenManager, int page) {
		// The screenManager argument is not kept; installScreen is given the manager to show in.
		this.page = page;
	}

	public void installScreen(ScreenManager manager) {
		super.installScreen(manager);
		switch (page) {
			case MEMORY:
				InstalledOptionsScreen.showPage(manager, Text.Memory, memoryPage(), null);
				break;
			case REVISION_INFO:
				InstalledOptionsScreen.showPage(manager, Text.Rev_Info, revisionPage(), null);
				break;
			case BATTERY:
				// The battery data is read once per install, so the page does not refresh while it
				// stays shown.
				InstalledOptionsScreen.showPage(manager, Text.Battery, "<html><body><h1>" + Text.Battery + "</h1>"
					+ PowerSupplyReader.readBatteryData() + "</body></html>",
					new PushButton(Text.Recondition, getContextString("recondition"), new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							getScreenManager().pushScreen(new BatteryReconditionScreen());
						}
					}));
				break;
			default:
				InstalledOptionsScreen.showPage(manager, Text.Copyrights, "", null);
				manager.installDisplay(new Copyrights());
				break;
		}
	}

	/** Heap use of the program, in kilobytes. */
	static String memoryPage() {
		Runtime runtime = Runtime.getRuntime();
		// Each figure is cut to whole KB before subtracting, so Used is the difference of rounded
		// values.
		long total = runtime.totalMemory() / 1024;
		long free = runtime.freeMemory() / 1024;
		// maxMemory() returns Long.MAX_VALUE when the JVM sets no limit, and that shows as a huge
		// number.
		return "<html><body><h1>" + Text.Memory + "</h1>Used: " + (total - free) + " KB<br>Free: " + free
			+ " KB<br>Total: " + total + " KB<br>Maximum: " + runtime.maxMemory() / 1024 + " KB</body></html>";
	}

	/** The instrument's model, host id and serial number and each component's revision. */
	static String revisionPage() {
		MeasurementFactory factory = MeasurementFactory.instance();
		// Runs before any of the getters below read the model, host, serial or revisions.
		factory.retrieveRevisionInfo();
		StringBuffer html = new StringBuffer("<html><body><h1>").append(Text.Rev_Info).append("</h1>")
			.append("Model: ").append(factory.getModel()).append("<br>")
			.append(Text.Host_ID).append(": ").append(factory.getHost()).append("<br>")
			.append(Text.Serial_numberSymbol).append(" ").append(factory.getSerial()).append("<br><br>");
		// One line per component, in the order the factory returns the names.
		String[] names = factory.getRevisionComponentNames();
		for (int i = 0; i < names.length; i++) {
			html.append(names[i]).append(": ").append(factory.getComponentRevision(names[i])).append("<br>");
		}
		return html.append("</body></html>").toString();
	}
}
