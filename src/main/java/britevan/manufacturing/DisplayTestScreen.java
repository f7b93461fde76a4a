package britevan.manufacturing;

import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.ScreenButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Display test: fills the whole display with each test pattern in turn (red, green, blue, white,
 * black, gray bars); any key or a click shows the next, and after the last the screen closes.
 */
public class DisplayTestScreen extends Screen {
	private static final Color[] COLORS = {Color.red, Color.green, Color.blue, Color.white, Color.black};

	/** Index of the pattern shown; COLORS.length is the gray bars. */
	private int pattern;

	private final JComponent patternPanel = new JComponent() {
		protected void paintComponent(Graphics g) {
			if (pattern < COLORS.length) {
				g.setColor(COLORS[pattern]);
				g.fillRect(0, 0, getWidth(), getHeight());
			} else {
				for (int i = 0; i < 16; i++) {
					// Sixteen steps from black to white: 15 * 17 = 255.
					g.setColor(new Color(i * 17, i * 17, i * 17));
					// One pixel wider than the integer share, so rounding leaves no gap between
					// bars.
					g.fillRect(i * getWidth() / 16, 0, getWidth() / 16 + 1, getHeight());
				}
			}
		}
	};

	public DisplayTestScreen() {
		patternPanel.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				nextPattern();
			}
		});
	}

	/**
	 * The Tools menu button offering the display and keyboard tests.
	 */
	public static MenuItem createExtrasButton(String contextId) {
		return new SimpleMenuButton(Text.Tests, contextId + ".tests",
			new Menu(Text.Tests, new MenuItem[] {
				ScreenButton.newPushingButton(Text.Display_n_Test, new DisplayTestScreen()),
				ScreenButton.newPushingButton(Text.Keyboard_n_Test, new KeyboardTestScreen())
			}));
	}

	public void installScreen(ScreenManager screenManager) {
		super.installScreen(screenManager);
		// createExtrasButton makes one instance per button, so resetting here makes each visit
		// start at red.
		pattern = 0;
		screenManager.installFullscreenComponent(patternPanel);
	}

	public void uninstallScreen(ScreenManager screenManager) {
		screenManager.uninstallFullscreenComponent();
		super.uninstallScreen(screenManager);
	}

	void nextPattern() {
		pattern++;
		// Indices 0 to COLORS.length - 1 are the colours and COLORS.length is the bars; one more
		// closes the screen.
		if (pattern > COLORS.length) {
			getScreenManager().popScreen();
		} else {
			patternPanel.repaint();
		}
	}

	public void keyPressed(KeyEvent e) {
		nextPattern();
		// Consumed so the key does nothing else while a pattern shows.
		e.consume();
	}
}
