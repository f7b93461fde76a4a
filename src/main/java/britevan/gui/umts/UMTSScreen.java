package britevan.gui.umts;

import britevan.gui.ActuatorEditor;
import britevan.gui.ActuatorSubMenuButton;
import britevan.gui.FrequencyChannelButtonFactory;
import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.ScreenManager;
import britevan.gui.TimeFreqRefButtonFactory;
import britevan.gui.TrimodeActuatorButton;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.gui.menu.ActionButton;
import britevan.gui.menu.LevelButtonFactory;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.gui.menu.PushButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.menu.SubMenuButton;
import britevan.gui.valueobject.PrefixedUnitsConversion;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.Command;
import britevan.measurement.CommonUMTSMeasurementSettings;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.ListActuator;
import britevan.measurement.LongActuator;
import britevan.measurement.UMTSMeasurementSettings;
import britevan.measurement.umts.UMTSMeasurement;
import britevan.util.EventDispatchThread;
import britevan.util.Text;

import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
	UMTSScreen provides the GUI screen for W-CDMA (UMTS) analyzer measurements.

	@see britevan.gui.umts
**/
public class UMTSScreen extends MeasurementScreen
{
	private UMTSAnalyzer analyzer;
	private Menu freqChanMenu;
	private Menu displayMenu;
	private SubMenuButton codogramSubMenu;

	/**
		The Position and Width buttons are only enabled when View is
		set to its first state.  Therefore we save references to the
		buttons which are then toggled depending on the View settings.
	*/
	private MenuItem positionButton;
	private ActionButton widthButton;
	private ValueListener viewModeListener = new ValueListener()
		{
			public void valueChanged(final ValueInterface value)
			{
				// Button state is changed on the event thread, while the repaint below is
				// requested from the caller's thread.
				EventDispatchThread.runOnEventThread("viewModeListener", new Runnable()
					{public void run()
					{
						// Position and Width are enabled only when View is in its first state and
						// the View button (item 0) is itself enabled; a single & evaluates both
						// sides.
						boolean positionEnabledState = (value.intValue() == 0 & displayMenu.getItems()[0].isEnabled());
						positionButton.setEnabled(positionEnabledState);
						widthButton.setEnabled(positionEnabledState);
						if (positionEnabledState)
						{
							// Index 1 is the Position button, so it becomes the default item only
							// while it is usable; -1 clears the default.
							displayMenu.setDefaultItem(1);
						}
						else
						{
							displayMenu.setDefaultItem(-1);
						}
					}});
				// Make sure the button(s) after the Position button are properly placed
				getScreenManager().getRightMenuPanel().repaint();
			}
		};
	
