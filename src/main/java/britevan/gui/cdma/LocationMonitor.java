/*
 * Keeps the last GPS fix from time/frequency reference measurements and formats it as text for
 * LocationMonitorWindow. initialize creates the single instance, registers it for those
 * measurements and lets the GPS location toggle show or hide the window. Each fix is stored under
 * the instance's lock, and then the window is asked to repaint, which reads the text back through
 * getLocationText.
 */
package britevan.gui.cdma;

import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.measurement.TimeFreqRefMeasurement;
import britevan.util.EventDispatchThread;

/**
 * Follows the GPS position reported with the time/frequency reference measurements and shows
 * the LocationMonitorWindow while the GPS location setting is on.
 */
public class LocationMonitor implements MeasurementListener {
    /**
     * Null until initialize runs; LocationMonitorWindow then draws no lines.
     */
    private static LocationMonitor instance;

    private boolean valid;
    private int satellites;
    private int latitude;
    private int longitude;
    private int altitude;

    /** Start following the position; called once at start-up. */
    public static void initialize() {
        instance = new LocationMonitor();
        MeasurementFactory.instance().getMeasurementReader().addMeasurementListener(instance,
                TimeFreqRefMeasurement.class);
        final ValueInterface toggle = DisplayGlobalMeasurementSettings.instance().getGpsLocationToggle();
        toggle.addValueListener(new ValueListener() {
            public void valueChanged(ValueInterface vi) {
                // Visibility changes on the event dispatch thread; any toggle value other than 1
                // hides the window.
                EventDispatchThread.invokeLater(new Runnable() {
                    public void run() {
                        LocationMonitorWindow.instance().setVisible(toggle.intValue() == 1);
                    }
                }, "LocationMonitor.toggle");
            }
        });
    }

    public static LocationMonitor instance() {
        return instance;
    }

    public void measurementReceived(Measurement m) {
        TimeFreqRefMeasurement t = (TimeFreqRefMeasurement) m;
        // All five fields are written under one lock and getLocationText reads them under the same
        // lock, so the lines always come from a single measurement. The repaint is requested after
        // the lock is released.
        synchronized (this) {
            valid = t.getGpsDataValid() != 0;
            satellites = t.getSatellitesTracked();
            latitude = t.getLatitude();
            longitude = t.getLongitude();
            altitude = t.getAltitude();
        }
        LocationMonitorWindow.instance().locationChanged();
    }

    /** The position as text lines: satellites, latitude, longitude, altitude; "-" while invalid. */
    public synchronized String[] getLocationText() {
        if (!valid) return new String[] {"GPS: -"};
        return new String[] {
            "GPS: " + satellites,
            "Lat: " + formatDegrees(latitude, 'N', 'S'),
            "Lon: " + formatDegrees(longitude, 'E', 'W'),
            "Alt: " + altitude + " m",
        };
    }

    /** Millionths of a degree as degrees with six decimals and the hemisphere. */
    static String formatDegrees(int micro, char positive, char negative) {
        // Example: -1234567 gives a = 1234567, and 1000000 + 234567 = 1234567. Dropping the first
        // digit leaves "234567", so the result is "1.234567" followed by the negative letter.
        // Adding 1000000 keeps leading zeros, so a fraction of 5 becomes "000005".
        int a = Math.abs(micro);
        String frac = String.valueOf(1000000 + a % 1000000).substring(1);
        return (a / 1000000) + "." + frac + " " + (micro < 0 ? negative : positive);
    }
}
