/*
 * Signal-generator screen built on the MeasurementScreen hooks. Its left menu has four items, all
 * bound to the SigGenMeasurementSettings singleton: frequency and level editors, an RF on/off
 * toggle and a loss button. setupAnalyzer builds a three-row reading panel inside the chart
 * border. It must run before getAnalyzerPanel or measurementReceived, which use those fields. Each
 * measurement is passed to the panel, so the display shows the state the instrument reports rather
 * than the menu settings.
 */
package britevan.gui.signalgenerator;

import britevan.gui.ActuatorEditor;
import britevan.gui.BorderWrapper;
import britevan.gui.DynamicLabel;
import britevan.gui.DynamicLabelPanel;
import britevan.gui.ELabel;
import britevan.gui.FrequencyStrategy;
import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.measurement.Measurement;
import britevan.measurement.SigGenMeasurement;
import britevan.measurement.SigGenMeasurementSettings;
import britevan.util.Text;
import britevan.util.UIHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;


/**
 * Signal generator: the output frequency, level, RF output on/off and output loss are set from
 * the left menu; the display shows the state the instrument reports.
 */
public class SigGenScreen extends MeasurementScreen {
	private static final Font FONT = new Font("SansSerif", Font.BOLD, 20);

	private ReadingPanel panel;
	private BorderWrapper wrapper;

	protected Menu buildLeftMenu() {
		SigGenMeasurementSettings settings = SigGenMeasurementSettings.instance();
		// The items fill slots 0 to 3 in order, and the remaining slots stay blank.
		return new Menu(Text.Sig_Gen, new MenuItem[] {
			new ActuatorEditor(settings.getCenterFrequency(), getContextString("frequency")),
			new ActuatorEditor(settings.getLevel(), getContextString("level")),
			new MultiStateActuatorButton(settings.getRfOut(), getContextString("rf.out")),
			createLossButton(settings.getStashedLoss(), settings.getRfOutLoss(), settings.getLossToggle(),
				getContextString("rf.out.loss"))
		});
	}

	protected String getMeasurementName() {
		// This name identifies the measurement to the base screen.
		return "source";
	}

	protected void setupAnalyzer() {
		panel = new ReadingPanel();
		wrapper = new BorderWrapper(panel, TraceAnalyzer.getChartBorder(), true);
	}

	protected Component getAnalyzerPanel() {
		return wrapper;
	}

	protected Class getMeasurementClass() {
		return SigGenMeasurement.class;
	}

	protected void refreshMeasurementSettings() {
		SigGenMeasurementSettings.instance().refresh();
	}

	public void measurementReceived(Measurement m) {
		// This throws NullPointerException if setupAnalyzer has not run yet.
		panel.measurementReceived(m);
	}

	/**
	 * Frequency, level and output state, one per row.
	 */
	private static class ReadingPanel extends DynamicLabelPanel {
		ReadingPanel() {
			super(new GridLayout(0, 1));
			add(label(new DynamicLabel(ELabel.CENTER, Color.white, FONT) {
				protected String formatValue(Measurement m) {
					// A new FrequencyStrategy is made on every update to format the reported
					// frequency after the label text.
					return Text.Frequency + " " + new FrequencyStrategy().format(((SigGenMeasurement)m).getFrequency());
				}
			}));
			add(label(new DynamicLabel(ELabel.CENTER, Color.white, FONT) {
				protected String formatValue(Measurement m) {
					// The level is shown with one decimal and a " dBm" suffix.
					return Text.Level + " " + UIHelper.formatFixed(((SigGenMeasurement)m).getLevel(), 1) + " dBm";
				}
			}));
			add(label(new DynamicLabel(ELabel.CENTER, Color.white, FONT) {
				protected String formatValue(Measurement m) {
					SigGenMeasurement s = (SigGenMeasurement)m;
					// The text is "RF Out" followed by the on or off text. When the instrument
					// reports unleveled output, "  UNLEVELED" is appended, with two leading
					// spaces.
					return "RF Out " + (s.isOutputOn() ? Text.On : Text.Off) + (s.isUnleveled() ? "  UNLEVELED" : "");
				}
			}));
		}
	}
}
