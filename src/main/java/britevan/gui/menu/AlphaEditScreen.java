/*
 * A caller pushes this screen. It then installs an empty left menu, a right menu of Enter,
 * Backspace, Clear and Cancel, and a display with the text line and, when names are given, a list
 * of them. The typed text lives in one buffer. Keys, buttons and list picks all change that
 * buffer, and each change is followed by update to redraw the line. Leaving pops the screen first
 * and then calls the listener.
 */
package britevan.gui.menu;

import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.util.Text;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A screen to type a name: letters, digits and '-', '_', '.' are added, Backspace removes the
 * last one. Picking one of the given names copies it. Enter (Done) leaves with EXIT_DONE, Cancel
 * with EXIT_CANCEL; the listener gets the flag and the text.
 */
public class AlphaEditScreen extends Screen {
    /** Told how the screen was left and with which text. */
    public interface AlphaEditScreenExitListener {
        void alphaEditScreenExit(int flag, String text);
    }

    public static final int EXIT_DONE = 0;
    public static final int EXIT_CANCEL = 1;

    private final String prompt;
    private final String[] names;
    private final AlphaEditScreenExitListener listener;
    private final StringBuffer text;
    private final JLabel textLabel = new JLabel();

    public AlphaEditScreen(String prompt, String text, String[] names, AlphaEditScreenExitListener listener) {
        this.prompt = prompt;
        // A null starting text is taken as empty.
        this.text = new StringBuffer(text == null ? "" : text);
        this.names = names;
        this.listener = listener;
    }

    public void installScreen(ScreenManager screenManager) {
        super.installScreen(screenManager);
        // The left menu has only the prompt as its title and no items, so only the right soft keys
        // act.
        screenManager.installLeftMenu(new Menu(prompt, new MenuItem[0]));
        // Cancel takes the seventh slot, after three empty ones.
        screenManager.installRightMenu(new Menu(prompt, new MenuItem[] {
            new PushButton(Text.Enter, getContextString("done"), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    exit(EXIT_DONE);
                }
            }),
            new PushButton(Text.Backspace, getContextString("backspace"), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    backspace();
                }
            }),
            new PushButton(Text.Clear, getContextString("clear"), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    text.setLength(0);
                    update();
                }
            }),
            null, null, null,
            new PushButton(Text.Cancel, getContextString("cancel"), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    exit(EXIT_CANCEL);
                }
            }),
        }));
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.black);
        textLabel.setFont(new Font("Monospaced", Font.BOLD, 16));
        textLabel.setForeground(Color.white);
        panel.add(textLabel, BorderLayout.NORTH);
        // The list is shown only when there is at least one name; a null array and an empty one
        // both give no list.
        if (names != null && names.length > 0) {
            final JList list = new JList(names);
            list.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // A selection change with nothing selected leaves the typed text as it is.
                    if (list.getSelectedValue() == null) return;
                    text.setLength(0);
                    // A pick replaces the whole text, not just the end of it. For example, typed
                    // "ab" followed by picking "trace1" gives "trace1".
                    text.append(list.getSelectedValue());
                    update();
                }
            });
            panel.add(new JScrollPane(list), BorderLayout.CENTER);
        }
        // The label is filled before the display is installed, so the first view already shows the
        // prompt and the starting text.
        update();
        screenManager.installDisplay(panel);
    }

    private void update() {
        // Newlines in the prompt become spaces so the label stays on one line, and the trailing
        // underscore marks where typing goes. For example, prompt "File" and text "a1" show "File:
        // a1_".
        textLabel.setText(prompt.replace('\n', ' ') + ": " + text + "_");
    }

    private void backspace() {
        if (text.length() > 0) text.setLength(text.length() - 1);
        update();
    }

    public void keyPressed(KeyEvent e) {
        char c = e.getKeyChar();
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            exit(EXIT_DONE);
        } else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            backspace();
        } else if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.') {
            text.append(c);
            update();
        } else {
            // Any other key returns before consume, so it is left for other handlers.
            return;
        }
        e.consume();
    }

    void exit(int flag) {
        // The screen is popped before the listener runs, so the listener is called with this
        // screen already gone. A null listener just means nobody is told.
        getScreenManager().popScreen();
        if (listener != null) listener.alphaEditScreenExit(flag, text.toString());
    }
}
