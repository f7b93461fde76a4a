/*
 * Drives a battery reconditioning run from a screen with a Continue and a Cancel button. A
 * power-supply listener enables Continue only while reconditioning is possible. Continue saves and
 * blanks the display brightness, asks the server to set the recondition power mode, and rebuilds
 * the menu so that Cancel reads Abort. During a run the same listener watches DC input and, once
 * the run can no longer go on, restores brightness and pops the screen. Cancel, and leaving the
 * screen without Cancel, both request auto power mode. The APM commands are built in
 * installScreen, so they exist only after the screen is installed.
 */
package britevan.gui;

import britevan.gui.html.HTMLRenderer;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.wheel.ScrollWheelEvent;
import britevan.gui.wheel.ScrollWheelListener;
import britevan.gui.wheel.ScrollWheelManager;
import britevan.measurement.Command;
import britevan.measurement.CommandTimeoutException;
import britevan.measurement.MeasurementFactory;
import britevan.util.EventDispatchThread;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Platform;
import britevan.util.Resources;
import britevan.util.Text;
import britevan.util.TextMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class BatteryReconditionScreen extends Screen implements ScrollWheelListener {
	
	private Logger logger = LogManager.getLogger(BatteryReconditionScreen.class);

	private static final Resources res = Resources.getResources(CautionErrorMessageScreen.class.getName());
		
	private static final HydroBorderPainterConfig BORDER_CONFIG = res.getBorderConfig("border");
	
    private PushButton continueButton;
    
    PushButton cancelButton;

	HTMLRenderer htmlRenderer = new HTMLRenderer();
	
	private PowerSupplyMonitor.ChangeListener powerSupplyListener;

	/**
	 * True from a Continue click until the run ends by Cancel or power loss; it tells Cancel,
	 * uninstall and the listener whether brightness was saved.
	 */
	private volatile boolean reconStarted = false;
	
	/**
	 * True while the run is in progress; the listener clears it when power fails, and
	 * createRightMenu reads it to choose the Abort layout.
	 */
	private volatile boolean reconditioning = false;
	
	/** Set by Cancel, which has requested auto mode itself before the screen is popped. */
	private boolean cancelPending = false;

	/**
	 * Display brightness read just before blanking, written back whenever a started run ends.
	 */
	private int currentBrightness;

	/**
	 * Both APM commands are "set APM" commands built in installScreen, differing only in their
	 * pwrMode property.
	 */
	private Command setApmAutoCommand;

	private Command setApmReconditionCommand;
	
	/**
	 * Holds the reply from the most recent blocking APM call.
	 */
	private Command setApmResponse;

	/**
	 * Counts consecutive power change events that report zero DC input during a run; reset at
	 * Continue and by any nonzero reading.
	 */
	private static int reconditionCounter = 0;

	private static boolean debugReconTiming = "true".equals(System.getProperty("reconTiming"));
	
	public BatteryReconditionScreen() {
		
		    super();
    
		    // Cancel is built once here, so that each rebuilt right menu can reuse it and only
		    // relabel it Back or Abort.
		    cancelButton = new PushButton(Text.Cancel, 
                                          getContextString("system.stats.cancel"), 
                                          new ActionListener() {
                                                  public void actionPerformed(ActionEvent ae) {

													  // Set before the call, so that the uninstallScreen
													  // triggered by the pop below does not send auto mode
													  // a second time.
													  cancelPending = true;

													  try {
															// A blocking call; on timeout or interrupt the
															// failure is only logged, and the screen still
															// closes.
															setApmResponse(setApmAutoCommand);
														} 
														catch (CommandTimeoutException e) {
															logger.error("no response from server for set APM auto");
														} 
														catch (InterruptedException e) {
															logger.error("no response from server for set APM auto");
														}

													  // Dropped before the pop, so later power events
													  // cannot act on this screen after Cancel.
													  PowerSupplyMonitor.instance().removeChangeListener(powerSupplyListener);

                                                      // Brightness is only restored if Continue started a
                                                      // run, even after power loss has cleared reconditioning;
                                                      // otherwise currentBrightness may never have been saved.
                                                      if (reconStarted) {

														  reconStarted = false;

														  reconditioning = false;

														  Platform.setDisplayBrightness(currentBrightness);

													  }

                                                      setStatus("");
                                                      getScreenManager().popScreen();
                                                  }
                                              });
    }
    
    public void installScreen(final ScreenManager scrManager) {
        super.installScreen(scrManager);
        scrManager.installLeftMenu(new Menu(Text.Battery, new MenuItem[] {}));
        scrManager.installRightMenu(createRightMenu());
        scrManager.installDisplay(createPanel());

        // Enter clicks Continue only when it exists and is enabled; during a run the field is
        // null, so Enter does nothing more.
        GlobalKeyManager.registerInstance(new GlobalKeyListener(getScreenManager()) {
        
            public void enterPressed() {
                super.enterPressed();
                if (continueButton != null && continueButton.isEnabled()) {
                    continueButton.doClick();
                }
            }
        });
        
        // Wheel movement scrolls the message text through scrollWheelMoved.
        ScrollWheelManager.instance().addScrollWheelListener(this);

		setApmAutoCommand = Command.makeSetCommand("APM");
		setApmReconditionCommand = Command.makeSetCommand("APM");

		setApmAutoCommand.addProperty("pwrMode", "auto");
		setApmReconditionCommand.addProperty("pwrMode", "recondition");

    }

    public void uninstallScreen(ScreenManager scrManager) {
        super.uninstallScreen(scrManager);
		GlobalKeyManager.makeInstance(scrManager);
		// However the screen is left, its power listener goes with it, a run still on ends (the
		// display gets its brightness back), and auto mode is requested unless Cancel has done so.
		PowerSupplyMonitor.instance().removeChangeListener(powerSupplyListener);
		if (reconStarted) {
			Platform.setDisplayBrightness(currentBrightness);
			setStatus("");
		}
		if (!cancelPending) {
			// Sent without waiting for a reply, unlike the blocking calls used by Cancel and
			// Continue.
			MeasurementFactory.instance().getCommandProcessor().send(setApmAutoCommand);
		}
    }
    
    /**
     * Create the display panel
     * @return The display panel
     */
    private JComponent createPanel() {
		// Static instructions at first; during a run the listener replaces them with makeContent.
		htmlRenderer.setText(TextMessage.BATTERY_RECONDITION);
		htmlRenderer.render();
	
		 return (new BorderWrapper(htmlRenderer,BORDER_CONFIG, true));
    }
    
    /**
     * Create the right menu
     * @return The right menu
     */
    private Menu createRightMenu() {
    		    	
		    // While reconditioning, slot one is left empty and Cancel reads Abort. Otherwise a new
		    // Continue button is made, which also registers a new power listener in place of the last.
		    if (reconditioning) {
		    	// An empty first slot also keeps the Enter key from restarting a run.
		    	continueButton = null;
		    	cancelButton.setText(Text.Abort);
		    }
		    else {
				continueButton = createContinueButton();
				cancelButton.setText(Text.Back);		    	
		    }

		    // Seven slots: Continue first, Cancel last, and the slots between them empty.
		    return new Menu(Text.Recondition, 
                      new MenuItem[] {continueButton,
							    			            	          null, 
								    			            		  null, 
								    			            		  null, 
                                      null,
                                      null,
                                      cancelButton});
    }
    
    /**
     * Create the Continue button
     * @return The continue button
     */
    private PushButton createContinueButton() {

		final PushButton pb = new PushButton(Text.Continue, 
                                 getContextString("system.stats.continue"), 
                                 new ActionListener() {
                                     public void actionPerformed(ActionEvent ae) {

										 reconStarted = true;

										 reconditioning = true;

										 // A new run starts counting zero-input readings from
										 // scratch.
										 reconditionCounter = 0 ;

										 setStatus(Text.Recondition_Battery);

										 // Saved before brightness is set to 0, so the value
										 // restored later is the pre-blank level.
										 currentBrightness = Platform.getDisplayBrightness();

										 Platform.setDisplayBrightness(0);

										 // Without an answer the run ends as on Cancel.
										 try {
												// On failure, Cancel is clicked while reconStarted
												// is true, so brightness is restored and the screen
												// pops; the return skips the menu rebuild.
												setApmResponse(setApmReconditionCommand);
			}
										 catch (CommandTimeoutException e) {
				logger.error("no response from server for set APM recondition");
				cancelButton.doClick();
				return;
			} 
										 catch (InterruptedException e) {
				logger.error("no response from server for set APM recondition");
				cancelButton.doClick();
				return;
			}
										 // With reconditioning now true, the rebuilt menu drops
										 // Continue and shows Abort.
										 getScreenManager().installRightMenu(createRightMenu());
									 }

                                 });
		
		// Removes the listener from any earlier Continue button, so only one stays registered for
		// this screen.
		PowerSupplyMonitor.instance().removeChangeListener(powerSupplyListener);
		powerSupplyListener = new PowerSupplyMonitor.ChangeListener() {
			 public void stateChanged() {

				// Before a run, events only enable or disable Continue, according to
				// canReconditionNow.
				if (!reconStarted) {

					PowerSupplyMonitor psm = PowerSupplyMonitor.instance();

					pb.setEnabled(psm.canReconditionNow());
				}
				else {
					
					// Reached on the first event after reconditioning was cleared; the run ends
					// here rather than in the event that cleared it.
					if (!reconditioning) { // power supply lost and can't recover

						reconStarted = false;

						Platform.setDisplayBrightness(currentBrightness);

						PowerSupplyMonitor.instance().removeChangeListener(powerSupplyListener);

						// The pop is deferred to the event dispatch thread, under the given task
						// name.
						EventDispatchThread.invokeLater(new Runnable() {
							public void run() {
 								setStatus("");
								getScreenManager().popScreen();
							}
						}, "BatteryRecondition.closeScreen");

					}
					else {
						
						int dcPowerIn = PowerSupplyMonitor.instance().getDcPowerIn();

						// Example: readings 0, 0, 0 raise the counter to 1, 2, 3, and the third (3
						// > 2) ends reconditioning; any nonzero reading in between resets it to 0.
						if (dcPowerIn == 0) {
							
							reconditionCounter++;

						}
						else {

							reconditionCounter = 0;
						}

						if (reconditionCounter > 2 || !PowerSupplyMonitor.instance().canReconditionNow()) {

							reconditioning = false;
						}

						// Content is rebuilt with fresh battery data on every event, including the
						// one that clears reconditioning.
						htmlRenderer.setText(makeContent());

						htmlRenderer.repaint();
					}		
				}
			 }
		 };

		PowerSupplyMonitor.instance().addChangeListener(powerSupplyListener);
		
		// Continue stays disabled until a change event reports that reconditioning is possible.
		pb.setEnabled(false);
		
		return pb;
	}

	protected String makeContent() {

		// Heading with the in-process label, followed by the current battery data.
		StringBuffer content = new StringBuffer();
		
		content.append("<html><body><h1>").append(Text.Recondition_Battery)
			.append(" -- ").append(Text.In_Process)
			.append("</h1>").append(PowerSupplyReader.readBatteryData())
			.append("</body></html>");
		return content.toString();
	}

	protected void setApmResponse(Command cmd) throws CommandTimeoutException, InterruptedException {
		// Blocks until the server replies; a timeout or interrupt propagates to the caller.
		setApmResponse = MeasurementFactory.instance().getCommandProcessor().call(cmd, "set");
	}

	private void setStatus(String theStatus) {
		MeasurementFactory mf = MeasurementFactory.instance();
		mf.getScreenManager().getStatusHandler().setStatus(theStatus);
	}

	public void scrollWheelMoveComplete() {
		;
	}

	public void scrollWheelMoved(ScrollWheelEvent ewe) {
		// Each wheel unit scrolls the renderer by 5.
		htmlRenderer.scrollBy(ewe.getUnitsMoved() * 5);
	}

}
