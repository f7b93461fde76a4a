/*
 * Lays out on-screen keys: a grid of function keys in the center and a numeric keypad with arrows
 * to the east. Each enabled button calls press. press focuses the main window and has
 * GlobalKeyManager synthesise the key: with Ctrl for CTRL keys, with a character when one is
 * given, otherwise by key code alone. Buttons never take focus, so the simulated events land on
 * the window.
 */
package britevan.gui;

import britevan.util.Text;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

/**
 * The instrument's keys as buttons below the display, for running without the real front panel.
 * Each button sends the key event that the keyboard would, through the GlobalKeyManager.
 */
public class VirtualFrontPanel extends JPanel {
    /**
     * Modes given to add; -1 is used for blank, disabled cells.
     */
    private static final int PLAIN = 0;
    private static final int CTRL = 1;

    private final MainWindow window;

    public VirtualFrontPanel(MainWindow window) {
        super(new BorderLayout(8, 0));
        this.window = window;
        // Set before any FPButton is created below.
        FPButton.setMainWindow(window);
        setBackground(null);

        // Ten function keys in a 4 by 3 grid, so the last two cells stay empty.
        JPanel functions = new JPanel(new GridLayout(4, 3, 2, 2));
        functions.setBackground(null);
        add(functions, Text.Mode, KeyEvent.VK_F1, CTRL, '\0');
        add(functions, Text.System, KeyEvent.VK_F4, CTRL, '\0');
        add(functions, Text.get("Preset"), KeyEvent.VK_F9, PLAIN, '\0');
        add(functions, Text.get("Save_State"), KeyEvent.VK_F3, CTRL, '\0');
        add(functions, Text.Recall_State, KeyEvent.VK_F6, CTRL, '\0');
        add(functions, Text.Save_Data, KeyEvent.VK_F2, CTRL, '\0');
        add(functions, Text.Print_Screen, KeyEvent.VK_F5, CTRL, '\0');
        add(functions, Text.Help, KeyEvent.VK_H, CTRL, '\0');
        add(functions, Text.get("Backlight"), KeyEvent.VK_F8, PLAIN, '\0');
        add(functions, Text.get("Local"), KeyEvent.VK_L, CTRL, '\0');
        add(BorderLayout.CENTER, functions);

        // Five columns: rows one to three hold three digits plus two arrow or blank cells, and the
        // last row holds 0, point, minus, Enter and Esc, filling all 20 cells.
        JPanel keypad = new JPanel(new GridLayout(4, 5, 2, 2));
        keypad.setBackground(null);
        String digits = "789456123";
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            // A digit's char doubles as its key code, since KeyEvent.VK_0 to VK_9 equal '0' to
            // '9'.
            add(keypad, String.valueOf(c), c, PLAIN, c);
            // After the third digit of each row (i = 2, 5, 8) the row index i / 3 is 0, 1 or 2.
            if (i % 3 == 2) addArrowsRow(keypad, i / 3);
        }
        add(keypad, "0", '0', PLAIN, '0');
        add(keypad, ".", KeyEvent.VK_DECIMAL, PLAIN, '.');
        add(keypad, "-", KeyEvent.VK_MINUS, PLAIN, '-');
        add(keypad, Text.Enter, KeyEvent.VK_ENTER, PLAIN, '\n');
        add(keypad, "Esc", KeyEvent.VK_ESCAPE, PLAIN, '\0');
        add(BorderLayout.EAST, keypad);
    }

    private void addArrowsRow(JPanel keypad, int row) {
        if (row == 0) {
            add(keypad, "\u2191", KeyEvent.VK_UP, PLAIN, '\0');
            // The left arrow acts as backspace and carries the '\b' character.
            add(keypad, "\u2190", KeyEvent.VK_BACK_SPACE, PLAIN, '\b');
        } else if (row == 1) {
            add(keypad, "\u2193", KeyEvent.VK_DOWN, PLAIN, '\0');
            // Blank cells keep the digits aligned in their columns.
            add(keypad, "", KeyEvent.VK_UNDEFINED, -1, '\0');
        } else {
            add(keypad, "", KeyEvent.VK_UNDEFINED, -1, '\0');
            add(keypad, "", KeyEvent.VK_UNDEFINED, -1, '\0');
        }
    }

    /** Add a key button; mode -1 adds a blank, disabled one. */
    private void add(JPanel panel, String label, final int keyCode, final int mode, final char keyChar) {
        FPButton b = new FPButton(label, keyCode);
        // A focusable button would take focus from the window on a click.
        b.setFocusable(false);
        if (mode < 0) {
            b.setEnabled(false);
        } else {
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    press(keyCode, mode, keyChar);
                }
            });
        }
        panel.add(b);
    }

    void press(int keyCode, int mode, char keyChar) {
        // Focus first, so the simulated event reaches the window.
        window.requestFocus();
        if (mode == CTRL) {
            GlobalKeyManager.simulateCtrlKey(window, keyCode);
        } else if (keyChar != '\0') {
            GlobalKeyManager.simulateKey(window, keyCode, keyChar);
        } else {
            GlobalKeyManager.simulateKey(window, keyCode);
        }
    }
}
