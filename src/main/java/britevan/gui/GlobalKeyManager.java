/*
 * Routes each key press received by this listener to the screen, menu, platform and measurement
 * actions it stands for, and tracks how many presses are still being handled. keyPressed counts
 * the press, normalizes arrow codes and marks modifier presses. It then dispatches through a fixed
 * chain of key tests in processKeyPress. Finally it either finishes a modifier at once or queues a
 * runnable on the event dispatch thread that lowers the count. The count and its change time are
 * static, shared by every instance and read through isKeyPressInProcess. The registered instance,
 * set by makeInstance or registerInstance, backs the simulate helpers.
 */
package britevan.gui;

import britevan.gui.html.HTMLHelpScreen;
import britevan.gui.html.HTMLManager;
import britevan.gui.menu.MenuPanel;
import britevan.gui.mode.ModeScreen;
import britevan.gui.wheel.ScrollWheelManager;
import britevan.measurement.Command;
import britevan.measurement.MeasurementFactory;
import britevan.util.EventDispatchThread;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Platform;
import britevan.util.RuntimeConfiguration;
import britevan.util.TextMessage;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * All key event processing comes through this class.
 */
public class GlobalKeyManager extends KeyAdapter {
    private final static Logger logger = LogManager.getLogger(GlobalKeyManager.class);

    /**
     * Zero char placed in synthetic events that carry no printable character.
     */
    private static final char NO_KEY = (char) 0;

    /**
     * Shift with numeric keypad 8 or 2 is rewritten to the arrow codes in preprocessKeyEvent.
     */
    private static final int UP_ARROW = KeyEvent.VK_NUMPAD8;
    private static final int DOWN_ARROW = KeyEvent.VK_NUMPAD2;
    /**
     * Brightness steps the backlight key cycles through; handleBackLightKeyPress relies on them
     * being in ascending order.
     */
    private static final int[] displayBrightnessLevels = {
        0, 50, 120, 180, 255
    };
    /**
     * Read once at class load from the keyTiming system property; when true, press, queue and
     * completion timings are logged.
     */
    private static boolean debugKeyTiming = "true".equals(System.getProperty("keyTiming"));

    // Time at which a modifier key was pressed; cleared once the next
    // non-modifier key has been queued. While set, H and L act as the
    // help and local keys.
    protected static long lastKeyUndefinedStartMillis = 0L;

    /**
     * Number of key presses counted but not yet completed. It is static, so every instance and
     * isKeyPressInProcess share it. It changes only through the synchronized helpers below and the
     * timeout reset.
     */
    protected static int keyPressInProcessCount = 0;
    /**
     * Time of the last change to the count; isKeyPressInProcess treats a count unchanged for 5000
     * ms as stale.
     */
    protected static long lastKeyPressInProcessCountChangeMs = System.currentTimeMillis();

    /**
     * Null until makeInstance or registerInstance runs, and null again after
     * deregisterTestInstance.
     */
    private static GlobalKeyManager instance;

    private ScreenManager screenManager;

    private MenuPanel leftMenu;
    private MenuPanel rightMenu;

    // whether the mode key loads the mode screen
    private boolean localEnabled = true;

