/*
 * Shows a message followed by a growing row of dots, in white bold text on a black panel. start
 * sets the count to zero and runs a half-second Swing timer whose ticks advance the count and
 * rewrite the label; stop halts the timer and leaves the last text shown.
 */
package britevan.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Shown while waiting for the first measurement: the message followed by dots that grow while it
 * runs.
 */
public class DefaultProgressIndicator extends JPanel {
    private final String message;
    private final JLabel label = new JLabel("", SwingConstants.CENTER);
    private int dots;
    private final Timer timer = new Timer(500, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Cycles 0, 1, 2, 3 and back to 0, so at most three of the four dots are ever shown.
            dots = (dots + 1) % 4;
            update();
        }
    });

    public DefaultProgressIndicator(String message) {
        super(new BorderLayout());
        this.message = message;
        setBackground(Color.black);
        label.setForeground(Color.white);
        label.setFont(new Font("SansSerif", Font.BOLD, 14));
        add(label, BorderLayout.CENTER);
        update();
    }

    private void update() {
        label.setText(message + "....".substring(0, dots));
    }

    public void start() {
        dots = 0;
        update();
        timer.start();
    }

    public void stop() {
        timer.stop();
    }
}
