/*
 * A black panel with the program's title centred in large white bold text, the label filling the
 * whole panel through BorderLayout.CENTER.
 */
package britevan.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The display shown with the mode menu: the program's title.
 */
public class SplashScreen extends JPanel {
    public SplashScreen() {
        super(new BorderLayout());
        setBackground(Color.black);
        JLabel title = new JLabel(britevan.util.Text.E749x_Client, SwingConstants.CENTER);
        title.setForeground(Color.white);
        title.setFont(new Font("SansSerif", Font.BOLD, 24));
        add(title, BorderLayout.CENTER);
    }
}
