/*
 * Shows a T1 measurement as a two-column table of names and formatted values, one row per reading.
 * setupAnalyzer builds the ReadingPanel and wraps it in a bordered wrapper. getAnalyzerPanel hands
 * that wrapper to the screen, and each measurementReceived goes straight to the panel, whose
 * DynamicLabels format their own values from it. panel and wrapper stay null until setupAnalyzer
 * has run, so both other methods depend on it being called first.
 */
package britevan.gui.backhaul;

import britevan.gui.BorderWrapper;
import britevan.gui.DynamicLabel;
import britevan.gui.DynamicLabelPanel;
import britevan.gui.ELabel;
import britevan.gui.MeasurementScreen;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.tablelayout.TableLayout;
import britevan.measurement.Measurement;
import britevan.measurement.T1Measurement;
import britevan.util.Text;
import britevan.util.UIHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;


/**
 * T1 analyzer: shows what the T1 measurement carries (signal and sync state, alarms, receive
 * level and frequency, error counts and seconds, elapsed time), one row each.
 */
public class T1Screen extends MeasurementScreen {
	/**
	 * Names use the plain face and values the bold one, at the same size.
	 */
	private static final Font LABEL_FONT = new Font("SansSerif", Font.PLAIN, 14);
	private static final Font VALUE_FONT = new Font("SansSerif", Font.BOLD, 14);

	private ReadingPanel panel;
	private BorderWrapper wrapper;

	protected String getTitle() {
		return Text.T1_Analyzer;
	}

	/**
	 * The left menu has no items, only the title, which E1Screen changes by overriding getTitle.
	 */
	protected Menu buildLeftMenu() {
		return new Menu(getTitle(), new MenuItem[] {});
	}

	protected String getMeasurementName() {
		return "t1Analyzer";
	}

	protected Class getMeasurementClass() {
		return T1Measurement.class;
	}

	protected void setupAnalyzer() {
		panel = new ReadingPanel();
		wrapper = new BorderWrapper(panel, TraceAnalyzer.getChartBorder(), true);
	}

	protected Component getAnalyzerPanel() {
		return wrapper;
	}

	public void measurementReceived(Measurement m) {
		panel.measurementReceived(m);
	}

	/**
	 * Shared by the Value classes below: true gives Text.Yes and false gives Text.No.
	 */
	static String yesNo(boolean b) {
		return b ? Text.Yes : Text.No;
	}

	/**
	 * A name and a value per row.
	 */
	private static class ReadingPanel extends DynamicLabelPanel {
		/**
		 * Two columns taking 60 % and 40 % of the width, with no rows at first; row() inserts one
		 * row per reading.
		 */
		private final TableLayout layout = new TableLayout(new float[][] {{0.6f, 0.4f}, {}});

		ReadingPanel() {
			super(null);
			setLayout(layout);
			// Signal loss reads yes when the signal is absent, hence the negation. The
			// Yellow_Alarm row further down shows the remote alarm flag.
			row(Text.Signal_Loss, new Value() { String get(T1Measurement m) { return yesNo(!m.isSignalPresent()); } });
			row(Text.Frame_Sync, new Value() { String get(T1Measurement m) { return yesNo(m.isFrameSync()); } });
			row(Text.Pattern_Sync, new Value() { String get(T1Measurement m) { return yesNo(m.isPatternSync()); } });
			row(Text.AIS_Alarm, new Value() { String get(T1Measurement m) { return yesNo(m.isAisAlarm()); } });
			row(Text.Yellow_Alarm, new Value() { String get(T1Measurement m) { return yesNo(m.isRemoteAlarm()); } });
			// Level is shown with one decimal. Frequency and elapsed time are appended as they
			// come, followed by their units.
			row(Text.Recv_Level, new Value() { String get(T1Measurement m) { return UIHelper.formatFixed(m.getLevel(), 1) + " dB"; } });
			row(Text.Frequency, new Value() { String get(T1Measurement m) { return m.getFrequency() + " Hz"; } });
			row(Text.BPV_Errors, new Value() { String get(T1Measurement m) { return String.valueOf(m.getCodeErrors()); } });
			row(Text.Frame_Errors, new Value() { String get(T1Measurement m) { return String.valueOf(m.getFrameErrors()); } });
			row(Text.CRC_Errors, new Value() { String get(T1Measurement m) { return String.valueOf(m.getCrcErrors()); } });
			row(Text.Bit_Errors, new Value() { String get(T1Measurement m) { return String.valueOf(m.getBitErrors()); } });
			row(Text.Errored_Seconds, new Value() { String get(T1Measurement m) { return String.valueOf(m.getErrorSeconds()); } });
			row(Text.Signal_Loss_Secs, new Value() { String get(T1Measurement m) { return String.valueOf(m.getSignalLossSeconds()); } });
			row(Text.Elapsed_Time, new Value() { String get(T1Measurement m) { return m.getElapsedTime() + " s"; } });
		}

		private abstract static class Value {
			abstract String get(T1Measurement m);
		}

		/**
		 * The row index comes from labelCount(), so each new row goes below the previous one as
		 * long as label() raises that count by one per call. The value label casts every
		 * measurement to T1Measurement, so only such measurements may reach this panel.
		 */
		private void row(String name, final Value value) {
			int row = labelCount();
			layout.insertRow(row, TableLayout.PREFERRED);
			add(new ELabel(name, Color.white, LABEL_FONT, ELabel.LEFT, ELabel.CENTER), "0," + row);
			DynamicLabel label = new DynamicLabel(ELabel.RIGHT, Color.white, VALUE_FONT) {
				protected String formatValue(Measurement m) {
					return value.get((T1Measurement)m);
				}
			};
			add(label(label), "1," + row);
		}
	}
}
