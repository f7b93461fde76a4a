package britevan.gui;

import britevan.gui.analyzer.Analyzer;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.Command;
import britevan.measurement.CommandProcessor;
import britevan.measurement.CommandTimeoutException;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.ListActuator;
import britevan.measurement.LongActuator;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.measurement.MeasurementSettings;
import britevan.measurement.SigGenMeasurementSettings;

import java.awt.Component;
import java.io.PrintWriter;

/**
 * Base of the screens that show one measurement of the instrument. While installed it shows its
 * left menu and analyzer, sends its initial get commands, starts its measurement on the
 * instrument and passes the measurements of its class on to the analyzer.
 */
public abstract class MeasurementScreen extends Screen implements MeasurementListener {
    private Menu freqChanMenu;
    private int freqChanStepSlot;
    private ValueListener freqChanUnitsListener;

    /** The left menu; called after setupAnalyzer. */
    protected abstract Menu buildLeftMenu();

    /** The name of the measurement on the instrument, e.g. "spectrum". */
    protected abstract String getMeasurementName();

    /** Create the analyzer shown by getAnalyzerPanel. */
    protected abstract void setupAnalyzer();

    protected abstract Component getAnalyzerPanel();

    /** The class of the measurements this screen shows. */
    protected abstract Class getMeasurementClass();

    /** Commands sent when the screen is installed. */
    protected Command[] getInitialGetCommands() {
        return new Command[0];
    }

    /** Read the settings of this measurement from the instrument again. */
    protected void refreshMeasurementSettings() {
    }

    /** The settings topic of this measurement. */
    public String getTopic() {
        return getMeasurementName();
    }

    public Component getAnalyzer() {
        return getAnalyzerPanel();
    }

    /** The analyzer of a screen showing a trace. */
    public TraceAnalyzer getTraceAnalyzer() {
        // Throws ClassCastException when the analyzer panel is not a TraceAnalyzer.
        return (TraceAnalyzer) getAnalyzerPanel();
    }

    public void saveData(PrintWriter writer) throws SaveDataUnsupportedException {
        if (getAnalyzerPanel() instanceof Saveable) {
            ((Saveable) getAnalyzerPanel()).saveData(writer);
        } else {
            throw new SaveDataUnsupportedException();
        }
    }

    public void installScreen(ScreenManager screenManager) {
        super.installScreen(screenManager);
        // Must come before buildLeftMenu and getAnalyzerPanel, which both use the analyzer it
        // creates.
        setupAnalyzer();
        screenManager.getLeftMenuPanel().installMenu(buildLeftMenu());
        // Clears the right menu left by the previous screen.
        screenManager.clearRightMenu();
        screenManager.installDisplay(getAnalyzerPanel());

        MeasurementFactory factory = MeasurementFactory.instance();
        // The listener is registered before the start command, so measurements sent right after
        // the start reach the analyzer.
        factory.getMeasurementReader().addMeasurementListener(this, getMeasurementClass());
        CommandProcessor cp = factory.getCommandProcessor();
        Command start = new Command("startMeasurement");
        start.addProperty("meas", getMeasurementName());
        // Sent without waiting for a reply.
        cp.send(start);
        Command[] commands = getInitialGetCommands();
        // the settings take in each reply; a get left unanswered leaves them as they are
        for (int i = 0; i < commands.length; i++) {
            try {
                // The gets run one after another, and each one blocks until its reply or a
                // timeout. A slow instrument therefore delays installing.
                MeasurementSettings.getAll(commands[i]);
            } catch (CommandTimeoutException e) {
            } catch (InterruptedException e) {
            }
        }
        // Runs only after every initial get has been answered or has timed out.
        refreshMeasurementSettings();
    }

    public void uninstallScreen(ScreenManager screenManager) {
        MeasurementFactory.instance().getMeasurementReader().removeMeasurementListener(this, getMeasurementClass());
        // Removed so a later change of units no longer rewrites this screen's menu once it is
        // gone.
        if (freqChanUnitsListener != null) {
            DisplayGlobalMeasurementSettings.instance().getChanFreqUnits().removeValueListener(freqChanUnitsListener);
            freqChanUnitsListener = null;
        }
        // The analyzer is disposed on every uninstall. The next install creates a new one through
        // setupAnalyzer.
        if (getAnalyzerPanel() instanceof Analyzer) ((Analyzer) getAnalyzerPanel()).dispose();
        super.uninstallScreen(screenManager);
    }