    /**
     * Digit key codes equal their ASCII characters, so keyCode '7' (55) becomes key char '7'
     * through getDigit(7); every other code gets NO_KEY.
     */
    public static KeyEvent makeKeyEvent(Component source, int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            return makeKeyEvent(source, keyCode, getDigit(keyCode - '0'));
        } else {
            return makeKeyEvent(source, keyCode, NO_KEY);
        }
    }

    public static KeyEvent makeDecimalKeyEvent(Component source) {
        return makeKeyEvent(source, KeyEvent.VK_DECIMAL, '.');
    }

    /**
     * Id 0 is not KEY_PRESSED, so events built here are never counted by
     * incrementKeyPressInProcessCount, while their completion still decrements; the clamp at zero
     * keeps the count from going negative.
     */
    public static KeyEvent makeKeyEvent(Component source, int keyCode, char keyChar) {
        return new KeyEvent(source, 0, 0, 0, keyCode, keyChar);
    }

    private static char getDigit(int number) {
        return (char) ('0' + number);
    }

    public static KeyEvent makeKeyEvent(Component source, int keyCode, int modifiers) {
        return new KeyEvent(source, 0, 0, modifiers, keyCode, NO_KEY);
    }

    /**
     * Press then release through the registered instance, so instance() must not be null.
     */
    public static void simulateKey(Component source, int keyCode) {
        GlobalKeyManager.instance().keyPressed(makeKeyEvent(source, keyCode));
        GlobalKeyManager.instance().keyReleased(makeKeyEvent(source, keyCode));
    }

    public static void simulateKey(Component source, int keyCode, char keyChar) {
        GlobalKeyManager.instance().keyPressed(makeKeyEvent(source, keyCode, keyChar));
        GlobalKeyManager.instance().keyReleased(makeKeyEvent(source, keyCode, keyChar));
    }

    /**
     * Sends shift down, then the key with SHIFT_MASK set, then shift up, so the key reaches
     * processKeyPress with isShiftDown true.
     */
    public static void simulateShiftKey(Component source, int keyCode) {
        GlobalKeyManager.instance().keyPressed(makeKeyEvent(source, KeyEvent.VK_SHIFT, InputEvent.SHIFT_MASK));
        GlobalKeyManager.instance().keyPressed(makeKeyEvent(source, keyCode, InputEvent.SHIFT_MASK));
        GlobalKeyManager.instance().keyReleased(makeKeyEvent(source, KeyEvent.VK_SHIFT, InputEvent.SHIFT_MASK));
    }

    /**
     * Same sequence as simulateShiftKey with control and CTRL_MASK, which the control-function-key
     * tests in processKeyPress need.
     */
    public static void simulateCtrlKey(Component source, int keyCode) {
        GlobalKeyManager.instance().keyPressed(makeKeyEvent(source, KeyEvent.VK_CONTROL, InputEvent.CTRL_MASK));
        GlobalKeyManager.instance().keyPressed(makeKeyEvent(source, keyCode, InputEvent.CTRL_MASK));
        GlobalKeyManager.instance().keyReleased(makeKeyEvent(source, KeyEvent.VK_CONTROL, InputEvent.CTRL_MASK));
    }

    public static GlobalKeyManager instance() {
        return instance;
    }

    public static GlobalKeyManager makeInstance(ScreenManager screenManager) {
        instance = new GlobalKeyManager(screenManager);
        return instance;
    }

    /**
     * Replaces the shared instance with one built elsewhere, such as a subclass.
     */
    public static void registerInstance(GlobalKeyManager instance) {
        GlobalKeyManager.instance = instance;
    }

    public static void deregisterTestInstance() {
        instance = null;
    }

    /**
     * Menu panels are read once here; panels the screen manager returns later are not seen by
     * softkey presses.
     */
    protected GlobalKeyManager(ScreenManager screenManager) {
        this.screenManager = screenManager;
        leftMenu = screenManager.getLeftMenuPanel();
        rightMenu = screenManager.getRightMenuPanel();
    }

    /**
     * Order matters: the press is counted before any filtering, and each way out must balance that
     * count, either through the decrement before the early return or through
     * completeKeyPressProcessing.
     */
    public void keyPressed(KeyEvent e) {
        long startMillis = System.currentTimeMillis();
        startKeyPressProcessing(e);

        if (logger.isDebugEnabled()) {
            logger.debug("keyEvent=" + e + ", keys in process=" + keyPressInProcessCount);
        }

        if (e.getKeyCode() != e.getKeyCode()) {
            if (logger.isDebugEnabled()) {
                logger.debug("invalid key released." +
                        " expected: " + toString(e) +
                        " got: " + toString(e));
            }
        }

        if (e.getModifiers() != e.getModifiers()) {
            if (logger.isDebugEnabled()) {
                logger.debug("invalid modifier released." +
                        " expected: " + toString(e) +
                        " got: " + toString(e));
            }
            decrementKeyPressInProcessCount();
            return;
        }

        e = preprocessKeyEvent(e);

        // A modifier press opens the window in which H and L act as help and local;
        // completeKeyPressProcessing closes it after the next non-modifier key.
        if (isModifierKey(e)) {
            lastKeyUndefinedStartMillis = startMillis;
        }
        processKeyPress(e);
        completeKeyPressProcessing(e, startMillis);
    }

    /**
     * Tests run in this order and the first match wins. On embedded builds softkeys go first, so a
     * letter a to g or a plain or shifted F1 to F7 never reaches the checks below. Control-F1
     * fails the plain-or-shift test and falls through to the mode key.
     */
    protected void processKeyPress(KeyEvent e) {
        if (RuntimeConfiguration.isEmbedded() && processSoftkeyPress(e)) {
            return;
        }
        int keyCode = e.getKeyCode();
        // H opens help on embedded builds, and elsewhere only while a modifier window is open,
        // such as control pressed before H.
        if ((keyCode == KeyEvent.VK_H &&
                RuntimeConfiguration.isEmbedded())
                || (keyCode == KeyEvent.VK_H &&
                lastKeyUndefinedStartMillis != 0L)) {
            handleHelpKeyPress();
        } else if (isPresetKey(e)) {
            handlePresetKeyPress();
        } else if (isBacklightPress(e)) {
            handleBackLightKeyPress();
        } else if (isSaveDataKeyPress(e)) {
            handleSaveDataKeyPress();
        } else if ((isEscapeLocalKey(e) &&
                RuntimeConfiguration.isEmbedded())
                || (isEscapeLocalKey(e) &&
                lastKeyUndefinedStartMillis != 0L)) {
            handleEscapeLocalKeyPress();
        } else if (isModeKeyPress(keyCode, e)) {
            handleModeKeyPress();
        } else if (isSaveStateKey(e)) {
            handleSaveStateKeyPress();
        } else if (isPresetKey(e)) {
            handlePresetKeyPress();
        } else if (isSystemKeyPress(e)) {
            handleSystemKeyPress();
        } else if (isRecallStateKey(e)) {
            handleRecallStateKeyPress();
        } else if (isPrintScreenKey(e)) {
            handlePrintScreenKeyPress();
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
            handleUpArrowKeyPress(e);
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            handleDownArrowKeyPress(e);
        } else if (isBackSpace(e)) {
            handleBackSpaceKeyPress(e);
        } else {
            // Keys matched by no test go to the screen manager.
            handleUnhandledKeyPress(e);
        }
    }

    /**
     * When the platform has a key event filter, a press is only counted
     * if no other key press is already in process.
     */
    protected void startKeyPressProcessing(KeyEvent e) {
        // While the filter is present, a press is counted only when the count is 0, so this path
        // never raises it above 1.
        if (!Platform.hasKeyEventFilter() ||
                keyPressInProcessCount == 0) {
            incrementKeyPressInProcessCount(e);
        }
    }

    /**
     * A modifier press lowers the count here at once, while any other press keeps it raised until
     * its queued KeyPressCompleteRunnable runs.
     */
    protected void completeKeyPressProcessing(KeyEvent e, long startMillis) {
        // if the key was a modifier, process it immediately
        // otherwise, schedule it for later processing
        if (!isModifierKey(e)) {
            if (doDebugKeyTiming() && logger.isDebugEnabled()) {
                logger.keyPress("   queue: keys in process=" + keyPressInProcessCount +
                        ", key=" + KeyEvent.getKeyText(e.getKeyCode()));
            }
            // The modifier start time is captured before the next line clears it, so the timing
            // log can report time since the modifier.
            EventDispatchThread.invokeLater(
                    new KeyPressCompleteRunnable(lastKeyUndefinedStartMillis, startMillis, e), "GlobalKeyManager.keyPressed");
            // Clearing ends the modifier window after a single key.
            lastKeyUndefinedStartMillis = 0L;
        } else {
            decrementKeyPressInProcessCount();

            if (doDebugKeyTiming()) {
                logger.keyPress("mod done: keys in process=" + keyPressInProcessCount +
                        ", modifier=" + KeyEvent.getKeyModifiersText(e.getModifiers()));
            }
        }
    }

    /**
     * Control-F1 or backslash opens the mode screen.
     */
    private boolean isModeKeyPress(int keyCode, KeyEvent e) {
        return (keyCode == KeyEvent.VK_F1 && e.isControlDown())
                || (keyCode == KeyEvent.VK_BACK_SLASH);
    }

    private boolean isSaveDataKeyPress(KeyEvent e) {
        return e.getKeyCode() == KeyEvent.VK_F2 && e.isControlDown();
    }

    /**
     * Shifted keypad 8 or 2 becomes VK_UP or VK_DOWN, and plain arrow events are rebuilt as well.
     * Both lose all modifiers, so control-up arrives as a plain up arrow. Other events pass
     * through unchanged.
     */
    protected KeyEvent preprocessKeyEvent(KeyEvent e) {
        if ((e.getKeyCode() == UP_ARROW && e.isShiftDown()) ||
                (e.getKeyCode() == KeyEvent.VK_UP)) {
            e = new KeyEvent((Component) e.getSource(), e.getID(),
                    e.getWhen(), 0, KeyEvent.VK_UP, NO_KEY);
        } else if ((e.getKeyCode() == DOWN_ARROW && e.isShiftDown()) ||
                (e.getKeyCode() == KeyEvent.VK_DOWN)) {
            e = new KeyEvent((Component) e.getSource(), e.getID(),
                    e.getWhen(), 0, KeyEvent.VK_DOWN, NO_KEY);
        }
        return e;
    }

    public static boolean isEscapeLocalKey(KeyEvent e) {
        return e.getKeyCode() == KeyEvent.VK_L;
    }

    protected void handleBackSpaceKeyPress(KeyEvent e) {
        handleUnhandledKeyPress(e);
    }

    private boolean isBackSpace(KeyEvent e) {
        return e.getKeyCode() == KeyEvent.VK_BACK_SPACE;
    }

    /**
     * Moves to the first level above the current brightness and wraps to the lowest once none is
     * higher. For example, 120 goes to 180, 200 to 255, and 255 to 0. A brightness between levels,
     * such as 100, jumps to 120.
     */
    protected void handleBackLightKeyPress() {
        int brightness = Platform.getDisplayBrightness();
        int selectedIndex = 0;
        for (int i = 0; i < displayBrightnessLevels.length; i++) {
            int level = displayBrightnessLevels[i];
            if (level > brightness) {
                selectedIndex = i;
                break;
            }
        }
        Platform.setDisplayBrightness(displayBrightnessLevels[selectedIndex]);
    }

    protected boolean isBacklightPress(KeyEvent e) {
        return e.getKeyCode() == KeyEvent.VK_F8;
    }

    protected void handleUpArrowKeyPress(KeyEvent e) {
        handleUnhandledKeyPress(e);
    }

    protected void handleDownArrowKeyPress(KeyEvent e) {
        handleUnhandledKeyPress(e);
    }

    protected void handlePrintScreenKeyPress() {
        screenManager.printScreen();
    }

    /**
     * Prefers the current screen when it is a measurement screen, otherwise the first measurement
     * screen in the stack counted from index 0. The confirmation screen is built around that
     * screen. With none found, a not-supported message is shown. Any exception is logged and
     * swallowed.
     */
    protected void handleSaveDataKeyPress() {

        try {

            Screen screen = screenManager.getCurrentScreen();

            if(screen instanceof MeasurementScreen) {
                Screen saveMessageScreen =
                        new SaveDataMessageScreen(TextMessage.MEDIA_DATA_SAVE_PENDING,
                                true, MessageScreen.TYPE_CONTINUE_CANCEL, (MeasurementScreen) screen);
                screenManager.pushScreen(saveMessageScreen);
                return;
            }
            else {
                Vector screens = screenManager.getScreenStack();
                int size = screens.size();
                for(int i = 0; i < size; i++) {
                    Screen stackScreen = (Screen)screens.elementAt(i);
                    if(stackScreen instanceof MeasurementScreen) {
                        Screen saveMessageScreen =
                            new SaveDataMessageScreen(TextMessage.MEDIA_DATA_SAVE_PENDING,
                            true, MessageScreen.TYPE_CONTINUE_CANCEL, (MeasurementScreen) stackScreen);
                        screenManager.pushScreen(saveMessageScreen);
                        return;
                    }
                }
            }

            Screen saveData = new MessageScreen(TextMessage.MEDIA_DATA_SAVE_NOT_SUPPORTED, true, MessageScreen.TYPE_OK, 10);
            screenManager.pushScreen(saveData);
        } catch (Exception ex) {
            logger.error("can not create file/ save data:", ex);
        }
    }

    private boolean isSystemKeyPress(KeyEvent e) {
        return (e.getKeyCode() == KeyEvent.VK_F4 && e.isControlDown())
                || (e.getKeyCode() == KeyEvent.VK_PERIOD && e.isControlDown());
    }

    private boolean isPrintScreenKey(KeyEvent e) {
        // On embedded builds a plain P also prints the screen.
        if (RuntimeConfiguration.isEmbedded()) {
            return (e.getKeyCode() == KeyEvent.VK_F5 && e.isControlDown())
                    || e.getKeyCode() == KeyEvent.VK_P;
        } else {
            return (e.getKeyCode() == KeyEvent.VK_F5 && e.isControlDown());
        }
    }

    /**
     * Save and recall screens exclude each other. Opening recall first pops the screen when the
     * save screen is active, and nothing happens when recall is already active.
     */
    protected void handleRecallStateKeyPress() {
        if (!StateRecaller.isActive) {
            if (StateSaver.isActive) {
                screenManager.popScreen();
            }
            showRecallScreen();
        }
    }

    protected void showRecallScreen() {
        StateRecaller.showRecallScreen(screenManager);
    }

    private boolean isPresetKey(KeyEvent e) {
        return e.getKeyCode() == KeyEvent.VK_F9;
    }

    /**
     * Mirror of handleRecallStateKeyPress for the save screen.
     */
    protected void handleSaveStateKeyPress() {
        if (!StateSaver.isActive) {
            if (StateRecaller.isActive) {
                screenManager.popScreen();
            }
            showSaveStateScreen();
        }
    }

    protected void showSaveStateScreen() {
        new StateSaver(screenManager);
    }

    private boolean isRecallStateKey(KeyEvent e) {
        return e.getKeyCode() == KeyEvent.VK_F6 && e.isControlDown();
    }

    protected boolean isSaveStateKey(KeyEvent e) {
        return e.getKeyCode() == KeyEvent.VK_F3 && e.isControlDown();
    }

    protected boolean isModifierKey(KeyEvent e) {
        // Modifier keys lower the count at once rather than being queued, and they open the H and
        // L window. VK_UNDEFINED counts as a modifier, and on embedded builds shift does too.
        if (RuntimeConfiguration.isEmbedded()) {
            return (e.getKeyCode() == KeyEvent.VK_UNDEFINED ||
                    e.getKeyCode() == KeyEvent.VK_ALT ||
                    e.getKeyCode() == KeyEvent.VK_SHIFT ||
                    e.getKeyCode() == KeyEvent.VK_CONTROL);
        } else {
            // shift is not treated as a modifier here
            return (e.getKeyCode() == KeyEvent.VK_UNDEFINED ||
                    e.getKeyCode() == KeyEvent.VK_ALT ||
                    e.getKeyCode() == KeyEvent.VK_CONTROL);
        }
    }

    /**
     * Lower-casing lets A to G reach handleAlphaKeyPress as well, which still reads the original
     * char to pick the side. Returns true when the key was consumed, so processKeyPress stops.
     */
    public boolean processSoftkeyPress(KeyEvent e) {

        char keyChar = Character.toLowerCase(e.getKeyChar());
        if (keyChar >= 'a' && keyChar <= 'g') {
            handleAlphaKeyPress(e, keyChar);
            return true;
        } else if (isSoftkeyFunctionKey(e)) {
            invokeFunctionKey(e);
            return true;
        }
        return false;
    }

    protected void handleUnhandledKeyPress(KeyEvent e) {
        screenManager.keyPressed(e);
    }

    /**
     * The cache session is reset even when localEnabled is false and no screen loads.
     */
    protected void handleModeKeyPress() {
        HTMLManager.resetCacheSession();
        if (localEnabled) {
            screenManager.loadScreen(new ModeScreen());
        }
    }

    protected void handleEscapeLocalKeyPress() {
        MeasurementFactory.instance().getCommandProcessor().send("local");
    }

    protected void handleSystemKeyPress() {
        // only allow one system screen to be invoked.
        if (!SystemScreen.isActive()) {
            screenManager.pushScreen(new SystemScreen());
        }
    }

    /**
     * Sends the recall command first, then lets the screen manager handle the preset, then loads
     * the mode screen.
     */
    protected void handlePresetKeyPress() {
        Command command = createCommand("recall");
        MeasurementFactory.instance().getCommandProcessor().send(command);
        screenManager.handlePreset();
        screenManager.loadScreen(new ModeScreen());
    }

    protected void handleHelpKeyPress() {
        if (logger.isDebugEnabled()) {
            logger.debug("handleHelpKeyPress()" +
                    " active=" + HTMLHelpScreen.isHelpActive() +
                    " enabled=" + HTMLHelpScreen.isHelpEnabled());
        }
        // At most one help screen at a time, and only while help is enabled.
        if (!HTMLHelpScreen.isHelpActive() && HTMLHelpScreen.isHelpEnabled()) {
            screenManager.pushScreen(new HTMLHelpScreen(screenManager));
        }
    }

    /**
     * Upper-case chars sort below 'a', so they select the right menu. The index comes from the
     * lowered char, so 'C' presses right button 2 and 'c' presses left button 2.
     */
    private void handleAlphaKeyPress(KeyEvent e, char keyChar) {
        // a-g cause leftkeys to be pressed where as. A-G cause rightkeys to be pressed.
        if (e.getKeyChar() < 'a') {
            handleSoftkeyPress(true, keyChar - 'a');
        } else {
            handleSoftkeyPress(false, keyChar - 'a');
        }
    }

    /**
     * which is a zero-based button index, 0 to 6 from the callers here.
     */
    protected void handleSoftkeyPress(boolean right, int which) {
        MenuPanel menu = right ? rightMenu : leftMenu;
        menu.invokeButton(which);
    }

    private void invokeFunctionKey(KeyEvent e) {
        // Shift chooses the right menu, and F1 to F7 map to buttons 0 to 6 because their codes are
        // consecutive, so shift-F3 presses right button 2.
        handleSoftkeyPress(e.isShiftDown(), e.getKeyCode() - KeyEvent.VK_F1);
    }

    /**
     * Alt, shift and control are masked, and only no modifier or shift alone qualifies; control-F3
     * masks to CTRL_MASK and is not a softkey.
     */
    public boolean isSoftkeyFunctionKey(KeyEvent e) {
        boolean functionKey = false;
        int keyCode = e.getKeyCode();
        // only plain or shift-modified function keys count as softkeys
        int modifiers = KeyEvent.ALT_MASK | KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK;
        boolean plainOrShift = ((e.getModifiers() & modifiers) == 0 ||
                (e.getModifiers() & modifiers) == KeyEvent.SHIFT_MASK);
        if (keyCode >= KeyEvent.VK_F1 &&
                keyCode <= KeyEvent.VK_F7
                && plainOrShift) {
            functionKey = true;
        }
        return functionKey;
    }

    Command createCommand(String textCommand) {
        return new Command(textCommand);
    }

    /**
     * When false, the mode key still resets the cache session but loads no screen.
     */
    void setLocalEnabled(boolean localEnabled) {
        this.localEnabled = localEnabled;
    }

    protected ScreenManager getScreenManager() {
        return screenManager;
    }

    private String toString(KeyEvent e) {
        return "keyChar: " + e.getKeyChar() +
                " keyCode: " + e.getKeyCode() +
                " modifiers: " + KeyEvent.getKeyModifiersText(e.getModifiers());
    }

    /**
     * @return Returns the debugKeyTiming.
     */
    public static boolean doDebugKeyTiming() {
        return debugKeyTiming;
    }

    /**
     * Only KEY_PRESSED events are counted. Synchronized on the class, like the decrement and the
     * timeout reset.
     */
    public static synchronized void incrementKeyPressInProcessCount(KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            keyPressInProcessCount++;
            lastKeyPressInProcessCountChangeMs = System.currentTimeMillis();
            if (logger.isDebugEnabled()) {
                logger.debug("GlobalKeyManager.incrementKeyPressInProcessCount()" +
                        " c=" + keyPressInProcessCount);
            }
            if (debugKeyTiming) {
                // An empty modifier text adds nothing; otherwise it is joined to the key name with
                // a dash.
                String keyModifiers = KeyEvent.getKeyModifiersText(e.getModifiers());
                if (keyModifiers == null || keyModifiers.length() < 1) {
                    keyModifiers = "";
                } else {
                    keyModifiers += "-";
                }
                logger.keyPress("   press: keys in process=" + keyPressInProcessCount +
                        ", key=" + keyModifiers + KeyEvent.getKeyText(e.getKeyCode()) +
                        ", " + Thread.currentThread().toString());
            }
        }
    }

    /**
     * Clamped at zero, so decrements for presses that were never counted leave the count at 0.
     */
    private static synchronized void decrementKeyPressInProcessCount() {
        keyPressInProcessCount--;
        lastKeyPressInProcessCountChangeMs = System.currentTimeMillis();
        if (logger.isDebugEnabled()) {
            logger.debug("GlobalKeyManager.decrementKeyPressInProcessCount()" +
                    " c=" + keyPressInProcessCount);
        }
        if (keyPressInProcessCount < 0) {
            keyPressInProcessCount = 0;
        }
    }

    /**
     * A positive count means a press is in process only if it changed within the last 5000 ms. For
     * example, a count of 1 unchanged for 6000 ms logs an error and resets to 0, and the answer
     * then falls through to the scroll wheel state.
     */
    public static boolean isKeyPressInProcess() {
        if (keyPressInProcessCount > 0) {
            long diffMs = System.currentTimeMillis() - lastKeyPressInProcessCountChangeMs;
            if (diffMs < 5000L) {
                return true;
            }
            keyPressInProcessTimeout(diffMs);
        }

        return ScrollWheelManager.isWheelMoveInProcess();
    }

    private static synchronized void keyPressInProcessTimeout(long diffMs) {
        logger.error("GlobalKeyManager.keyPressInProcessTimeout()" +
                " time since last change=" + diffMs + " ms" +
                ", resetting count=0");
        keyPressInProcessCount = 0;
        lastKeyPressInProcessCountChangeMs = System.currentTimeMillis();
    }

    /**
     * Carries the press and modifier start times and the key texts to the event dispatch thread,
     * where it completes the press.
     */
    private static class KeyPressCompleteRunnable implements Runnable {
        private final long keyPressStartMillis;
        private final long keyModifierStartMillis;
        private String keyText;
        private String keyModifierText;

        public KeyPressCompleteRunnable(long keyModifierStartMs, long keyPressStartMs, KeyEvent e) {
            keyModifierStartMillis = keyModifierStartMs;
            keyPressStartMillis = keyPressStartMs;
            keyText = KeyEvent.getKeyText(e.getKeyCode());
            keyModifierText = KeyEvent.getKeyModifiersText(e.getModifiers());
        }

        public void run() {
            // Runs before any logging, so the count is lowered even when timing is off.
            decrementKeyPressInProcessCount();

            if (doDebugKeyTiming()) {
                long millis = System.currentTimeMillis();
                long elapsedFromMod = millis - keyModifierStartMillis;
                long elapsedFromPress = millis - keyPressStartMillis;

                String keyTxt = keyText;
                // The modifier prefix is skipped when it equals the key name, as for a bare shift
                // press, and for the Control key.
                if (keyModifierText != null &&
                        keyModifierText.length() != 0 &&
                        !keyModifierText.equals(keyText) &&
                        !keyText.equals("Control")) {
                    keyTxt = keyModifierText + "-" + keyText;
                }
                String elapsedFromModTxt = "";
                // Zero means no modifier preceded the key, so no modifier time is shown.
                if (keyModifierStartMillis == 0) {
                    elapsedFromModTxt = "";
                } else {
                    elapsedFromModTxt = ", elapsed from modifier=" + elapsedFromMod;
                }
                logger.keyPress("complete: keys in process=" + keyPressInProcessCount +
                        ", elapsed=" + elapsedFromPress + elapsedFromModTxt +
                        ", key=" + keyTxt);
            }
        }

    }
}
