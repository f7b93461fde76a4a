package britevan.gui;

import britevan.gui.cdma.LocationMonitor;
import britevan.gui.cdma.LocationMonitorWindow;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.gui.mode.ModeScreen;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.gui.wheel.ScrollWheelEvent;
import britevan.gui.wheel.ScrollWheelListener;
import britevan.gui.wheel.ScrollWheelManager;
import britevan.measurement.CommandChannelEmulator;
import britevan.measurement.CommandProcessor;
import britevan.measurement.DefaultMeasurementFactory;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.measurement.PowerSupplyMeasurement;
import britevan.measurement.SettingsModel;
import britevan.measurement.StubMeasurementFactory;
import britevan.measurement.SystemMeasurementSettings;
import britevan.measurement.TimeFreqRefMeasurement;
import britevan.measurement.TimeFreqRefMeasurementSettings;
import britevan.util.DebugServer;
import britevan.util.EventDispatchThread;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Platform;
import britevan.util.Resources;
import britevan.util.RuntimeConfiguration;
import britevan.util.Text;
import britevan.util.TextMessage;
import britevan.util.UIHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.BindException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Root container for the application UI.
 */
public class MainWindow extends JFrame implements ScreenManager, ScrollWheelListener, MeasurementListener {
    private static final Logger logger = LogManager.getLogger(MainWindow.class);
    private static final Resources res = Resources.getResources(MainWindow.class.getName());
    
    private static final String CARD_NORMAL     = "normal";
    private static final String CARD_FULLSCREEN = "fullscreen";

    public static boolean serverIOReady = false;
    
    private CardLayout      windowManager;
    private JPanel          mainPanel; // panel that contains entire application surface
    private JPanel          globalPanel;
    private Component       fullscreenComponent;
    private BacklightAutoDimmer backlightAutoDimmer;
    private GlobalKeyManager keyManager;
    
    private JPanel          headerPanel;
    private Header          header;
    private MenuPanel       leftMenuPanel = new MenuPanel(this);
    private MenuPanel       rightMenuPanel = new MenuPanel(this);
    private StatusBar       statusBar;
    private JPanel          displayPanel;
    private Component       installedDisplay;
    private Screen          installedScreen;
    private Vector          screenStateStack = new Vector();
    private EntryField      currentEntryField;
    private final FreqRefState  freqRefState = new FreqRefState();
    private ELabel          remoteLabel;

    private volatile boolean localEnabled = true;
    
    private static MainWindow window;
    
    /** Creates a new main application window. */
    public MainWindow() {
        super(Text.E749x_Client);
        if (logger.isDebugEnabled()) logger.debug("MainWindow()");
        
        Color bgColor = MenuPanel.BG_COLOR;
        setBackground(bgColor);
        
        getContentPane().setLayout(windowManager = new CardLayout());
        getContentPane().setBackground(null);

        globalPanel = new JPanel(new BorderLayout());
        globalPanel.setBackground(null);
                
        {
            mainPanel = new JPanel(new BorderLayout(8, 0));
            mainPanel.setBackground(bgColor);
            initMenus();
            // gpsDataValid starts false, so the left footer starts as GPS unlocked until
            // updateFreqRefDisplay first runs.
            leftMenuPanel.setFooter(Text.GPS_Unlocked);
            rightMenuPanel.setFooter("");
            mainPanel.add(leftMenuPanel, BorderLayout.WEST);
            mainPanel.add(rightMenuPanel, BorderLayout.EAST);
            
            remoteLabel = new ELabel(1);
            remoteLabel.setVAlignment(ELabel.CENTER);
            remoteLabel.setChunk(0, Text.Remote);
            remoteLabel.setChunkAttributes(0, res.getColor("remoteLabel.color"), res.getFont("remoteLabel.font"));
            remoteLabel.setVisible(false);
        
            headerPanel = createHeaderPanel();
            headerPanel.add(remoteLabel, BorderLayout.EAST);
            header = new Header(headerPanel);
            
            Container cp = new JPanel(new BorderLayout(0, 2));
            cp.add(header, BorderLayout.NORTH);
            cp.add(statusBar = new StatusBar(), BorderLayout.SOUTH);
            
            displayPanel = new JPanel(new BorderLayout());
            installDisplay(new Copyrights());
            
            cp.add(displayPanel, BorderLayout.CENTER);
            mainPanel.add(cp, BorderLayout.CENTER);
        }
        
        globalPanel.add(mainPanel, BorderLayout.CENTER);
        // add the virtual front panel unless there is real hardware
        if (!RuntimeConfiguration.isEmbedded()) {
            globalPanel.add(new VirtualFrontPanel(this), BorderLayout.SOUTH);
        }
        getContentPane().add(globalPanel, CARD_NORMAL);
        
        backlightAutoDimmer = new BacklightAutoDimmer();
        backlightAutoDimmer.installPowerSupplyMeasurementListener();
        // Close down the current screen when the window is closed
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
            }
            
