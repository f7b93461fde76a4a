package britevan.gui;

import britevan.measurement.ListActuator;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.Platform;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Dims the display backlight when no key was pressed for the auto-dim time of the current power
 * source (external power or battery; 0 seconds = never), and brings it back on the next key.
 */
public class BacklightAutoDimmer {
    static final int DIM_BRIGHTNESS = 0;

    private long lastKeyMillis = System.currentTimeMillis();
    /**
     * -1 means not dimmed; 0 or more is the brightness to bring back.
     */
    private int savedBrightness = -1;
    /**
     * External power is assumed until the monitor reports.
     */
    private boolean externalPower = true;
    private final Timer timer;

    public BacklightAutoDimmer() {
        // Checks once a second, so dimming starts up to about a second after the time runs out.
        timer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                check(System.currentTimeMillis());
            }
        });
        timer.start();
    }

    /** Follow the power source, which selects the auto-dim time. */
    public void installPowerSupplyMeasurementListener() {
        PowerSupplyMonitor.instance().addChangeListener(new PowerSupplyMonitor.ChangeListener() {
            public void stateChanged() {
                // Only 1 counts as external power; any other reading selects the battery time.
                externalPower = PowerSupplyMonitor.instance().getDcPowerIn() == 1;
            }
        });
    }

    /** A key was pressed: restore the backlight if dimmed. */
    public void keyPressed() {
        lastKeyMillis = System.currentTimeMillis();
        if (savedBrightness >= 0) {
            Platform.setDisplayBrightness(savedBrightness);
            savedBrightness = -1;
        }
    }

    void check(long now) {
        SystemMeasurementSettings s = SystemMeasurementSettings.instance();
        ListActuator dim = externalPower ? s.getBacklightAutoDimAC() : s.getBacklightAutoDimBattery();
        long seconds = dim.getSelectedValue().longValue();
        // savedBrightness < 0 keeps it from dimming twice, which would save the dim level as the
        // one to restore. 30 s means 30000 ms since the last key.
        if (savedBrightness < 0 && seconds > 0 && now - lastKeyMillis >= seconds * 1000) {
            savedBrightness = Platform.getDisplayBrightness();
            Platform.setDisplayBrightness(DIM_BRIGHTNESS);
        }
    }
}