	/**
	 * ActionListener that focuses the Position button when it is shown
	 * in the second slot of the right menu panel.
	 */
	private ActionListener focusPositionButton = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				MenuPanel panel = getScreenManager().getRightMenuPanel();
				// Focus moves to Position only when it occupies slot 1 of the right panel, that
				// is, while the Display menu is shown.
				if (panel.getMenuItems()[1] == positionButton)
				{
					panel.focusButton(positionButton);
				}
			}
		};
	
	private Menu codogramMenu;
	
	private ValueListener codogramEnabledValueListener = new ValueListener()
	{
		public void valueChanged(ValueInterface vi)
		{
			final boolean enabled = vi.booleanValue();
			// Enable/disable sub-menu items
			MenuItem[] codogramSubItems = codogramMenu.getItems();
			// Index 0 is the Codogram on/off button itself and stays enabled so the codogram can
			// be switched back on; the loop also stops at index 6, so later slots are never
			// toggled.
			for (int i = 1; i < codogramSubItems.length && i != 6; i++)
			{
				if (codogramSubItems[i] != null)
				{
					codogramSubItems[i].setEnabled(enabled);
				}
			}
			
			// Enable/disable the metrics button of the Display menu
			MenuItem[] displaySubItems = displayMenu.getItems();
			// Slot 5 of the Display menu is the metrics button, which is only usable while the
			// codogram is off.
			displaySubItems[5].setEnabled(!enabled);
			
			// Re-apply the state for the current view mode setting
			viewModeListener.valueChanged(getMeasurementSettings().getViewMode().getSelectedValue());
			
			// Make sure the button(s) after the codogram button are properly placed
			getScreenManager().getRightMenuPanel().repaint();
		}
	};

	// S-CCPCH and PICH
	private SubMenuButton sccpchButton;
	private SubMenuButton pichButton;
	private Menu sccpchSubmenu;
	private Menu pichSubmenu;
	private ValueListener sccpchAndPICHUpdateListener = new ValueListener()
	{
		public void valueChanged(ValueInterface vi)
		{
			updateSCCPCHAndPICHSubtext();
		}
	};
	
	private MarkerButtonFactory markerButtonFactory;

	// Display menu button for the metrics setting
	private MultiStateActuatorButton metricsButton;
	
	/**
	 * Not used.
	 */
	private int orignalMetricsEnabled;

	/*
	 * Lifecycle methods
	 */

	/**
		Important: this method must be called by any subclass that overrides installScreen() (like this class).
	*/
	public void installScreen(ScreenManager screenManager)
	{
		// Settings are fetched before super.installScreen(), which builds the menus that the
		// listeners below depend on.
		CommonUMTSMeasurementSettings cdmaSettings = getMeasurementSettings();

		super.installScreen(screenManager);

		ListActuator viewMode = cdmaSettings.getViewMode();
		viewMode.addValueListener(viewModeListener);
		// To set the initial state of the Display menu.
		viewModeListener.valueChanged(viewMode.getSelectedValue());
		
		// Index 1 of freqChanMenu is the empty slot after Center Frequency.
		setupFreqChanUnitsListener(freqChanMenu, 1);
		
		// Install update listeners for SCCPCH and PICH buttons
		cdmaSettings.getSCCPCHEnabled().addValueListener(sccpchAndPICHUpdateListener);
		cdmaSettings.getSCCPCHSpreadFactor().addValueListener(sccpchAndPICHUpdateListener);
		cdmaSettings.getSCCPCHLocation().addValueListener(sccpchAndPICHUpdateListener);
		cdmaSettings.getPICHEnabled().addValueListener(sccpchAndPICHUpdateListener);
		cdmaSettings.getPICHLocation().addValueListener(sccpchAndPICHUpdateListener);
		// To set the initial subtexts of the S-CCPCH and PICH buttons.
		updateSCCPCHAndPICHSubtext();
		
		// To support codogram submenu items
		cdmaSettings.getCodogramEnabled().addValueListener(codogramEnabledValueListener);
		// To set the initial state of the codogram submenu and the metrics button.
		codogramEnabledValueListener.valueChanged(cdmaSettings.getCodogramEnabled());
	}


	/**
		Important: this method must be called by any subclass that overrides uninstallScreen() (like this class).
	*/
	public void uninstallScreen(ScreenManager screenManager)
	{
		CommonUMTSMeasurementSettings cdmaSettings = getMeasurementSettings();
		
		// Every listener added in installScreen() is removed before super.uninstallScreen(), so
		// the settings singleton keeps no reference to this screen.
		cdmaSettings.getViewMode().removeValueListener(viewModeListener);

		// Remove S-CCPCH listeners
		cdmaSettings.getSCCPCHEnabled().removeValueListener(sccpchAndPICHUpdateListener);
		cdmaSettings.getSCCPCHSpreadFactor().removeValueListener(sccpchAndPICHUpdateListener);
		cdmaSettings.getSCCPCHLocation().removeValueListener(sccpchAndPICHUpdateListener);
		
		// Remove PICH listeners
		cdmaSettings.getPICHEnabled().removeValueListener(sccpchAndPICHUpdateListener);
		cdmaSettings.getPICHLocation().removeValueListener(sccpchAndPICHUpdateListener);
		
		// Remove codogram submenu listeners
		cdmaSettings.getCodogramEnabled().removeValueListener(codogramEnabledValueListener);

		super.uninstallScreen(screenManager);
	}

	/*
	 * Menu construction methods
	 */

	/**
		The left menu holds all of the configuration parameters for the screen.
	*/
	protected Menu buildLeftMenu()
	{
		final CommonUMTSMeasurementSettings cdmaSettings = getMeasurementSettings();
		// Null entries leave empty slots so later buttons keep fixed positions.
		return new Menu(getLeftMenuTitle(), 
				new MenuItem[]
				{
					createFreqChanMenu(), createLevelMenu(), createDisplayMenu(), 
					null,
					createAverageSweepButton(cdmaSettings.getNumAverages(), cdmaSettings.getAveraging()),
					createSetupMenu(),
					markerButtonFactory.getMenuButton()
				});
	}

	/*
	 * Left Menu Creation methods
	 */
	
	private MenuItem createFreqChanMenu()
	{
		CommonUMTSMeasurementSettings cdmaSettings = getMeasurementSettings();

		freqChanMenu = new Menu(Text.Freq_slash_Chan,
			new MenuItem[]
			{
				new ActuatorEditor(cdmaSettings.getCenterFreq(), getContextString("frequencyChannel.cf")),
				null,
				new TrimodeActuatorButton(cdmaSettings.getScramblingCodeAuto(), getContextString("frequencyChannel.sc"), cdmaSettings.getScramblingCode()),
				null,
				TimeFreqRefButtonFactory.createTimeFreqRefButton(),
				FrequencyChannelButtonFactory.createChanStdSelectButton(getContextString("chan.std")),
				MeasurementScreen.createFreqChanUnitsButton()
			}, 0);

		return new SimpleMenuButton(Text.Freq_slash_Chan + "/\n" + Text.Time_Ref, getContextString("frequencyChannel"), freqChanMenu);
	}	// end createFreqChanMenu()

	
	private MenuItem createLevelMenu()
	{
		CommonUMTSMeasurementSettings settings = getMeasurementSettings();

		return new SimpleMenuButton(Text.Level_slash_n_Location, "level",
			new Menu(Text.Level_slash_n_Location,
				new MenuItem[]
				{
					new MultiStateActuatorButton(settings.getReference(), getContextString("ref.level")),
					null,
					new ActuatorEditor(settings.getScaleDiv(), getContextString("level.scaleDivision")),
					LevelButtonFactory.createGpsLocationButton(this),
					null,
					null,
					createLossButton(
							DisplayGlobalMeasurementSettings.instance().getStashingInLoss(),
							settings.getRFInLoss(),
							DisplayGlobalMeasurementSettings.instance().getInLossToggle(), 
							getContextString("rf.in.loss"))
			}, 0));
	}

	protected SimpleMenuButton createDisplayMenu()
	{
		CommonUMTSMeasurementSettings cdmaSettings = getMeasurementSettings();
		positionButton = new ActuatorEditor(cdmaSettings.getPosition(), getContextString("position"));
		widthButton = new MultiStateActuatorButton(cdmaSettings.getWidth(), getContextString("width"));
		metricsButton = new MultiStateActuatorButton(cdmaSettings.getMetricsEnabled(), getContextString("metrics.enabled"));

		ActionButton viewButton = new MultiStateActuatorButton(cdmaSettings.getViewMode(), getContextString("view"));
	    viewButton.addActionListener(focusPositionButton);

		// Order matters: viewModeListener and codogramEnabledValueListener address items by index
		// (0 View, 1 Position, 5 metrics).
		displayMenu = new Menu(Text.Display, new MenuItem[]
		{
			viewButton,
			positionButton,
			widthButton,
			createCodogramSubMenuButton(), null, metricsButton
		});
		return new SimpleMenuButton(Text.Display, getContextString("display"), displayMenu);
	}

	// Create the codogram submenu button
	private SubMenuButton createCodogramSubMenuButton()
	{
		codogramSubMenu = new SubMenuButton(Text.Codogram, getContextString("display"), createCodogramMenu(), true);
		codogramSubMenu.getCancelButton().setText(Text.Back);
		return codogramSubMenu;
	}

	/**
		Create the codogram sub menu.
	*/
	public Menu createCodogramMenu()
	{
		CommonUMTSMeasurementSettings cdmaSettings = getMeasurementSettings();
		// The Capture Interval editor uses a plain context string, unlike its neighbours.
		codogramMenu =
			new Menu(Text.Codogram, new MenuItem[]
				{
					new MultiStateActuatorButton(cdmaSettings.getCodogramEnabled(), getContextString("codogram.enabled")),
					createResetCodogramButton("codogramResetMetrics"),
					new ActuatorEditor(getMeasurementSettings().getCodogramCaptureInterval(), "codogramCaptureInterval"),
					null,
					new ActuatorSubMenuButton(cdmaSettings.getCodogramPalette(), getContextString("codogram.palette"), true),
				});
		return codogramMenu;
	}
	
	// Create the 'Reset Codogram' button
	private MenuItem createResetCodogramButton(String contextString)
	{
		return new PushButton(Text.Reset_n_Codogram, contextString, new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				((UMTSAnalyzer)getAnalyzerPanel()).clearCodogramHistory();
				return;
			}
		});
	}	

	protected SimpleMenuButton createSetupMenu()
	{
		CommonUMTSMeasurementSettings cdmaSettings = getMeasurementSettings();
		
		sccpchSubmenu = new Menu(Text.S_CCPCH, new MenuItem[]
			{
				new MultiStateActuatorButton(cdmaSettings.getSCCPCHEnabled(), "sccpch"),
				new ActuatorSubMenuButton(cdmaSettings.getSCCPCHSpreadFactor(), "sccpch", false),
				new ActuatorEditor(cdmaSettings.getSCCPCHLocation(), "sccpch"),
			}
		);
		
		// Special case PICH to disable the Spread Factor button
		MenuItem sfButton;
		pichSubmenu = new Menu(Text.PICH, new MenuItem[]
			{
				new MultiStateActuatorButton(cdmaSettings.getPICHEnabled(), "pich"),
				sfButton = new ActuatorEditor(Value.createValue(Text.Spread_n_Factor, 256), "pich"),
				new ActuatorEditor(cdmaSettings.getPICHLocation(), "pich"),
			}
		);
		
		// Disable button after creation
		sfButton.setEnabled(false);
		
		sccpchButton = new SubMenuButton(Text.S_CCPCH, "sccpch", sccpchSubmenu, true);
		pichButton = new SubMenuButton(Text.PICH, "pich", pichSubmenu, true);
		sccpchButton.setCancelButtonTitle(Text.Back);
		pichButton.setCancelButtonTitle(Text.Back);
		Menu setupMenu = new Menu(Text.Setup, new MenuItem[]
			{
				new TrimodeActuatorButton(cdmaSettings.getThresholdAuto(), getContextString("thresholdLevel"), cdmaSettings.getThresholdLevel()),
				new ActuatorEditor(cdmaSettings.getThresholdOffset(), getContextString("thresholdOffset")),
				makeMeasTimeButton(),
				null,
				null,
				sccpchButton,
				pichButton
			});

		return new SimpleMenuButton(Text.Setup, getContextString("setup"), setupMenu);
	}
	
	// Update the channelSetupButtons subtext
	private void updateSCCPCHAndPICHSubtext()
	{
		CommonUMTSMeasurementSettings cdmaSettings = getMeasurementSettings();
		sccpchButton.setSubText(makeChannelSetupButtonText(
			cdmaSettings.getSCCPCHSpreadFactor().intValue(),
			cdmaSettings.getSCCPCHLocation().intValue(),
			cdmaSettings.getSCCPCHEnabled()));
		// PICH always uses a spread factor of 256
		pichButton.setSubText(makeChannelSetupButtonText(
			256, cdmaSettings.getPICHLocation().intValue(), cdmaSettings.getPICHEnabled()));
	}
	
	// Build the subtext of the S-CCPCH and PICH item buttons
	private String makeChannelSetupButtonText(int spreadFactor, int location, ListActuator enabledState)
	{
		StringBuffer newButtonSubText = new StringBuffer();
		newButtonSubText.append(spreadFactor);
		newButtonSubText.append('(');
		newButtonSubText.append(location);
		newButtonSubText.append(')');
		newButtonSubText.append('\n');
		// Add a line containing either 'Enabled' or 'Disabled'.
		if (enabledState.intValue() != 0)
		{
			newButtonSubText.append(Text.Enabled);
		}
		else
		{
			newButtonSubText.append(Text.Disabled);
		}
		return newButtonSubText.toString();
	}
	
	/**
	 * No commands are requested when the screen starts.
	 */
	protected Command[] getInitialGetCommands()
	{
		return new Command[]{
		};
	}

 	protected void refreshMeasurementSettings()
 	{
		UMTSMeasurementSettings.instance().refresh();
 	}
	
	protected String getMeasurementName()
	{
		return "umtsAn";
	}
	
	/**
		Creates the analyzer and sets up its marker buttons.
	*/
	protected void setupAnalyzer()
	{
		analyzer = new UMTSAnalyzer(getMeasurementSettings());
		finishSetupAnalyzer(analyzer);
	}
	
	public void finishSetupAnalyzer(TraceAnalyzer analyzer)
	{
		// The actuator exists only to give channel units to the marker offset; its name strings
		// are empty.
		LongActuator chanOffset = new LongActuator("","","");
		chanOffset.setConversion(new PrefixedUnitsConversion(Text.Chan));
		markerButtonFactory = new MarkerButtonFactory(this, null, null, chanOffset, false);
		analyzer.setMarkerButtonFactory(markerButtonFactory);
	}

	MultiStateActuatorButton makeMeasTimeButton()
	{
		return new MultiStateActuatorButton(getMeasurementSettings().getSpeedOfTheMeasurement(), getContextString("meas.time"));
	}
	
	protected Component getAnalyzerPanel()
	{
		return analyzer;
	}

	protected Class getMeasurementClass()
	{
		return UMTSMeasurement.class;
	}

	protected CommonUMTSMeasurementSettings getMeasurementSettings()
	{
		return UMTSMeasurementSettings.instance();
	}
	
	protected String getLeftMenuTitle()
	{
		return Text.W_dash_CDMA_Anl_dot_;
	}
	
	// Delegates filtering of the print image to the analyzer panel.
	public Image filterPrintImage(Image i, Rectangle r)
	{
		// The cast assumes the analyzer panel is the UMTSAnalyzer created in setupAnalyzer().
		return((UMTSAnalyzer) getAnalyzerPanel()).filterPrintImage(i, r);
	}
	
}	// end class UMTSScreen