            // On close, the current screen is shut down, but screens lower in the stack are not.
            public void windowClosed(WindowEvent e) {
                if (getCurrentScreen() != null) {
                    getCurrentScreen().closeDown();
                }
            }
        });
    }
    
    /** 
     * Create the header panel, which contains the title at minimum.
     * This method is a template method, subclasses may override to install alternate
     * headers for different screen formats. By default a simple JPanel is installed.
     */
    protected JPanel createHeaderPanel() {
        return new JPanel(new BorderLayout());
    }
    
    void initializeInputListeners() {
        // All key events are delegated to the global key manager.
        this.requestFocus();
        // The key manager is looked up on every event instead of being captured here. Any key
        // press also wakes the backlight before the key is handled.
        this.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                backlightAutoDimmer.keyPressed();
                getDelegate().keyPressed(e);
            }
            public void keyReleased(KeyEvent e) { getDelegate().keyReleased(e); }
            public void keyTyped(KeyEvent e) { getDelegate().keyTyped(e); }

            private GlobalKeyManager getDelegate() {
                return GlobalKeyManager.instance();
            }
        });
        
        ScrollWheelManager.instance().addScrollWheelListener(this);
    }
    
    private void registerGpsMeasurementListener() {
        // Registration is queued on the event thread.
        EventDispatchThread.invokeLater(new Runnable() {
            public void run() {
                MeasurementFactory.instance().getMeasurementReader().addMeasurementListener(MainWindow.this, TimeFreqRefMeasurement.class);
            }
        }
        , "addTimeFreqRefMeasurement");
        
        // Changing the time reference setting invalidates the last GPS and PPS readings until the
        // next measurement arrives. This makes the footer show unlocked and the dot fall back to
        // the reference-only color.
        TimeFreqRefMeasurementSettings.instance().getTimeRef().addValueListener(new ValueListener() {
            public void valueChanged(ValueInterface vi) {
                freqRefState.referenceTime = vi.intValue();
                freqRefState.gpsDataValid = false;
                freqRefState.ppsPresent = 0;
                updateFreqRefDisplay();
            }
        });
        
        // Changing the frequency reference clears external lock until a measurement reports it
        // again.
        TimeFreqRefMeasurementSettings.instance().getTimeFreqRef().addValueListener(new ValueListener() {
            public void valueChanged(ValueInterface vi) {
                freqRefState.referenceFreq = vi.intValue();
                freqRefState.externalFrequencyLocked = false;
                updateFreqRefDisplay();
            }
            
        });
    }

    protected void updateFreqRefDisplay() {
        MenuPanel rmenu = getRightMenuPanel();
        rmenu.setFooter(TimeFreqRefMeasurementSettings.instance().getTimeFreqRef().getSelectedValue().getLabel());
        rmenu.setGpsDotColor(freqRefState.getDotColorForRightMenu());
        
        MenuPanel lmenu = getLeftMenuPanel();
        if (freqRefState.gpsDataValid) {
            lmenu.setFooter(Text.GPS_Locked);
        } else {
            lmenu.setFooter(Text.GPS_Unlocked);
        }
    }
    
    public void updateStateAndDisplay(TimeFreqRefMeasurement tfrm) {
        freqRefState.referenceTime = tfrm.getTimeReference();
        freqRefState.gpsDataValid = tfrm.getGpsDataValid() != 0;
        freqRefState.ppsPresent = tfrm.getPpsPresent();
        // The PPS value is mirrored into the settings model so that other users of the PPS state
        // see the value just measured.
        TimeFreqRefMeasurementSettings.instance().getPpsState().setValue(freqRefState.ppsPresent);
        freqRefState.referenceFreq = tfrm.getFrequencyReference();
        freqRefState.externalFrequencyLocked = tfrm.isExternalFrequencyLocked();
        updateFreqRefDisplay();
    }

    public void measurementReceived(Measurement m) {
        updateStateAndDisplay((TimeFreqRefMeasurement) m);
    }

    /** Initialize application menus. */
    private void initMenus() {
        leftMenuPanel.setOtherMenu(rightMenuPanel);
        rightMenuPanel.setOtherMenu(leftMenuPanel);
    }


    /**
     * Display the argument component instead of the normal application window.
     * Only one component may be active at a time.
     * @param c Client component.
     * @see #uninstallFullscreenComponent
     */
    public void installFullscreenComponent(Component c) {
        if (logger.isDebugEnabled()) logger.debug("installFullscreenComponent()");
        
        // Only one fullscreen component is kept: an earlier one is dropped from the card layout
        // before the new one is added under the same card name.
        if (fullscreenComponent != null) getContentPane().remove(fullscreenComponent);
        
        fullscreenComponent = c;
        getContentPane().add(fullscreenComponent, CARD_FULLSCREEN);
        windowManager.show(getContentPane(), CARD_FULLSCREEN);
        getContentPane().validate();
        getContentPane().repaint();
    }
    
    /**
     * Remove the active temporary client component and restore the normal application window.
     * @see #installFullscreenComponent
     */
    public void uninstallFullscreenComponent() {
        if (logger.isDebugEnabled()) logger.debug("uninstallFullscreenComponent()");

        // Calling this when nothing is installed returns at once and leaves the normal card as it
        // is.
        if (fullscreenComponent == null) return;

        getContentPane().remove(fullscreenComponent);
        fullscreenComponent = null;
        
        windowManager.show(getContentPane(), CARD_NORMAL);
        getContentPane().validate();
        getContentPane().repaint();
    }
    
    /**
     * Initialize & install the given screen object in the current application window.
     * If a screen is already active, that screen's view is pushed on the context stack.
     * Warning: this method should be called from the event dispatch thread. 
     */
    public void pushScreen(Screen screen) {
        if (screen == null) {
            throw new IllegalArgumentException("Null screen passed to loadScreen()");
        }

        if (logger.isDebugEnabled()) {
            logger.debug("pushScreen() " + screen);
            dumpScreenStack();
        }
        
        // Snapshots the outgoing screen together with its display and both menus with their
        // focused items, so popScreen can restore the exact view. The first screen pushed saves
        // nothing, so the stack depth is always one less than the number of screens shown.
        if (installedScreen != null) {
            ScreenState currentState = new ScreenState();
            currentState.screen = installedScreen;
            currentState.display = installedDisplay;
            currentState.leftMenu = getLeftMenuPanel().getMenu();
            currentState.leftMenuSelectedItem = getLeftMenuPanel().getSelectedItem();
            currentState.rightMenu = rightMenuPanel.getMenu();
            currentState.rightMenuSelectedItem = rightMenuPanel.getSelectedItem();
            screenStateStack.addElement(currentState);
        }
        installedScreen = screen;
        installedScreen.installScreen(this);
        
        if (logger.isDebugEnabled()) {
        	logger.debug("pushScreen() done");
        	dumpScreenStack();
        }
    }
    
    /** Return the title of the parent screen so we can build intelligent menu buttons from screen
     * to screen. Use with care.
     * @return Title of parent's left menu, empty string if the stack is empty.
     */
    public String getPreviousScreenMenuTitle() {
        // The previous title comes from the saved left menu. An empty stack gives an empty string.
        if (screenStateStack.isEmpty()) return "";
        else return ((ScreenState) screenStateStack.lastElement()).leftMenu.getTitle();
    }
    
    /** 
     * Return the previous screen, or null if none.
     */
    public Screen getPreviousScreen() {
        if (screenStateStack.isEmpty()) return null;
        else return ((ScreenState) screenStateStack.lastElement()).screen;
    }
    
    /** Return a Vector of Screen objects, one for each screen in the
     * history.
     */
    public Vector getScreenStack() {
        // If any entry fails the cast, this returns null rather than a partial list.
        int l = screenStateStack.size();
        Vector screenVector = new Vector(l);
        try {
            for (int i = 0; i < l; i++) {
                    screenVector.addElement(((ScreenState)screenStateStack.elementAt(i)).screen);
            }
        } catch (Exception e) {
            return null;
        }
        return screenVector;
    }
    
    /**
     * Return the status handler for use during screen processing.
     * See {@link StatusHandler}.
     */
    public StatusHandler getStatusHandler() {
        return statusBar;
    }
    
    /** 
     * Go back to the previous screen if there is one.
     */
    public void popScreen() {        
        if (logger.isDebugEnabled()) {
            logger.debug("popScreen()");
            dumpScreenStack();
        }
        
        // Remove current screen view
        if (installedScreen != null) {
            uninstallCurrentScreen();
            int s = screenStateStack.size();
            
            // Restore previous view
            if (s > 0) {
                // Takes the top entry off and reinstalls its display and menus. The restored
                // screen's installScreen is not called again, because only its saved view comes
                // back.
                ScreenState v = (ScreenState)screenStateStack.elementAt(s-1);
                installedScreen = v.screen;
                screenStateStack.removeElementAt(s-1);
                // A saved display may be null when the screen was pushed before any display was
                // installed. In that case the current display stays in place.
                if (v.display != null) {
                    installDisplay(v.display);
                }
                leftMenuPanel.installMenu(v.leftMenu);
                leftMenuPanel.focusButton(v.leftMenuSelectedItem);
                rightMenuPanel.installMenu(v.rightMenu);
                rightMenuPanel.focusButton(v.rightMenuSelectedItem);
                // Clears the status text when returning to a mode screen.
                if( installedScreen instanceof ModeScreen )
                    statusBar.setStatus("");
            }
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("popScreen() done");
            dumpScreenStack();
        }
    }
    
    // ScreenManager interface
    /**
     * Replace all currently active installScreen()s with the given screen.
     * Warning: this method should be called from the event dispatch thread. 
     */
    public void loadScreen(Screen screen) {
        if (logger.isDebugEnabled()) {
            logger.debug("loadScreen() screen=" + screen);
        }
        
        uninstallAllScreens();
        pushScreen(screen);
    }
    
    private void dumpScreenStack() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < screenStateStack.size(); i++) {
            ScreenState s = (ScreenState) screenStateStack.elementAt(i);
            buf.append("    state[").append(i).append("] = ").append(s.screen).append("\n");
        }
        buf.append("    current = ").append(installedScreen).append("\n");
        logger.debug("dumpScreenStack() : \n" + buf.toString());
    }
    
    private void uninstallAllScreens() {
        if (logger.isDebugEnabled()) {
            logger.debug("uninstallAllScreens() installedScreen=" + installedScreen);
            dumpScreenStack();
        }
        
        // Pops each stacked screen in turn so every one gets uninstallScreen. After that the last
        // one left is uninstalled too, and installedScreen ends as null.
        if (installedScreen != null) {
            while (screenStateStack.size() > 0) {
                popScreen();
            }
            uninstallCurrentScreen();
        }
    }
    
    private void uninstallCurrentScreen() {
        installedScreen.uninstallScreen(this);
        installedScreen = null;
    }
    
    /** Return currently installed screen. Note: this value is undefined if called from
     * a noneventDispatchThread.
     */
    public Screen getCurrentScreen() {
        return installedScreen;
    }

    /**
     * Return this instance's left MenuPanel object.
     */
    public MenuPanel getLeftMenuPanel() {
        return leftMenuPanel;
    }

    /**
     * Return this instance's right MenuPanel object.
     */
    public MenuPanel getRightMenuPanel() {
        return rightMenuPanel;
    }
    
    /**
     * Convenience method: Install the given Menu in the right panel.
     */
    public void installRightMenu(Menu m) {
        getRightMenuPanel().installMenu(m);
    }
    
    /**
     * Convenience method: Install the given Menu in the left panel.
     */
    public void installLeftMenu(Menu m) {
        getLeftMenuPanel().installMenu(m);
    }
    
    /**
     * Convenience method: Clear the given Right menu panel.
     */
    public void clearRightMenu() {
        getRightMenuPanel().clear();
    }
    
    /**
     * Install the given Component as the current contents of the display area.
     */
    public void installDisplay(Component c) {
        // Reinstalling the component that is already shown is a no-op. This avoids removing it and
        // adding it back.
        if (c == installedDisplay) return;
        
        if (installedDisplay != null) {
            displayPanel.remove(installedDisplay);
        }
        
        installedDisplay = c;
        displayPanel.add(installedDisplay);
        displayPanel.validate();
        displayPanel.repaint();
    }
    
    /**
     * Return a reference to the Component currently being used as the display.
     */
    public Component getInstalledDisplay() {
        return installedDisplay;
    }

    /**
     * Install the given field as the current contents of the Entry area.
     */
    public void installField(EntryField field) {
    	ASSERT_CALLED_FROM_GUI_THREAD("installField");
        currentEntryField = field;
        headerPanel.add(field, BorderLayout.CENTER);
        headerPanel.validate();
        headerPanel.repaint();
    }

    /**
     * Uninstall the current Entry Field. If none installed (null) silently return.
     */
    public void uninstallField() {
    	ASSERT_CALLED_FROM_GUI_THREAD("uninstallField");
        if (currentEntryField != null) {
            currentEntryField.dispose();
            headerPanel.remove(currentEntryField);
            headerPanel.validate();
            headerPanel.repaint();
            currentEntryField = null;
        }
    }
    
    /**
     * This only prints a stack trace to stderr and carries on. It is skipped in unit test mode,
     * where calls come from the test thread.
     */
    private void ASSERT_CALLED_FROM_GUI_THREAD(String methodName) {
    	// If running in testing mode, this check will fail, so don't make the check
    	if ( !RuntimeConfiguration.isUnitTestMode() ) {
    		// In normal mode, do make the check.
    		if ( !SwingUtilities.isEventDispatchThread() ) {
    			System.err.println("-----");
    			System.err.println("ASSERT_CALLED_FROM_GUI_THREAD: assertion failed, method: " + methodName);
    			Thread.dumpStack();
    			System.err.println("-----");
    		}
    	}
    }

    /** Force update of invalidated components immediately.
     */
    public void repaintImmediately() {
        paintEntireComponentImmediately((JComponent)MainWindow.this.getContentPane());
    }
    
    public boolean isGpsLocked() {
        return freqRefState.gpsDataValid;
    }
    
    public Color getGpsDotColor() {
        return freqRefState.getDotColorForRightMenu();
    }
    
    private void paintEntireComponentImmediately(JComponent c) {
        c.paintImmediately(0, 0, c.getWidth(), c.getHeight());
    }

    public void scrollWheelMoved(ScrollWheelEvent e) {
        backlightAutoDimmer.keyPressed();
        if (currentEntryField != null) currentEntryField.scrollWheelMoved(e);
    }
    
    public void scrollWheelMoveComplete() {
        if (currentEntryField != null) currentEntryField.scrollWheelMoveComplete();
    }


    /**
     * Return <tt>true</tt> if local. If false, elements of the UI should not allow 
     * interactive controls.
     */
    public boolean isLocal() {
        return localEnabled;
    }
    
    /**
     * Set the local state for this client. If argument is <tt>true</tt> this interface is considered the user interface
     * that controls the device. Otherwise the device is being controlled
     * remotely. Action will be taken to display this state change. 
     */
    public void setLocalEnabled(final boolean enabled) {
        // The flag is written at once so that isLocal reflects it from any thread. The UI changes
        // are queued onto the event thread.
        localEnabled = enabled;
        EventDispatchThread.invokeLater(new Runnable() {
            public void run() {
                remoteLabel.setVisible(!enabled);
                remoteLabel.invalidate();
                header.validate();
                rightMenuPanel.setButtonsEnabled(enabled);
                // keyManager is set by initKeyManager, so this assumes initializeApplication has
                // created it first.
                keyManager.setLocalEnabled(enabled);
            }
        }, "MainWindow.setLocalEnabled");
    }
    
    /**
     * Print screen image to a file for later inspection
     */
    public void printScreen()
        {
        statusBar.setStatus("Capturing Screen Data");
        Image locImage = null;
        
        // Get captured image of visible application
        Rectangle bounds = getRootPanel().getBounds();
        // The image is sized to the main panel, not the frame, so the virtual front panel is never
        // part of the capture.
        Image screenImage = createImage(bounds.width, bounds.height);
        Graphics screenGraphics = screenImage.getGraphics();
        boolean inverted = (SystemMeasurementSettings.instance().getPrintSchemeActuator().intValue() == 1);

        // Lighten color assignments if generating an image for printing
        if( inverted )
            {
            mainPanel.setBackground(mainPanel.getBackground().brighter().brighter());
            this.setBackground(this.getBackground().brighter().brighter());
            }
        //Print application
        getRootPanel().print(screenGraphics);
        mainPanel.setBackground(MenuPanel.BG_COLOR);
        this.setBackground(MenuPanel.BG_COLOR);

        Image media = screenImage;

        statusBar.setStatus( "Formatting Screen Data" );
        if( inverted ) 
            {
            // Translate displayPanel bounds to coords relative to the root panel
            Point displayLocation = displayPanel.getLocationOnScreen();
            Rectangle displayBounds = displayPanel.getBounds();
            displayLocation.x -= getRootPanel().getLocationOnScreen().x;
            displayLocation.y -= getRootPanel().getLocationOnScreen().y;
            displayBounds.x = displayLocation.x;
            displayBounds.y = displayLocation.y;

            // Give the current screen a chance to invert colors before capturing the printed image
            media = getCurrentScreen().filterPrintImage(screenImage,displayBounds);

          }

        // In the case that the GPS LocationMonitor is open, capture it so we
        // can add it to the screen capture.
        if( DisplayGlobalMeasurementSettings.instance().getGpsLocationToggle().intValue()==1 )
            {
            locImage = LocationMonitorWindow.instance().renderToImage( inverted );
            }

        statusBar.setStatus( "Saving Screen Data" );
        // Showing the save screen is deferred to the event thread, because pushScreen must run
        // there.
        EventDispatchThread.invokeLater( new PrintScreenThread( media , locImage , inverted ) , "MainWindow.printScreen" );
        }
    
    private class PrintScreenThread implements Runnable
        {
        Image screenImage;
        Image gpsLocImage;
        boolean lightBackground;
        
        PrintScreenThread(Image media_image,Image gps_loc_image,boolean inverted)
            {
            screenImage = media_image;
            gpsLocImage = gps_loc_image;
            lightBackground = inverted;
            }
        
        public void run()
            {
            PrintScreenMessageScreen mcm = 
                new PrintScreenMessageScreen(TextMessage.MEDIA_SCREEN_SAVE_PENDING , 
                                             true , 
                                             MessageScreen.TYPE_CONTINUE_CANCEL , 
                                             MainWindow.this , 
                                             screenImage , 
                                             gpsLocImage,
                                             lightBackground);
            MainWindow.this.pushScreen( mcm );
            }
        }

    /**
     * A screen can consume the key, and then the entry field never sees it.
     */
    public void keyPressed(KeyEvent e) {
        if (getCurrentScreen() != null) getCurrentScreen().keyPressed(e);
        if (e.isConsumed() || currentEntryField == null) return;
        currentEntryField.keyPressed(e);
    }

    public void handlePreset() {
        if (getCurrentScreen() != null) getCurrentScreen().handlePreset();
    }
    
    /**
     * With no installed screen this throws NullPointerException.
     */
    public String getHelpContext() {
        return getCurrentScreen().getHelpContext();
    }
    
    public static void main(String[] args) throws BindException {
        initializeApplication();
    }
    
    
    /* Return the root panel so we can create a PNG of the entire screen.
     * Use with care.
     */
    public static JPanel getRootPanel() {
        return window.mainPanel;
    }
    
    public static MainWindow initializeApplication() throws BindException {
        return initializeApplication(false);
    }
    
    public static MainWindow initializeApplication(boolean invisible) throws BindException {
        if (window == null) {
            if (RuntimeConfiguration.runningInStubMode()) {
                CommandChannelEmulator emulator = new CommandChannelEmulator(5028);
                emulator.start();
                emulator.sendSampleMessages();
                MeasurementFactory.registerInstance(new StubMeasurementFactory(emulator));
            } else {
                MeasurementFactory.registerInstance(new DefaultMeasurementFactory());
            }
            
            window = new MainWindow();
            window.initKeyManager();
            // Set window location
            Point p = new Point(0, 0);
            Dimension d = new Dimension(640, 480);
            if (!RuntimeConfiguration.isEmbedded()) {
                // 160 pixels are added for the virtual front panel, which is only added to the
                // window off embedded hardware.
                d.height += 160; // add in virtual front panel and fill display
            }
            UIHelper.fixWindowLocation(p);
            UIHelper.fixWindowSize(d);
            if (!RuntimeConfiguration.isEmbedded()) {
                // center window
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                // On a desktop the window is centered. A 640x640 window on a 1280x1024 screen is
                // placed at (320,192).
                p.x = (screenSize.width - d.width) / 2;
                p.y = (screenSize.height - d.height) / 2;
            }
            window.setLocation(p);
            window.setSize(d);
            
            DebugServer.startup();
            
            if (!invisible) window.show();
    
            if (logger.isInfoEnabled()) logger.info("Display area: " + window.displayPanel.getSize());
            window.registerGpsMeasurementListener();
            window.registerBatteryMeasurementListener();
            LocationMonitor.initialize();
            
            
            Platform.initializeScrollWheelManager(window);
            
            initializeFastMath();
            
            window.initializeInputListeners();
            
            // The connection and measurement reader are started on the event thread, after the
            // window, listeners and key manager exist. This is because measurements can call back
            // into the window as soon as the reader starts.
            EventDispatchThread.invokeLater(new Runnable() {
                public void run() {
                    MeasurementFactory factory = MeasurementFactory.instance();
                    factory.setScreenManager(window);
            
                    // Get the CommandProcessor, set the StatusHandler, and connect.
                    CommandProcessor commandProcessor = factory.getCommandProcessor();
                    commandProcessor.setStatusHandler(window.statusBar);
                    commandProcessor.connect();
                    
                    if (logger.isDebugEnabled()) logger.debug("MainWindow() starting measurement reader");
                    factory.getMeasurementReader().start();
                    factory.setLicensesAndWorkingHardware();
                    
                    factory.retrieveRevisionInfo();
                    factory.retrieveHardwareFeatures();
                    // Set the valid hardware features in TimeFreqRefMeasurementSettings
                    TimeFreqRefMeasurementSettings.instance().setValidHardwareFeatures();
                    
                    window.statusBar.getPowerSupplyIndicator().setLicenses();
                    
                    factory.retrieveSystemId();
                    
                    // Set last, after connect, reader start and all the hardware and license
                    // queries have run on the event thread. Readers of this flag can take true to
                    // mean that startup sequence has finished.
                    serverIOReady = true;
                    
                }
            }, "MainWindow.initializeApplication");
            
        }
        return window;
    }
    
    void initKeyManager() {
        keyManager = GlobalKeyManager.makeInstance(this);
        Platform.initializeKeyEventFilter();
    }
    
    private void registerBatteryMeasurementListener() {
        MeasurementFactory.instance().getMeasurementReader()
            .addMeasurementListener(PowerSupplyMonitor.instance(),
                    PowerSupplyMeasurement.class);
    }
    
    private static Class fastMathClass;
    
    private static Class initializeFastMath() {
        if (logger.isDebugEnabled()) logger.debug("Computing FastMath tables");
        // Loading the class runs its static initializer, which computes the tables
        return fastMathClass == null ? (fastMathClass = loadClass("britevan.util.FastMath")) : fastMathClass;
    }
    
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as an Error, so callers need no checked exception handling.
            throw new NoClassDefFoundError(e.getMessage());
        }
    } 
    
    static private class FreqRefState {
        int referenceFreq;
        boolean externalFrequencyLocked;
        int referenceTime;
        boolean gpsDataValid;
        int ppsPresent;
        
        /**
         * With the time reference in use, PPS value 1 gives green, 2 gives yellow and anything
         * else gives red. Otherwise the dot is green for the internal 10M reference or for a
         * locked external reference, and red in every other case.
         */
        public Color getDotColorForRightMenu() {
            Color c = Color.red;
            if (referenceFreq == SettingsModel.VALUE_USE_TIME_REF) {
                if (ppsPresent == 2) {
                    c = Color.yellow;
                } else if (ppsPresent == 1) {
                    c = Color.green;
                }
            } else if (referenceFreq == SettingsModel.VALUE_INT_10M || externalFrequencyLocked) {
                c = Color.green;
            }
            return c;
        }
    }
    
    private static class ScreenState {
        Screen screen;
        Component display;
        Menu leftMenu;
        Menu rightMenu;
        
        MenuItem leftMenuSelectedItem;
        MenuItem rightMenuSelectedItem;
    }
}
