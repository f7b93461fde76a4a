/*
 * A one-line bar with the status text at the left and a power indicator at the right. The
 * constructor registers the indicator with the PowerSupplyMonitor singleton, so each measurement
 * it receives repaints the indicator, which then draws from the monitor's last measurement.
 * setStatus and getStatus carry the text; setLicenses must be called for the DC marker to show.
 */
package britevan.gui;

import britevan.measurement.MeasurementFactory;
import britevan.measurement.PowerSupplyMeasurement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The line below the display: status text at the left, the power supply indicator at the right.
 */
public class StatusBar extends JPanel implements StatusHandler {
    private static final Font FONT = new Font("SansSerif", Font.PLAIN, 11);

    private final JLabel statusLabel = new JLabel(" ");
    private final PowerSupplyIndicator powerSupplyIndicator = new PowerSupplyIndicator();

    public StatusBar() {
        super(new BorderLayout());
        setBackground(Color.black);
        statusLabel.setFont(FONT);
        statusLabel.setForeground(Color.white);
        add(statusLabel, BorderLayout.CENTER);
        add(powerSupplyIndicator, BorderLayout.EAST);
        // From here on each measurement PowerSupplyMonitor receives repaints the indicator.
        PowerSupplyMonitor.instance().addChangeListener(powerSupplyIndicator);
    }

    public void setStatus(String status) {
        // A single space instead of empty text keeps the label its text height; getStatus trims it
        // back to "".
        statusLabel.setText(status == null || status.length() == 0 ? " " : status);
    }

    public String getStatus() {
        return statusLabel.getText().trim();
    }

    public PowerSupplyIndicator getPowerSupplyIndicator() {
        return powerSupplyIndicator;
    }

    /**
     * Shows a plug while external power is connected and the battery charge as a bar, with "DC"
     * when the DC bias option is licensed.
     */
    public static class PowerSupplyIndicator extends JComponent implements PowerSupplyMonitor.ChangeListener {
        private boolean dcBiasLicensed;

        public PowerSupplyIndicator() {
            // Fits the widest drawing: DC takes 20 px from x = 2, the plug 16 px from 22, and the
            // battery 32 px from 38, ending at 70.
            setPreferredSize(new Dimension(80, 16));
        }

        /** Read the licences of the instrument; called once connected. */
        public void setLicenses() {
            // Until this is called the flag stays false and no DC marker is drawn.
            dcBiasLicensed = MeasurementFactory.instance().isDcBiasOptionAvailable();
            repaint();
        }

        public void stateChanged() {
            repaint();
        }

        protected void paintComponent(Graphics g) {
            PowerSupplyMeasurement m = PowerSupplyMonitor.instance().getMeasurement();
            g.setFont(FONT);
            g.setColor(Color.white);
            int x = 2;
            if (dcBiasLicensed) {
                g.drawString("DC", x, 12);
                x += 20;
            }
            // Without a measurement only the DC marker is drawn.
            if (m == null) return;
            if (m.isExternalPower()) {
                g.fillRect(x, 6, 8, 4);
                g.drawLine(x + 8, 7, x + 11, 7);
                g.drawLine(x + 8, 9, x + 11, 9);
            }
            // The battery's place is kept even without external power, so it does not move when
            // the plug comes and goes.
            x += 16;
            if (m.isBatteryPresent()) {
                g.drawRect(x, 3, 30, 10);
                g.fillRect(x + 30, 6, 2, 4);
                // Below 15 % charge the fill turns red.
                g.setColor(m.getBatteryCharge() < 15 ? Color.red : Color.green);
                // Charge is clamped to 0..100 and scaled to 27 px with integer division: 50 %
                // gives 27 * 50 / 100 = 13 px.
                g.fillRect(x + 2, 5, 27 * Math.max(0, Math.min(100, m.getBatteryCharge())) / 100, 7);
            }
        }
    }
}
