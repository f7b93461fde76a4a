/*
 * Builds an HTML paragraph on the battery from the measurement PowerSupplyMonitor last kept; with
 * no measurement yet, or none showing a battery, it only says the battery is none.
 */
package britevan.gui;

import britevan.measurement.PowerSupplyMeasurement;
import britevan.util.Text;

/**
 * Formats the battery state of the last power supply measurement as HTML.
 */
public class PowerSupplyReader {
    public static String readBatteryData() {
        PowerSupplyMeasurement m = PowerSupplyMonitor.instance().getMeasurement();
        if (m == null || !m.isBatteryPresent()) {
            return "<p>" + Text.Battery + ": " + Text.None + "</p>";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<p>").append(Text.Battery).append(": ").append(m.getBatteryCharge()).append(" %<br>");
        // A voltage reading of 12345 prints as 12.345 V, and a temperature reading of 253 as 25.3
        // C.
        sb.append(m.getBatteryVoltage() / 1000.0).append(" V<br>");
        sb.append(m.getBatteryTemperature() / 10.0).append(" C<br>");
        sb.append(m.getTimeRemaining()).append(" min</p>");
        return sb.toString();
    }
}
