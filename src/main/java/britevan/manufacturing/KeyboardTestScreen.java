/*
 * Keyboard test screen. Each key press is named with KeyEvent.getKeyText and shown under a
 * heading, above the distinct key names pressed since the screen was last installed, in order of
 * first press. Installing clears that list and rebuilds the menus and label, so every visit starts
 * empty.
 */
package britevan.manufacturing;

import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Keyboard test: names each key as it is pressed and lists every key pressed so far, so a key
 * that does not work is missing from the list. Return leaves.
 */
public class KeyboardTestScreen extends Screen {
	private final Vector pressed = new Vector();
	private final JLabel label = new JLabel("", SwingConstants.CENTER);

	public void installScreen(ScreenManager screenManager) {
		super.installScreen(screenManager);
		pressed.removeAllElements();
		screenManager.installLeftMenu(new Menu(Text.Keyboard_Test, new MenuItem[] {}));
		// Six empty slots put the return button in the seventh place of the right menu.
		screenManager.installRightMenu(new Menu(Text.Keyboard_Test, new MenuItem[] {
			null, null, null, null, null, null, PushButton.createPopScreenReturnButton(screenManager)}));
		label.setFont(new Font("SansSerif", Font.BOLD, 14));
		label.setForeground(Color.white);
		label.setBackground(Color.black);
		label.setOpaque(true);
		// Fills the label with the heading and an empty list before it goes on the display.
		show("");
		screenManager.installDisplay(label);
	}

	public void keyPressed(KeyEvent e) {
		String key = KeyEvent.getKeyText(e.getKeyCode());
		// Names are kept once each, so pressing a key again does not lengthen the list.
		if (!pressed.contains(key)) {
			pressed.addElement(key);
		}
		show(key);
		e.consume();
	}

	private void show(String last) {
		// JLabel renders HTML, so the text is a centred heading, the last key name, a gap, then
		// every name so far separated by spaces.
		StringBuffer text = new StringBuffer("<html><center><h2>").append(Text.Keyboard_Test).append("</h2>")
			.append(last).append("<br><br>");
		for (int i = 0; i < pressed.size(); i++) {
			text.append(pressed.elementAt(i)).append(' ');
		}
		label.setText(text.append("</center></html>").toString());
	}
}
