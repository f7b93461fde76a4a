package britevan.gui;

import britevan.gui.html.HTMLRenderer;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.gui.menu.PushButton;
import britevan.util.Text;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Shows a message in the display area with soft keys to answer it. The buttons depend on the
 * type: OK alone, Yes/No, or Continue/Cancel. Leaving the screen tells the listeners the status of
 * the key pressed (EXIT_OK or EXIT_CANCEL; EXIT_TIMEOUT when the timeout ran out).
 */
public class MessageScreen extends Screen {
    public static final int TYPE_OK = 0;
    public static final int TYPE_YES_NO = 3;
    public static final int TYPE_CONTINUE_CANCEL = 4;

    public static final int EXIT_TIMEOUT = 0;
    public static final int EXIT_CANCEL = 1;
    public static final int EXIT_OK = 2;

    private final HTMLRenderer htmlRenderer = new HTMLRenderer();
    private final Vector listeners = new Vector();
    private final boolean popOnExit;
    private final int type;
    private final int timeoutSeconds;
    private String message;
    private Timer timer;

    /**
     * @param message the text (HTML) to show
     * @param popOnExit pop this screen when a key answers it
     * @param type TYPE_OK, TYPE_YES_NO or TYPE_CONTINUE_CANCEL
     * @param timeoutSeconds leave the screen by itself after this time, 0 for never
     */
    public MessageScreen(String message, boolean popOnExit, int type, int timeoutSeconds) {
        this.message = message;
        this.popOnExit = popOnExit;
        this.type = type;
        this.timeoutSeconds = timeoutSeconds;
    }

    public void addListener(MessageScreenListener l) {
        listeners.addElement(l);
    }

    public HTMLRenderer getHTMLRenderer() {
        return htmlRenderer;
    }

    public void setMessage(String message) {
        this.message = message;
        htmlRenderer.setText(message);
        htmlRenderer.render();
        htmlRenderer.repaint();
    }

    public void installScreen(ScreenManager screenManager) {
        super.installScreen(screenManager);
        setMessage(message);
        screenManager.getLeftMenuPanel().installMenu(new Menu("", new MenuItem[0]));
        screenManager.installRightMenu(createRightMenu());
        screenManager.installDisplay(createDisplay());
        if (timeoutSeconds > 0) {
            // A one-shot Swing timer, so the timeout exit runs on the event thread like a key
            // press.
            timer = new Timer(timeoutSeconds * 1000, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    exit(EXIT_TIMEOUT);
                }
            });
            timer.setRepeats(false);
            timer.start();
        }
    }

    public void uninstallScreen(ScreenManager screenManager) {
        // Each install makes a new timer, so showing the screen again restarts the full timeout.
        stopTimer();
        super.uninstallScreen(screenManager);
    }

    private void stopTimer() {
        if (timer != null) timer.stop();
        timer = null;
    }

    /** The component shown in the display area: the message. */
    protected Component createDisplay() {
        return htmlRenderer;
    }

    /** The soft keys for the type of this screen. */
    protected Menu createRightMenu() {
        // Slots not set below stay null and show no key.
        MenuItem[] items = new MenuItem[MenuPanel.SLOTS];
        // Any type other than the two below, TYPE_OK included, gets OK alone.
        if (type == TYPE_YES_NO) {
            items[0] = createExitButton(Text.Yes, EXIT_OK);
            items[1] = createExitButton(Text.No, EXIT_CANCEL);
        } else if (type == TYPE_CONTINUE_CANCEL) {
            items[0] = createExitButton(Text.Continue, EXIT_OK);
            // Cancel goes to the last slot, away from Continue.
            items[MenuPanel.SLOTS - 1] = createExitButton(Text.Cancel, EXIT_CANCEL);
        } else {
            items[0] = createExitButton(Text.OK, EXIT_OK);
        }
        return new Menu("", items);
    }

    protected PushButton createExitButton(String text, final int status) {
        return new PushButton(text, getContextString("exit"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exit(status);
            }
        });
    }

    /** Leave the screen with the given status. */
    protected void exit(int status) {
        // The timer is stopped first, so a pending timeout cannot report a second exit after a
        // key.
        stopTimer();
        ScreenManager sm = getScreenManager();
        // Pops only while this is the top screen, so it never removes a screen pushed above it.
        // Listeners are told either way.
        if (popOnExit && sm != null && sm.getCurrentScreen() == this) sm.popScreen();
        // Listeners are notified from a copy, so one that adds or removes listeners does not
        // disturb the loop.
        Vector copy = (Vector) listeners.clone();
        for (int i = 0; i < copy.size(); i++) {
            ((MessageScreenListener) copy.elementAt(i)).messageScreenExit(status);
        }
    }
}
