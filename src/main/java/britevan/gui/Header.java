package britevan.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * The top row of the main window above the display, holding the header panel (entry field and
 * remote indicator).
 */
public class Header extends JPanel {
    private static final int MIN_HEIGHT = 26;

    public Header(JPanel headerPanel) {
        super(new BorderLayout());
        setBackground(Color.black);
        // A null background makes the panel take its parent's colour, so the header shows black
        // behind it.
        headerPanel.setBackground(null);
        add(headerPanel, BorderLayout.CENTER);
    }

    /** At least one line high, so the display does not move when a field comes and goes. */
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Only the height is raised, to 26 at least. The width stays as the layout asks.
        d.height = Math.max(d.height, MIN_HEIGHT);
        return d;
    }
}
