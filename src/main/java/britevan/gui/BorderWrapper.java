package britevan.gui;

import britevan.util.HydroBorderPainterConfig;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.plaf.UIResource;

/**
 * Holds one component inside a rounded border painted from a HydroBorderPainterConfig. When
 * fillBackground is set, the area outside the border line is filled with the configured
 * background; wrapped content left on the look-and-feel default background sits on the configured
 * background too.
 */
public class BorderWrapper extends JPanel {

	private final HydroBorderPainterConfig config;

	private final boolean fillBackground;

	public BorderWrapper(Component component, HydroBorderPainterConfig config, boolean fillBackground) {
		super(new BorderLayout());
		this.config = config;
		this.fillBackground = fillBackground;
		// Opaque only when filling; otherwise whatever lies behind shows through outside the
		// border.
		setOpaque(fillBackground);
		setBackground(config.getBackground());
		// content left on the look-and-feel default takes the border's background
		if (component.getBackground() instanceof UIResource) {
			// A null background makes the component take this panel's background.
			component.setBackground(null);
		}
		add(component, BorderLayout.CENTER);
	}

	/**
	 * The configured insets keep the content inside the border line.
	 */
	public Insets getInsets() {
		return config.getInsets();
	}

	/**
	 * Nothing is painted here when not filling, since super.paintComponent is not called.
	 */
	protected void paintComponent(Graphics g) {
		if (fillBackground) {
			g.setColor(config.getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	protected void paintBorder(Graphics g) {
		g.setColor(config.getColor());
		int t = config.getThickness();
		int arc = config.getArc();
		for (int i = 0; i < t; i++) {
			// One outline per pixel of thickness, each 1 px further in. The -1 is there because
			// drawRoundRect covers width + 1 pixels.
			g.drawRoundRect(i, i, getWidth() - 1 - 2 * i, getHeight() - 1 - 2 * i, arc, arc);
		}
	}
}
