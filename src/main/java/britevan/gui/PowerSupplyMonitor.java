package britevan.gui;

import britevan.measurement.Measurement;
import britevan.measurement.MeasurementListener;
import britevan.measurement.PowerSupplyMeasurement;

import java.util.Vector;

/**
 * Keeps the last power supply measurement and tells its listeners when one arrives.
 */
public class PowerSupplyMonitor implements MeasurementListener {
    /** Told when a new power supply measurement arrived. */
    public interface ChangeListener {
        void stateChanged();
    }

    /**
     * One shared monitor. StatusBar and PowerSupplyReader read the last measurement from it.
     */
    private static final PowerSupplyMonitor instance = new PowerSupplyMonitor();

    private final Vector listeners = new Vector();
    private PowerSupplyMeasurement measurement;

    public static PowerSupplyMonitor instance() {
        return instance;
    }

    public void addChangeListener(ChangeListener l) {
        listeners.addElement(l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.removeElement(l);
    }

    public void measurementReceived(Measurement m) {
        // Only power supply measurements may be delivered here. Any other type throws
        // ClassCastException before the listeners are told.
        measurement = (PowerSupplyMeasurement) m;
        // Listeners are told from a copy, so one may add or remove listeners while being told
        // without others being skipped or told twice.
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++) {
            ((ChangeListener) copy.elementAt(i)).stateChanged();
        }
    }

    /** The last measurement, or null before the first. */
    public PowerSupplyMeasurement getMeasurement() {
        return measurement;
    }

    /** 1 while external DC power is connected, else 0. */
    public int getDcPowerIn() {
        // This is 0 before the first measurement, so canReconditionNow is false until one arrives.
        return measurement != null && measurement.isExternalPower() ? 1 : 0;
    }

    public boolean isBatteryPresent() {
        return measurement != null && measurement.isBatteryPresent();
    }

    /** Reconditioning needs a battery and external power. */
    public boolean canReconditionNow() {
        return isBatteryPresent() && getDcPowerIn() == 1;
    }
}