    /** Passes the measurement to the analyzer. */
    public void measurementReceived(Measurement m) {
        Component analyzer = getAnalyzerPanel();
        if (analyzer instanceof MeasurementListener) {
            ((MeasurementListener) analyzer).measurementReceived(m);
        }
    }

    /**
     * Keep the given slot of the frequency/channel menu showing the frequency step or the channel
     * step, following the frequency/channel units, while the screen is installed.
     */
    protected void setupFreqChanUnitsListener(Menu menu, int slot) {
        freqChanMenu = menu;
        freqChanStepSlot = slot;
        ListActuator units = DisplayGlobalMeasurementSettings.instance().getChanFreqUnits();
        // A repeated call replaces the earlier listener rather than adding a second one.
        if (freqChanUnitsListener != null) units.removeValueListener(freqChanUnitsListener);
        freqChanUnitsListener = new ValueListener() {
            public void valueChanged(ValueInterface vi) {
                updateFreqChanStepButton();
            }
        };
        units.addValueListener(freqChanUnitsListener);
        // Sets the slot now, so it matches the present units before any change.
        updateFreqChanStepButton();
    }

    private void updateFreqChanStepButton() {
        // Units value 1 means channels. Any other value shows the frequency step.
        boolean channel = DisplayGlobalMeasurementSettings.instance().getChanFreqUnits().intValue() == 1;
        // A new button is built on every change of units.
        MenuItem step = channel ? createChannelStepButton() : createFrequencyStepButton();
        setMenuItem(freqChanMenu, step, freqChanStepSlot);
    }

    /**
     * Puts an item into a slot of a right menu. While that menu is shown the panel swaps it, so
     * the old item is detached and the new one attached.
     */
    protected void setMenuItem(Menu menu, MenuItem item, int slot) {
        MenuPanel right = getScreenManager().getRightMenuPanel();
        // Only the panel can swap an item in the menu being shown. A hidden menu is changed
        // directly.
        if (right.getMenu() == menu) {
            right.setMenuItem(item, slot);
        } else {
            menu.setMenuItem(item, slot);
        }
    }

    protected MenuItem createFrequencyStepButton() {
        return new ActuatorEditor(DisplayGlobalMeasurementSettings.instance().getFrequencyStep(),
                getContextString("frequencyChannel.cfStep"));
    }

    protected MenuItem createChannelStepButton() {
        return new ActuatorEditor(DisplayGlobalMeasurementSettings.instance().getChannelStep(),
                getContextString("frequencyChannel.chStep"));
    }

    /** The button switching all screens between frequency and channel units. */
    public static MenuItem createFreqChanUnitsButton() {
        return new MultiStateActuatorButton(DisplayGlobalMeasurementSettings.instance().getChanFreqUnits(),
                "MeasurementScreen.freqChanUnits");
    }

    /**
     * The loss (offset) button: the toggle switches the loss on and off, the key shows and edits
     * the stashed loss, which keeps the value while the loss is off; the settings tie it to the
     * other two.
     */
    public static MenuItem createLossButton(LongActuator stashedLoss, LongActuator loss, ListActuator lossToggle,
            String contextString) {
        return new TrimodeActuatorButton(lossToggle, contextString, stashedLoss);
    }

    /** Averaging on/off/single with the number of averages. */
    protected MenuItem createAverageSweepButton(LongActuator numAverages, ListActuator averaging) {
        return new TrimodeActuatorButton(averaging, getContextString("average"), numAverages);
    }

    protected MenuItem createPowerDetectorButton(ListActuator powerDetector) {
        return new MultiStateActuatorButton(powerDetector, getContextString("powerDetector"));
    }

    protected MenuItem createInterferenceRejectionButton(ListActuator interferenceRejection) {
        return new MultiStateActuatorButton(interferenceRejection, getContextString("interferenceRejection"));
    }

    /**
     * The signal generator output button; disabled when the instrument has no source.
     */
    protected MenuItem createSigGenButton() {
        MenuItem b = new MultiStateActuatorButton(SigGenMeasurementSettings.instance().getRfOut(),
                getContextString("sigGen"));
        // The button is still placed when the instrument has no source, but it cannot be pressed.
        b.setEnabled(MeasurementFactory.instance().measurementAvailable("source"));
        return b;
    }
}
