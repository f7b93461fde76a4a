/*
 * Builds and runs the System screen. It has two pages of left-hand buttons, and these open
 * right-hand sub-menus for location and time reference, print-screen and save-data file options,
 * media formatting, controls and IP settings, saved-state deletion, option management, statistics
 * and service. installScreen loads the first left page and registers listeners on
 * SystemMeasurementSettings, so the filename and "if file exists" buttons follow changes to file
 * location, auto-name mode and collision policy. uninstallScreen removes those listeners and the
 * DHCP listener again. The four file buttons are built once as fields and shared with the menus,
 * so the listeners can rebuild, retitle or re-enable them in place. While the Media Manager menu
 * is shown, a DeviceChecker thread polls the two card slots and posts the results back through the
 * event dispatch thread, and saved-state deletion goes through a confirmation screen fed by a list
 * model whose first entry stands for all states.
 */
package britevan.gui;

import britevan.gui.menu.AlphaEditScreen;
import britevan.gui.menu.FileSelectButton;
import britevan.gui.menu.ItemSelectionEvent;
import britevan.gui.menu.ItemSelectionListener;
import britevan.gui.menu.ListButton;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.gui.menu.PushButton;
import britevan.gui.menu.ScreenButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.menu.SubMenuButton;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueButton;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.gui.widgets.DefaultEListModel;
import britevan.gui.widgets.EListDataListener;
import britevan.gui.widgets.EListModel;
import britevan.manufacturing.DisplayTestScreen;
import britevan.manufacturing.KeyboardTestScreen;
import britevan.measurement.Command;
import britevan.measurement.CommandTimeoutException;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.ListActuator;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.NetworkConfiguration;
import britevan.measurement.PowerSupplyMeasurementSettings;
import britevan.measurement.SavedState;
import britevan.measurement.SettingsModel;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.EventDispatchThread;
import britevan.util.FileSystemHelper;
import britevan.util.LocaleManager;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Resources;
import britevan.util.RuntimeConfiguration;
import britevan.util.Text;
import britevan.util.TextMessage;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

public class SystemScreen extends Screen {

    private static final Logger logger = LogManager.getLogger(SystemScreen.class);
    /**
     * Resource bundle for system-level keys, read once when the class loads; SYSTEM_SETTINGS_DIR
     * below is taken from it.
     */
    private static final Resources systemResources = Resources.getResources("britevan.system");
    /**
     * Sub-directory under FileSystemHelper.getBaseDirectory() that holds one folder per saved
     * state. SettingsSelectionListener joins the base directory, this value, File.separator and
     * the state name to get the folder it deletes.
     */
    private static final String SYSTEM_SETTINGS_DIR =
       systemResources.getString("system.settings.directory");
    /**
     * Static, so isActive() can answer without an instance. installScreen sets it true as its last
     * step, and uninstallScreen clears it as its first step.
     */
    private static boolean isActive = false;
    /**
     * Fetched in installScreen. It is later bound to the "optToInstall" field of the
     * install-an-option list button on the second left page.
     */
    private SettingsModel globalSettingsModel;

    //Data & Screen file location buttons are created here for the Screen file menu items
    //so the context sensitive help strings can change for location and status dependent values
    private MenuItem screenFileSelectButton = createScreenFilenameButton();
    private MenuItem dataFileSelectButton = createDataFilenameButton();
    /**
     * createScreenFileExistsButton and createDataFileExistsButton also assign
     * fileExistsValueListener and dataFileValueListener as a side effect. Those two fields have no
     * initializer, so the values set here survive and exist by the time addValueListeners
     * registers them.
     */
    private MenuItem screenFileExistsButton = createScreenFileExistsButton();
    private MenuItem dataFileExistsButton = createDataFileExistsButton();
    /**
     * Non-null only while a checker is running. The thread reads this field after each sleep and
     * exits once it finds it null.
     */
    private DeviceChecker deviceCheckerThread;
    private ValueListener fileExistsValueListener;
    private ValueListener dataFileValueListener;
    /**
     * Created in addDhcpValueListener; it stays null until the Controls menu builds the IP Admin
     * sub-menu.
     */
    private ValueListener dhcpValueListener;
    /**
     * Filled lazily by getNetworkConfiguration. It remains null until the Controls menu is first
     * built, which is why the DHCP cleanup checks it for null.
     */
    private NetworkConfiguration networkConfigModel;
    /**
     * The address buttons are kept as fields so the DHCP listener can enable or disable them. The
     * make...Button methods assign them before that listener is attached.
     */
    private ValueButton ipAddressButton;
    private ValueButton netMaskButton;
    private ValueButton gateWayButton;


    // ValueListener to change the filename to be saved in when the save location changes
    private ValueListener dataFileLocationListener = new ValueListener() {
        public void valueChanged(ValueInterface val) {
            // recreate the data filename button when the save location changes
            dataFileSelectButton = createDataFilenameButton();
            getScreenManager().getRightMenuPanel().setMenuItem(dataFileSelectButton,
                    3);
        }
    };

    // ValueListener to change the filename to be saved in when the save location changes
    private ValueListener screenFileLocationListener = new ValueListener() {
        public void valueChanged(ValueInterface val) {
            // recreate the screen filename button when the save location changes
            screenFileSelectButton = createScreenFilenameButton();
            getScreenManager().getRightMenuPanel().setMenuItem(screenFileSelectButton,
                    3);
        }
    };

    /**
     * The screen filename and file-exists buttons are usable only while the auto-name setting
     * equals VALUE_AUTONAME_USER. Any other auto-name value greys out both buttons.
     */
    private ValueListener screenAutoNameFileValueListener = new ValueListener() {
        public void valueChanged(ValueInterface val) {
            // Enable or disable the screen file name button
            boolean enabled = val.intValue() == SystemMeasurementSettings.VALUE_AUTONAME_USER;
            screenFileSelectButton.setEnabled(enabled);
            screenFileExistsButton.setEnabled(enabled);
        }
    };

    /**
     * Applies the same VALUE_AUTONAME_USER rule to the data filename and data file-exists buttons.
     */
    private ValueListener dataAutoNameFileValueListener = new ValueListener() {
        public void valueChanged(ValueInterface val) {
            // Enable or disable the data file name button
            boolean enabled = val.intValue() == SystemMeasurementSettings.VALUE_AUTONAME_USER;
            dataFileSelectButton.setEnabled(enabled);
            dataFileExistsButton.setEnabled(enabled);
        }
    };

    /**
     * Font shared by the hostname, IP address, netmask and gateway value buttons, loaded once from
     * the MenuItem resource bundle.
     */
    private static final Font ipAddressValueFont =
        Resources.getResources(MenuItem.class.getName()).getFont("ipAddressTextFont");

    /**
     * Runs the base installation before the menus are built, because the menu builders call
     * getScreenManager() for return buttons and pushed screens. The settings listeners are
     * attached after the first left page is in place, and the active flag is set last.
     */
    public void installScreen(final ScreenManager screenManager) {
        super.installScreen(screenManager);

        // Needed by createUserInstallableListButton when the second left page is built through the
        // More button.
        globalSettingsModel = MeasurementFactory.instance().getSettingsModel(
                "display.global");
        loadLeftButtonMenu(screenManager);

        addValueListeners();

        isActive = true;
    }

    /**
     * Each subscription here has a matching removal in removeValueListeners, using the same
     * listener objects. The two file-exists listeners are the ones created while the field
     * initializers built the file-exists buttons.
     */
    private void addValueListeners() {
        // Listen to changes in the data file location.
        SystemMeasurementSettings.instance().getDataFileLocation().addValueListener(
                dataFileLocationListener);
	    // Listen to changes in the screen file location
        SystemMeasurementSettings.instance().getScreenFileLocation().addValueListener(
                screenFileLocationListener);
        SystemMeasurementSettings.instance().getScreenFileExists().addValueListener(
                fileExistsValueListener);
        SystemMeasurementSettings.instance().getDataFileExists().addValueListener(
                dataFileValueListener);
        SystemMeasurementSettings.instance().getScreenAutoNameFile().addValueListener(
                screenAutoNameFileValueListener);
        SystemMeasurementSettings.instance().getDataAutoNameFile().addValueListener(
                dataAutoNameFileValueListener);

    }

    /**
     * Removes exactly the listener instances added in addValueListeners, so after uninstall the
     * settings no longer call back into this screen.
     */
    private void removeValueListeners() {
        // Stop listening to changes in the data file location.
        SystemMeasurementSettings.instance().getDataFileLocation().removeValueListener(
                dataFileLocationListener);
	    // Stop listening to the same changes for the screen file
        SystemMeasurementSettings.instance().getScreenFileLocation().removeValueListener(
                screenFileLocationListener);
        SystemMeasurementSettings.instance().getScreenFileExists().removeValueListener(
                fileExistsValueListener);
        SystemMeasurementSettings.instance().getDataFileExists().removeValueListener(
                dataFileValueListener);
        SystemMeasurementSettings.instance().getScreenAutoNameFile().removeValueListener(
                screenAutoNameFileValueListener);
        SystemMeasurementSettings.instance().getDataAutoNameFile().removeValueListener(
                dataAutoNameFileValueListener);
    }

    /**
     * Clears the active flag before detaching anything. It then removes the settings listeners and
     * the DHCP listener, and finally lets the base class uninstall.
     */
    public void uninstallScreen(ScreenManager screenManager) {
        isActive = false;
        removeValueListeners();
        if (networkConfigModel != null) {
            networkConfigModel.getDhcpEnabled().addValueListener(dhcpValueListener);
        }
        // Does nothing when the Controls menu was never built, because networkConfigModel is then
        // null.
        removeDhcpValueListener();
        super.uninstallScreen(screenManager);
    }

    /**
     * First left page, with seven slots filled top to bottom. The More button in the last slot
     * swaps to the second page.
     */
    void loadLeftButtonMenu(final ScreenManager screenManager) {
        screenManager.getLeftMenuPanel().installMenu(
           new Menu(Text.System,
              new MenuItem[] {
                 createLocRefMenuButton(screenManager),
                 createPrintScrSetupButton(),
                 createSaveDataSetupButton(),
                 createMediaReferenceMenuButton(screenManager),
                 createControlsButton(),
                 createSaveRecallButton(),
                 createMoreButton(screenManager)
             }));
          pressHomeButton();
    }

    /**
     * Second left page. The null entries leave slots 2 to 4 blank, so Service and the More button
     * keep the two bottom positions.
     */
    void loadSecondLeftButtonMenu(final ScreenManager screenManager) {
        screenManager.getLeftMenuPanel().installMenu(
            new Menu(Text.System,
               new MenuItem[] {
               createSystemStatsButton(),
               createOptionManagerButton(),
               null,
               null,
               null,
               createServiceButton(),
               createMore2Button(screenManager)
            }));
          pressHomeButton();

    }

    /**
     * Media Manager menu. Slot 0 formats the PCMCIA card (device type 0) and slot 1 the CF card
     * (device type 1). DeviceChecker relies on these positions when it updates items[0] and
     * items[1].
     */
    MenuItem createMediaReferenceMenuButton(final ScreenManager screenManager) {
        return new SimpleMenuButton(Text.Media_n_Manager,
                                    getContextString("media.reference"),
                                    new Menu(Text.Media_Manager,
                                             new MenuItem[]{
                                                 new FormatDeviceButton(Text.Format_n_PCMCIA,
                                                                        getContextString("media.reference.pcmcia"),
                                                                        0),
                                                 new FormatDeviceButton(Text.Format_n_CF,
                                                                        getContextString("media.reference.cf"),
                                                                        1),
                                                 null,
                                                 null,
                                                 null,
                                                 null,
                                                 createReturnButton()}));
    }

    /**
     * Location and time reference menu. createDcOutButton may return null, which leaves slot 2
     * blank.
     */
    public Menu createRightMenuWithTimeRef(final ScreenManager screenManager) {
        return new Menu(Text.get("screen.system.loc.ref.title"),
                        new MenuItem[] {
                            TimeFreqRefButtonFactory.createTimeFreqRefButton(),
                            createGpsButton("gps"),
                            createDcOutButton(),
                            null,
                            null,
                            null,
                            createReturnButton()
        });
    }
    
    /**
     * Has three outcomes. With no DC bias hardware it returns null and the menu slot stays empty.
     * With hardware but no installed option it returns a disabled button. With both present it
     * returns an enabled button.
     */
    protected MenuItem createDcOutButton() {
        if (MeasurementFactory.instance().isDcBiasHardwareAvailable()) {
            MenuItem dcbBiasButton =
                         new MultiStateActuatorButton(PowerSupplyMeasurementSettings.instance().getDcOut(),
                                                      getContextString("dcOut"));
            // Enable the DC bias button only if the option is installed
            dcbBiasButton.setEnabled(MeasurementFactory.instance().isDcBiasOptionAvailable());
            return dcbBiasButton;
        }
        else
            return null;

    }

    /**
     * Left-page button that opens the location and time reference menu built by
     * createRightMenuWithTimeRef.
     */
    MenuItem createLocRefMenuButton(final ScreenManager screenManager) {
        return new SimpleMenuButton(Text.get("screen.system.loc.ref"),
                                    getContextString("chan.std.rf.loss"),
                                    createRightMenuWithTimeRef(screenManager));

    }

    /**
     * The Print Screen menu reuses the field buttons screenFileSelectButton and
     * screenFileExistsButton in slots 3 and 4, so the listeners that rebuild or toggle those
     * fields change what this menu shows. Slot 0 is left empty.
     */
    MenuItem createPrintScrSetupButton() {
        SystemMeasurementSettings sys = SystemMeasurementSettings.instance();

        return new SimpleMenuButton(Text.Print_n_Screen_n_Setup,
                                    getContextString("print.scr.setup"),
                                    new Menu(Text.Print_Screen,
                                             new MenuItem[] {
                                                 null,
                                                 createScreenFileLocationButton(),
                                                 createScreenAutoNameFileButton(),
                                                 screenFileSelectButton,
                                                 screenFileExistsButton,
                                                 createPrintSchemeButton(sys),
                                                 createReturnButton()
                                             }));
    }

    /**
     * Button bound to the print scheme actuator of the given settings. Its help text comes from
     * the "lightBackground" key.
     */
    private MultiStateActuatorButton createPrintSchemeButton(SystemMeasurementSettings sys) {
        return new MultiStateActuatorButton(sys.getPrintSchemeActuator(),
                                            getContextString("lightBackground"));
    }

    /**
     * Follows the same layout as the Print Screen menu, but for saved data. Slots 3 and 4 hold the
     * shared dataFileSelectButton and dataFileExistsButton, and slot 5 toggles whether the trace
     * is included in the saved data.
     */
    MenuItem createSaveDataSetupButton() {
        return new SimpleMenuButton(
            Text.Save_Data_n_Setup,
            getContextString("save.data.setup"),
            new Menu(Text.Save_Data,
                     new MenuItem[] {
                         null,
                         createDataFileLocationButton(), 
                         createDataAutoNameFileButton(),
                         dataFileSelectButton,
                         dataFileExistsButton,
                         new MultiStateActuatorButton(
                             SystemMeasurementSettings.instance().
                             getSaveIncludeTraceActuator(),
                             getContextString("SaveDateSetup.includeTrace")),
                         createReturnButton()
                     }));
    }

    // NOTE: THIS BUTTON MUST BE CREATED BEFORE NEEDED SO THAT THE
    // CONTEXT HELP DESCRIBES THE CURRENT FILELOCATON STATUS.  THIS IS BECAUSE THE
    // CONTEXT SENSITIVE HELP FILE MENU VALUE IS NOT DYNAMIC AND REQUIRES A RECREATION
    // WHENEVER THE LOCATION OR STATUS VALUES CHANGE.

    protected FileSelectButton createScreenFilenameButton(){

        // On embedded builds the device type picks which removable device's file list is read.
        // Desktop builds list the local directory instead and ignore the device type.
        int deviceType = SystemMeasurementSettings.instance().getScreenDeviceType();
        String[] names;

        if(RuntimeConfiguration.isEmbedded()){
            names = FileSystemHelper.getDeviceFileList(deviceType,".png",false);
        }
        else{
                names = FileSystemHelper.getFileList(FileSystemHelper.getLocalDirectory(),
                                              ".png",false);
        }

        // A null file list is replaced by an empty array, so FileSelectButton receives an array
        // even when nothing can be listed.
        if(names == null){
            names = new String[0];
        }

        ScreenFilenameListener listener = new ScreenFilenameListener();
        FileSelectButton btn =
            new FileSelectButton(Text.User_Filename, Text.Enter_Screen_Filename,
                                 getContextString("printScreenSetup.filename"), SystemMeasurementSettings.instance(),
                                 "screenFilename", names,
                                 listener);

        // Seeds a default screen filename when none is set or the name is blank; for example "  "
        // trims to length 0 and counts as unset.
        String fname = SystemMeasurementSettings.instance().getScreenFilename();
        if(fname == null || fname.trim().length() == 0){
            // if the filename is not set before then set it now
               SystemMeasurementSettings.instance().setScreenFilename(Text.printScreen);
        }

        // disable file select button on full-auto screen file name
        btn.setEnabled(SystemMeasurementSettings.instance().isAutonameScreenFileUser());
        return btn;
    }

    /**
     * Data-file version of createScreenFilenameButton. It lists .xls files, edits the
     * "dataFilename" field and reports edits through DataFilenameListener.
     */
    protected FileSelectButton createDataFilenameButton() {

        int deviceType = SystemMeasurementSettings.instance().getDataDeviceType();
        String[] names;
        if (RuntimeConfiguration.isEmbedded()) {
            names =
                FileSystemHelper.getDeviceFileList(deviceType, ".xls",
                                                   false);
        }
        else {
            names =
                FileSystemHelper.getFileList(FileSystemHelper.getLocalDirectory(),
                                             ".xls", false);
        }
        if (names == null) {
            names = new String[0];
        }
        DataFilenameListener listener = new DataFilenameListener();
        FileSelectButton btn =
            new FileSelectButton(Text.User_Filename,
                                 Text.Enter_Data_Filename,
                                 getContextString("dataSetup.filename"),
                                 SystemMeasurementSettings.instance(),
                                 "dataFilename", names,
                                 listener);

        // Like the screen variant, it writes the default data filename only when the current name
        // is null or blank after trimming.
        String fname = SystemMeasurementSettings.instance().getDataFilename();
        if (fname == null || fname.trim().length() == 0) {
            // if the filename is not set before then set it now
            SystemMeasurementSettings.instance().
                setDataFilename(Text.saveData);
        }

        // disable file select button on full-auto data file name
        btn.setEnabled(SystemMeasurementSettings.instance().
                       isAutonameDataFileUser());
        return btn;
    }

    /**
     * Button bound to the screen auto-name actuator. Changes to that actuator reach
     * screenAutoNameFileValueListener, which toggles the two screen file buttons.
     */
    private MultiStateActuatorButton createScreenAutoNameFileButton() {
        return new MultiStateActuatorButton(SystemMeasurementSettings.instance().
                                            getScreenAutoNameFile(),
                                            getContextString("printScreenSetup.autoNameFile"));
    }

    /**
     * Button bound to the data auto-name actuator, which dataAutoNameFileValueListener watches.
     */
    private MultiStateActuatorButton createDataAutoNameFileButton() {
        return new MultiStateActuatorButton(SystemMeasurementSettings.instance().
                                            getDataAutoNameFile(),
                                            getContextString("dataSetup.autoNameFile"));
    }

    /**
     * Sub-menu of four collision policies. Each choice stores a number into "screenFileExists":
     * Prompt 0, Overwrite 1, Auto Incr 2, Timestamp 3, so the on-screen order differs from the
     * numbering. handleFileExistsSubText uses that number to pick the label shown under the
     * button.
     */
    private SubMenuButton createScreenFileExistsButton() {

        final SubMenuButton button = new SubMenuButton(Text.If_File_n_Existsdotdotdot,
                getContextString("printScreenSetup.fileExists"),
                new Menu( "", new MenuItem[] {
                    createFileExistsSettingButton(Text.Overwrite, "" , "screenFileExists",
                            1),
                    createFileExistsSettingButton(Text.Prompt, "", "screenFileExists",
                            0),
                    createFileExistsSettingButton(Text.Auto_Incr, "", "screenFileExists",
                            2) ,
                    createFileExistsSettingButton(Text.Timestamp, "", "screenFileExists",
                            3)
                    } ));
        // If the settings singleton is missing, the button is returned with no sub-text, no
        // listener and no enable state, and fileExistsValueListener stays unset.
        if (SystemMeasurementSettings.instance() == null) {
            return button;
        }
        int controlValue = SystemMeasurementSettings.instance().getScreenFileExists().intValue();
        // The first sub-text comes from the current setting. The listener created next keeps it in
        // step afterwards, once addValueListeners has registered it.
        handleFileExistsSubText(button, controlValue);
        fileExistsValueListener = new ValueListener() {
           public void valueChanged(ValueInterface control) {
              handleFileExistsSubText(button, control.intValue());
           }
        };

        // Assigning the field here as well means that, during field initialization,
        // screenFileExistsButton already refers to this button before the initializer's own
        // assignment.
        screenFileExistsButton = button;
        button.setEnabled(SystemMeasurementSettings.instance().isAutonameScreenFileUser());

        return button;
    }

    /**
     * Data version of the collision sub-menu, with an extra Append choice (value 4), giving five
     * choices. It uses the same help key as the screen version.
     */
    private SubMenuButton createDataFileExistsButton() {

        final SubMenuButton button = new SubMenuButton(Text.If_File_n_Existsdotdotdot,
                getContextString("printScreenSetup.fileExists"),
                new Menu( "", new MenuItem[] {
                    createFileExistsSettingButton(Text.Overwrite, "" , "dataFileExists",
                            1),
                    createFileExistsSettingButton(Text.Append, "", "dataFileExists",
                            4),
                    createFileExistsSettingButton(Text.Prompt, "", "dataFileExists",
                            0),
                    createFileExistsSettingButton(Text.Auto_Incr, "", "dataFileExists",
                            2) ,
                    createFileExistsSettingButton(Text.Timestamp, "", "dataFileExists",
                            3)
                    } ));
        if (SystemMeasurementSettings.instance() == null) {
            return button;
        }
        int controlValue = SystemMeasurementSettings.instance().getDataFileExists().intValue();
        handleFileExistsSubText(button, controlValue);
        dataFileValueListener = new ValueListener() {
           public void valueChanged(ValueInterface control) {
              handleFileExistsSubText(button, control.intValue());
           }
        };

        // Enabled only in the user auto-name mode, the same rule dataAutoNameFileValueListener
        // applies later.
        button.setEnabled(SystemMeasurementSettings.instance().isAutonameDataFileUser());

        dataFileExistsButton = button;
        return button;
    }


    /**
     * Shows the option label whose index equals controlValue. With five labels, a value of 4
     * selects the fifth label, while a value outside 0 to length-1, such as 7 or -1, clears the
     * sub-text to an empty string.
     */
    public void handleFileExistsSubText(final SubMenuButton button, int controlValue ) {
        String[] fileExistsChoices = FileSystemHelper.getFileExistsOptions();
        for (int i=0; i < fileExistsChoices.length; i++) {
            if (i == controlValue) {
                button.setSubText(fileExistsChoices[i]);
                return;
            }
        }
        button.setSubText("");
    }


    /**
     * Builds one collision-policy choice. On press it first stores the value in the local
     * settings. Then, only if a screen manager and a right panel exist, it sends a "system" set
     * command with the same property and value and presses slot 6 to leave the choice list.
     */
    PushButton createFileExistsSettingButton(final String title,
                                          final String helpString,
                                          final String setting,
                                          final int value) {
        return new PushButton(title, getContextString(helpString),
           new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                 SystemMeasurementSettings.instance().set(setting, value);
                 ScreenManager screenManager =
                    MeasurementFactory.instance().getScreenManager();
                 // Without a screen manager or right panel the local setting is kept, but no
                 // command is sent and the list stays open.
                 if (null == screenManager) {
                     return;
                 }
                 MenuPanel rightMenuPanel = screenManager.getRightMenuPanel();
                 if (null == rightMenuPanel) {
                     return;
                 }
                 Command command = Command.makeSetCommand("system");
                 command.addProperty(setting, value);
                 MeasurementFactory.instance().getCommandProcessor().send(command);
                 // Slot 6 is the last of the seven menu slots, where these menus put their return
                 // or back button. createAdjustmentsButton shows a sub-menu built from one item
                 // still having an item at index 6.
                 rightMenuPanel.invokeButton(6);
              }
           });
    }

    MenuItem createScreenFileLocationButton() {
        if ( !RuntimeConfiguration.isEmbedded()) {
            return new MultiStateActuatorButton(SystemMeasurementSettings.instance().
                    getScreenFileLocation(),
                    getContextString("printScreenSetup.fileLocation"));
        } else {
            return new MultiStateActuatorButton(SystemMeasurementSettings.instance().
                    getScreenFileLocation(),
                    getContextString("printScreenSetup.fileLocation"));
        }
    }   // end createScreenFileLocationButton()

    /**
     * Button bound to the data file location actuator. Changes to that actuator reach
     * dataFileLocationListener, which rebuilds the data filename button.
     */
    protected MultiStateActuatorButton createDataFileLocationButton() {
        return new MultiStateActuatorButton(SystemMeasurementSettings.instance().
                                            getDataFileLocation(),
                                            getContextString("saveDataScreenSetup.fileLocation"));
    }

    /**
     * Delete States list button backed by a freshly built SettingsListModel. The selected entry is
     * not drawn on the button, and picking an entry opens the confirmation handled by
     * SettingsSelectionListener.
     */
    private ListButton createSettingsRemovalButton() {
        SettingsListModel model = createListModel();
        ListButton btn =
           new ListButton(Text.Delete_n_States,
                          getContextString("settings.delete"), model,
                          SystemMeasurementSettings.instance(), "", new SettingsSelectionListener());
        btn.setDrawSelectedItem(false);
        return btn;
    }

    /**
     * Protected factory, so a subclass can supply a different list model for the delete button.
     */
    protected SettingsListModel createListModel() {
        return new SettingsListModel();
    }

    /**
     * Opens a menu whose only item is the return button in slot 6.
     */
    MenuItem createPeripheralsButton() {
        return new SimpleMenuButton(Text.get("screen.system.controls"),
                                    getContextString("peripherals"),
                                    createEmptyMenu());
    }

    MenuItem createSaveRecallButton() {
        return new SimpleMenuButton(Text.get("screen.system.save_recall"),
                                    getContextString("save.recall"),
                                    createSaveRecallMenu());
    }

    /**
     * Clears the left panel before installing the second page, so nothing from the first page
     * remains.
     */
    MenuItem createMoreButton(final ScreenManager screenManager) {
        return new PushButton(Text.get("screen.system.more"),
                              getContextString("more"),
                              new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    screenManager.getLeftMenuPanel().clear();
                    loadSecondLeftButtonMenu(screenManager);
                }
            });
    }

    /**
     * Mirror of the More button. It clears the left panel and reinstalls the first page.
     */
    MenuItem createMore2Button(final ScreenManager screenManager) {
        return new PushButton(Text.get("screen.system.more2"),
                              getContextString("more"),
                              new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    screenManager.getLeftMenuPanel().clear();
                    loadLeftButtonMenu(screenManager);
                }
            });
    }

    /**
     * Return button supplied by PushButton for this screen's manager.
     */
    MenuItem createReturnButton() {
        return PushButton.createPopScreenReturnButton(getScreenManager());
    }

    MenuItem createControlsButton() {
        return new SimpleMenuButton(
           Text.get("screen.system.controls"),
           getContextString("control"),
           createControlsMenu());
    }

    /**
     * Controls menu. Slot 0 is null when the network configuration can't be read. Slot 3 holds the
     * language button only when the system property "showLanguageButton" is exactly "true", and is
     * empty otherwise.
     */
    Menu createControlsMenu() {
        ActuatorSubMenuButton rpgType = new ActuatorSubMenuButton(
           SystemMeasurementSettings.instance().getRPGType(),
           getContextString("rpgType"),
           true
        );
        // Gives the knob-type chooser's sub-menu its own heading.
        rpgType.setSubMenuTopTitle(Text.Knob_Type);

        return new Menu(
           Text.get("screen.system.controls"),
           new MenuItem[] {
              createIpAdminSubmenu(),
              rpgType,
              createDisplaySettingsSubmenu(),
              "true".equals(System.getProperty("showLanguageButton")) ?
                  createLocaleButton() : null,
              null,
              null,
              createReturnButton()
           });
    }

    /**
     * Display sub-menu with the two backlight auto-dim lists, one for battery and one for AC
     * power. Its cancel button is titled Back.
     */
    private MenuItem createDisplaySettingsSubmenu() {
        SystemMeasurementSettings systemSettings =
            SystemMeasurementSettings.instance();

        SubMenuButton displaySettings = new SubMenuButton(Text.Display_n_Settings,
                "",
                new Menu(Text.Display,
                new MenuItem[] {
                       new ListActuatorButton(systemSettings.getBacklightAutoDimBattery(), ""),
                       new ListActuatorButton(systemSettings.getBacklightAutoDimAC(), ""),
                }
            )
        );

        displaySettings.setCancelButtonTitle(Text.Back);

        return displaySettings;
    }

    /**
     * The order matters here. The configuration is obtained first because every make...Button
     * method reads networkConfigModel, and the DHCP listener is attached only after the address
     * buttons exist, since it enables and disables them.
     */
    SubMenuButton createIpAdminSubmenu() {
        try {
            networkConfigModel = getNetworkConfiguration();

            final SubMenuButton subMenu = new SubMenuButton(
                    Text.IP_Admin,
                    getContextString("ip.admin"),
                    new Menu(Text.IP_Admin,
                           new MenuItem[] {
                               makeHostnameButton(),
                               makeDhcpButton(),
                               makeIpAddressButton(),
                               makeNetmaskButton(),
                               makeGatewayButton(),
                               makeIpAdminSaveButton(networkConfigModel),
                           }
                          )
                );


            addDhcpValueListener();

            subMenu.setCancelButtonTitle(Text.Back);
            // re-set the dhcp value so its listeners fire once with the
            // initial value and enable or disable the address buttons
            networkConfigModel.getDhcpEnabled()
                              .setValue(networkConfigModel.getDhcpEnabled().intValue());

            return subMenu;
        }
        catch (IOException e) {
            SystemScreen.logger.error("Error trying to obtain network configuration. ", e);

            return null;
        }
    }

    /**
     * Saves whatever edits the cached network configuration holds, then prompts for a reboot. A
     * failed save is only logged, and no reboot prompt appears.
     */
    PushButton makeIpAdminSaveButton(final NetworkConfiguration networkConfiguration) {
        PushButton saveButton = new PushButton(
          Text.Save,
          getContextString("ipadmin.save")
        );

        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    getNetworkConfiguration().saveChanges();
                    RestartScreen.promptForRestart(RestartScreen.reboot);
                }
                catch (IOException e) {
                    SystemScreen.logger.error("Couldn't save network configuration", e);
                }
            }
        });

        return saveButton;
    }

    /**
     * Creates the configuration once and caches it, so the buttons edit and the save button saves
     * the same object. If creation throws, the field stays null and the next call tries again.
     */
    NetworkConfiguration getNetworkConfiguration() throws IOException {
        if (networkConfigModel == null) {
            networkConfigModel = NetworkConfiguration.create();
        }

        return networkConfigModel;
    }

    /**
     * A local two-value actuator mirrors DHCP, with On as 1 and Off as 0. It is seeded from the
     * current configuration, and each change is copied into the configuration as a boolean.
     */
    MultiStateActuatorButton makeDhcpButton() {
        ListActuator dhcpButtonModel
            = new ListActuator("noTopic", "notToBeSent",
                               Text.DHCP,
                               new Value[] {
                                   Value.createValue(Text.On, 1),
                                   Value.createValue(Text.Off, 0)
                               });

        dhcpButtonModel.setValue(networkConfigModel.getDhcpEnabled().intValue());
        dhcpButtonModel.addValueListener(new ValueListener() {
           public void valueChanged(ValueInterface control) {
               networkConfigModel.setDhcpEnabled(control.booleanValue());
           }
        });

        return new MultiStateActuatorButton(dhcpButtonModel, getContextString("sys.name"));
    }

    /**
     * Shows the configured hostname with the arrow symbol drawn by ValueButtonWithArrow, in the
     * shared IP font.
     */
    ValueButton makeHostnameButton() {
        return new ValueButtonWithArrow(this, getContextString("hostname"),
                                        networkConfigModel.getHostname(),
                                        ipAddressValueFont);
    }

    /**
     * The IP address button is stored in ipAddressButton so dhcpValueListener can grey it out
     * while DHCP is on.
     */
    ValueButton makeIpAddressButton() {
        ipAddressButton = new ValueButtonWithArrow(
            this, getContextString("ip.address"),
            networkConfigModel.getIpAddress(), ipAddressValueFont);
        return ipAddressButton;
    }

    /**
     * Stored in netMaskButton for the same DHCP enable rule.
     */
    ValueButton makeNetmaskButton() {
        netMaskButton = new ValueButtonWithArrow(
            this, getContextString("netmask.address"),
            networkConfigModel.getSubnetMask(), ipAddressValueFont);
        return netMaskButton;
    }

    /**
     * Stored in gateWayButton for the same DHCP enable rule.
     */
    ValueButton makeGatewayButton() {
        gateWayButton = new ValueButtonWithArrow(
            this, getContextString("gateway.address"),
            networkConfigModel.getGateway(), ipAddressValueFont);
        return gateWayButton;
    }

    /**
     * With DHCP on, the three manual address buttons are disabled: true gives enabled false, and
     * false enables all three. It needs the three button fields to be set beforehand.
     */
    private void addDhcpValueListener() {
        this.dhcpValueListener = new ValueListener() {
          public void valueChanged(ValueInterface val) {
             boolean enabled = !val.booleanValue();
             ipAddressButton.setEnabled(enabled);
             netMaskButton.setEnabled(enabled);
             gateWayButton.setEnabled(enabled);
          }
      };
      networkConfigModel.getDhcpEnabled().addValueListener(dhcpValueListener);
    }

    /**
     * Uses the same listener object added in addDhcpValueListener, and skips the call when no
     * configuration was ever loaded.
     */
    private void removeDhcpValueListener() {
        if (this.networkConfigModel != null){
           this.networkConfigModel.getDhcpEnabled().removeValueListener(dhcpValueListener);
        }
    }

    /**
     * Opens a menu whose only item is a return button.
     */
    MenuItem createSerialPortsButton() {
        return new SimpleMenuButton(Text.get("screen.system.serial_ports"),
                                    getContextString("serial.ports"),
                                    createEmptyMenu());
    }

    /**
     * Language chooser bound to LocaleManager's actuator, with no help text.
     */
    private MenuItem createLocaleButton() {
        return new ListActuatorButton(LocaleManager.getLocaleActuator(), "");
    }

    /**
     * Anonymous subclass that, when shown, restyles its sub-menu to match the parent panel's top
     * and bottom style and then configures it.
     */
    MenuItem createOptionManagerButton() {
        return new SubMenuButton(Text.get("screen.system.option_manager"), getContextString("option.manager"),
           createRightMenuForOptionButton()) {
              public void addNotify(MenuPanel parent) {
                 Menu rightMenu = giveSubMenuTheSameTopBottomStyle(getMenu(), parent);
                 configureSubMenu(rightMenu);
              }
           };
    }

    /**
     * Builds new option screens each time the menu is created. Slot 2 is the install-from-list
     * button, and slots 4 and 5 are blank.
     */
    final Menu createRightMenuForOptionButton() {
        return new Menu(Text.get("screen.system.option_manager.no.br"),
                                 new MenuItem[] {
                                     ScreenButton.newPushingButtonWithArrow(Text.Installed_n_Options,
                                     new InstalledOptionsScreen(getScreenManager())),
                                     ScreenButton.newPushingButtonWithArrow(Text.Installable_n_Options,
                                     new FactoryInstallableOptionsScreen(getScreenManager())),
                                     createUserInstallableListButton(),
                                     ScreenButton.newPushingButtonWithArrow(Text.Install_n_Info,
                                     new InstallOptionScreen()),
                                     null,null,
                                     createReturnButton()
                                 });
    }

    /**
     * The option list comes from a freshly built FactoryInstallableOptionsScreen. An empty list
     * disables the button, and picking an entry pushes an InstallOptionScreen for that
     * InstallableOption.
     */
    MenuItem createUserInstallableListButton() {
        InstallableOption[] list = getFactoryInstallableOptionsScreen().getInstallableList();
        MenuItem btn = new InstallableListButton(this, Text.Install_n_an_Option,
                                                 getContextString("installable"),
                                                 new DefaultEListModel(list),
                                                 globalSettingsModel,
                                                 "optToInstall",
                                                 new ItemSelectionListener() {
            public void itemSelected(ItemSelectionEvent evt) {
               getScreenManager().pushScreen(new InstallOptionScreen((InstallableOption)evt.getValue()));
            }
        });

        btn.setEnabled(list.length > 0);

        return btn;
    }

    /**
     * Protected so a subclass can supply a different source for the installable list.
     */
    protected FactoryInstallableOptionsScreen getFactoryInstallableOptionsScreen() {
        return new FactoryInstallableOptionsScreen(getScreenManager());
    }

    /**
     * Each entry pushes a statistics screen in a different mode. The menu heading replaces the
     * title's line break with a space.
     */
    MenuItem createSystemStatsButton() {
        return new SimpleMenuButton(Text.System_n_Stats,
           getContextString("system.stats"),
           new Menu(Text.System_n_Stats.replace('\n', ' '),
           new MenuItem[] {
              ScreenButton.newPushingButtonWithArrow(Text.Rev_Info,
                 new SystemStatisticsScreen(getScreenManager(),
                                            SystemStatisticsScreen.REVISION_INFO)),
              ScreenButton.newPushingButtonWithArrow(Text.Memory,
                 new SystemStatisticsScreen(getScreenManager(),
                                            SystemStatisticsScreen.MEMORY)),
              ScreenButton.newPushingButtonWithArrow(Text.Battery,
                 new SystemStatisticsScreen(getScreenManager(),
                                              SystemStatisticsScreen.BATTERY)),
              ScreenButton.newPushingButtonWithArrow(Text.Copyrights,
                 new SystemStatisticsScreen(getScreenManager(),
                                              SystemStatisticsScreen.COPYRIGHTS)),
              null,
              null,
              createReturnButton()
           }
           ));
    }

    /**
     * Seven slots, all empty except the return button in slot 6.
     */
    private Menu createEmptyMenu() {
        return new Menu("", new MenuItem[] {
            null, null, null, null, null, null, createReturnButton() });
    }

    /**
     * Only slot 1, the delete-states button, and the return button in slot 6 are filled.
     */
    private Menu createSaveRecallMenu() {
        return new Menu("Save/Recall", new MenuItem[] {
            null,
            createSettingsRemovalButton(),
            null,
            null,
            null,
            null,
            createReturnButton() });
    }

    MenuItem createServiceButton() {
        return new SimpleMenuButton(Text.get("screen.system.service"),
                                    getContextString("service"),
                                    createRightMenuForServiceButton());
    }

    /**
     * Service menu with adjustments in slot 0, verification in slot 2 and return in slot 6.
     */
    public Menu createRightMenuForServiceButton() {
        return new Menu(Text.get("screen.system.service"),
           new MenuItem[] {
              createAdjustmentsButton(),
              null,
              createVerificationButton(),
              null,
              null,
              null,
              createReturnButton() });
    }

    /**
     * Decides whether time-base adjustment is offered. Unit-test mode enables it without asking
     * the server. Otherwise a reply with "dac" of "0" enables it, a reply of "-1" leaves it
     * disabled, and a timeout or interrupt also leaves it disabled.
     */
    MenuItem createAdjustmentsButton() {
        boolean adjustmentEnabled = false;
        if(RuntimeConfiguration.isUnitTestMode()){
            adjustmentEnabled = true;
        }
        else{
           // the time base adjustment is only enabled when the server reports a valid DAC setting
           Command reply;
           // Blocks the caller until a "setRxDacSetting" reply arrives or 2000 ms pass.
           Command getRxDacSetting = new Command("getRxDacSetting");
           getRxDacSetting.addProperty("type" ,"create");
           try{
              reply =
                 MeasurementFactory.instance().getCommandProcessor().call(
                    getRxDacSetting, "setRxDacSetting", 2000L);
              int dacValue = Integer.parseInt(reply.getProperty("dac"));
              if(dacValue >= 0){
                 adjustmentEnabled = true;
              }
           }
           catch(CommandTimeoutException ex){
              logger.error("no response from server for getRxDacSetting");
           }
           catch(InterruptedException ex){
              logger.error("no response from server for getRxDacSetting");
           }
        }
        MenuItem tbAdjButton = ScreenButton.newPushingButton(Text.Time_Base_n_Adjustment,
                                               new TimeBaseAdjustmentScreen());

        SubMenuButton button = new SubMenuButton(Text.Adjustments, getContextString("system.adjustments"),
           new Menu(Text.Adjustments, new MenuItem[] {
              tbAdjButton
           }));
        tbAdjButton.setEnabled(adjustmentEnabled);
        // Retitles the sub-menu's slot 6 to Back.
        button.getMenu().getItems()[6].setText(Text.Back);
        return button;
    }

    /**
     * Verification sub-menu that pushes the display and keyboard test screens. Its cancel button
     * is titled Back.
     */
    MenuItem createVerificationButton() {
        SubMenuButton button = new SubMenuButton(Text.Verification, getContextString("system.verification"),
           new Menu(Text.Verification,
              new MenuItem[] {
                 ScreenButton.newPushingButton(Text.Display_n_Test, new DisplayTestScreen()),
                 ScreenButton.newPushingButton(Text.Keyboard_n_Test, new KeyboardTestScreen()),
                 null,
                 null,
                 null,
                 null
              }
           ));
        button.setCancelButtonTitle(Text.Back);
        return button;
    }

    /**
     * This method starts the device checker Thread.  The checker
     * Thread will check periodically if the devices (CF/PCMCIA card)
     * have been inserted and whether they are formatted.
     */
    public void startDeviceCheckerThread() {
        // Starts the thread only once, and later calls reuse it. update() interrupts the current
        // sleep, so a check runs at once rather than after up to five seconds.
        if (deviceCheckerThread == null) {
            deviceCheckerThread = new DeviceChecker(this);
            deviceCheckerThread.start();
        }
        deviceCheckerThread.update();
    }

    /**
     * This method stops the device checker Thread.
     */
    public void stopDeviceCheckerThread() {
        if(deviceCheckerThread != null) {
            // The field is cleared before the interrupt, so the woken thread finds it null and
            // exits instead of polling again.
            DeviceChecker dct = deviceCheckerThread;
            deviceCheckerThread = null;
            dct.update();
        }
    }

    public static boolean isActive() {
        return isActive;
    }

    /**
     * Unlike most buttons here, the given string is passed through as the help text without
     * getContextString.
     */
    MultiStateActuatorButton createGpsButton(String contextString) {
        return new MultiStateActuatorButton(DisplayGlobalMeasurementSettings.instance().getGpsLocationToggle(),
                                   contextString);

    }

    /**
     * Escape presses the slot 6 return button only while one of the three menus named in
     * showingEscapableRightMenu is showing. Any other key goes to the base class, and Escape in
     * other menus is ignored.
     */
    public void keyPressed(KeyEvent ke) {
        if(ke.getKeyCode() == KeyEvent.VK_ESCAPE){
            ScreenManager sm = MeasurementFactory.instance().getScreenManager();
            if (null == sm) {
                return;
            }
            MenuPanel rmp = sm.getRightMenuPanel();
            if (null == rmp) {
                return;
            }
            Menu rp = rmp.getMenu();
            if (showingEscapableRightMenu(rp)) {
                MenuItem[] mi = rmp.getMenuItems();      // return
                mi[6].press();
            }
        } else {
            super.keyPressed(ke);
        }
    }


    /**
     * Matches the menu by its title text, so a retitled menu would no longer respond to Escape.
     */
    private boolean showingEscapableRightMenu(Menu rp) {
            return rp.getTitle().equals(Text.Save_Data) ||
                    rp.getTitle().equals(Text.Fr_slash_Time_Ref) ||
                       rp.getTitle().equals(Text.Print_Screen);
    }


    /**
     * Printing from this screen asks the screen underneath to filter the image, so the print shows
     * that screen's filtering. The base behaviour is used only when there is no previous screen.
     */
    public Image filterPrintImage(Image screenImage, Rectangle b)
    {
        // Get the previous screen
        Screen previousScreen = this.getScreenManager().getPreviousScreen();
        if (null != previousScreen) {
            return previousScreen.filterPrintImage(screenImage, b);
        }
        else {

            return super.filterPrintImage(screenImage, b);
        }

    }     // end filterPrintImage


        /**
         * Yes/No confirmation for deleting saved states. It deletes either a single directory or,
         * for the All entry, an array of directories, and then refreshes the list model it was
         * given.
         */
        static class ConfirmSettingsDeleteMessageScreen extends MessageScreen
                                                  implements MessageScreenListener {
        String prompt;
        String directory;
        EListModel model;
        String[] directories;
        String settingName;
        private final SystemScreen systemScreen;


        /**
         * The base screen starts with an empty message. The prompt is kept and set only at install
         * time, after the $SETTINGS$ replacement exists.
         */
        public ConfirmSettingsDeleteMessageScreen(final SystemScreen systemScreen,
                                                  String text, int type, int timeoutSeconds) {
            super("", true, type, timeoutSeconds);
            this.systemScreen = systemScreen;
            prompt = "";
            directory = "";
            model = null;
            directories = null;
            settingName = "";
            prompt = text;
            addListener(this);

        }




        public void setSettingName(String name) {

            settingName = name;
        }


        /**
         * Starts at index 1 because index 0 holds the path built from the "All" entry rather than
         * from a real saved state.
         */
        private void removeAllSettings() {

            for (int i = 1 ; i < directories.length; i++) {

                FileSystemHelper.removeDirectory(directories[i]);

            }
        }

        /**
         * Deletion runs only on EXIT_OK. Afterwards, deleteItem(-1) makes the model rebuild its
         * list from the remaining saved states, since the index is ignored.
         */
        public void messageScreenExit(int status) {
            if (status == EXIT_OK) {
                if (directories == null) {
                    if (directory == null) {
                       return;
                    }
                   FileSystemHelper.removeDirectory(directory);

                }
                else {
                  removeAllSettings();
                }

             model.deleteItem(-1);
            }

        }

        public void setDirectory(String dir) {

            directory = dir;

        }


        public void setDirectories(String[] dirs) {

            directories = dirs;
        }
        public void setModel(EListModel lmodel) {

            model = lmodel;
        }
        /**
         * Registers the $SETTINGS$ replacement before setting the message, so the state name, or
         * the All label, is available to the prompt text.
         */
        public void installScreen(ScreenManager screenManager) {
           super.installScreen(screenManager);
            getHTMLRenderer().addVariableReplacment("$SETTINGS$", settingName); 
            setMessage(this.prompt);
        }
}


    /**
     * provides initial data to the ListButton
     * (created this way to allow subclassing if needed)
     */
    protected class SettingsListModel implements EListModel {
        /**
         * After refresh this holds either the All entry followed by the state names, or the single
         * None entry.
         */
        protected String[] settings = null;

        public SettingsListModel() {
            refresh();
        }


        /**
         * Rebuilds the entries from the deletable saved states. For example, states "a" and "b"
         * give ["<< All >>", "a", "b"] with size 3, while no states give ["<< None >>"] with size
         * 1.
         */
        public void refresh() {
            SavedState[] deletable = MeasurementFactory.instance().getDeletableSavedStates();
            settings = new String[deletable.length];
            for (int i=0;i < deletable.length; i++){
                settings[i] = deletable[i].getName();
            }
            if (settings == null) {

               logger.info("settings = null");
               settings = new String[0];
               return;
            } else if (settings.length > 0) {
                String[] tmp = new String[settings.length+1];
                System.arraycopy( settings, 0, tmp, 1, settings.length );
                tmp[0] = "<< "+Text.All+" >>";
                settings = tmp;
            } else {
                settings = new String[1];
                settings[0] = "<< "+Text.None+" >>";
            }

        }

        public void addListDataListener(EListDataListener listener) {
        }

        public void removeListDataListener(EListDataListener listener)
        {
        }

        public void fireListDataChanged() {
        }

        /**
         * Counts the added All or None entry as well, so the size is at least 1 after refresh.
         */
        public int size() {
            return settings.length;
        }

        /**
         * Clamps out-of-range indexes instead of throwing. With size 3, index 5 returns item 2 and
         * index -1 returns item 0.
         */
        public Object getItem(int index) {
            if (size() == 0) {
                return null;
            }
            if (index >= size()) {
                index = size()-1;
            }
            if (index < 0) {
                index = 0;
            }
            return settings[index];
        }

        public void insertItem(int index, Object value) {
        }

        /**
         * Ignores the index and reloads from the saved states, so any deletion made on disk shows
         * up.
         */
        public void deleteItem(int index) {

               refresh();
        }

    }


    /**
     * Turns a pick in the Delete States list into a confirmation screen whose targets are either
     * every listed state or just the picked one.
     */
    private class SettingsSelectionListener implements ItemSelectionListener {
        public void itemSelected(final ItemSelectionEvent evt){
            EListModel model = evt.getModel();
            // A size of 1 or less means only the None entry is present, so there is nothing to
            // delete.
            if (model.size() <= 1) {
                return;
            }

            ConfirmSettingsDeleteMessageScreen msgScr =
                new ConfirmSettingsDeleteMessageScreen(SystemScreen.this,
                                                       TextMessage.SCREEN_SYSTEM_SETTINGS_DELETE_CONFIRM,
                                                       MessageScreen.TYPE_YES_NO, 20);
            msgScr.setModel(model);
            if (evt.getIndex() == 0) { // the "All" entry added to the front of the model
               // Builds a path for every entry, including entry 0, the All label.
               // removeAllSettings later skips that first path. With size 3, paths 1 and 2 are
               // deleted.
               int size = model.size();
               String[] dirs = new String[size];
               for (int i = 0; i < size; i++) {
                   dirs[i] = FileSystemHelper.getBaseDirectory() +
                             SYSTEM_SETTINGS_DIR + File.separator +
                             (String) model.getItem(i);
                   logger.debug("**************File to be deleted: " +
                                model.getItem(i));
               }
               msgScr.setSettingName(Text.All);
               msgScr.setDirectories(dirs);
            } else {
               // A single pick deletes only the folder named after the chosen state, and the
               // prompt shows that name.
               String dir = FileSystemHelper.getBaseDirectory() + SYSTEM_SETTINGS_DIR + File.separator +
                            evt.getValue();

               msgScr.setSettingName((String)evt.getValue());
               msgScr.setDirectory(dir);
            }
            getScreenManager().pushScreen(msgScr);
        }

    }


     /**
      * Polls every five seconds for whether the PCMCIA and CF devices can be found, and enables or
      * disables the Media Manager format buttons to match.
      */
     static class DeviceChecker extends Thread {
        final SystemScreen systemScreen;


        private DeviceChecker(SystemScreen systemScreen) {
            this.systemScreen = systemScreen;
        }

        /**
          * This method interrupts this Thread.
          */
       public void update() {
           interrupt();
       }


        /**
          * This method is the body of this Thread.
          * It check every 5 seconds whether the PCMCIA and CF device is
          * inserted and formatted.
          */
        public void run(){
            // Without a screen manager the thread ends at once and never polls.
            if (systemScreen.getScreenManager() == null) {
                return;
            }

           while(true){
                try{
                    sleep(5000);
                }
                catch(InterruptedException e){ }
                // This check after each sleep is the only exit from the loop. It happens once
                // stopDeviceCheckerThread has cleared the field.
                if(systemScreen.deviceCheckerThread == null) {  return; }
                // The device lookups run on this thread, and only the button updates are posted to
                // the event dispatch thread.
                final boolean pcmciaReady = isDeviceReady(0);
                final boolean cfReady = isDeviceReady(1);
                EventDispatchThread.invokeLater(new Runnable() {
                    public void run(){
                        MenuPanel rmp = systemScreen.getScreenManager().getRightMenuPanel();
                        Menu currentMenu = rmp.getMenu();
                        // Acts only while the Media Manager menu is showing, because items 0 and 1
                        // are the format buttons only in that menu.
                        if (!currentMenu.getTitle().equals(Text.Media_Manager)) {
                            return;
                        }
                        MenuItem[] items = currentMenu.getItems();

                        items[0].setEnabled(pcmciaReady);
                        items[1].setEnabled(cfReady);
                        rmp.updateAfterPop();  // force the button to redraw
                    }}, "SystemScreen.DeviceChecker.run");
                // Clears any interrupt that arrived during the check, so the next sleep waits its
                // full five seconds.
                Thread.interrupted();
            }
        }

        /**
         * A device counts as ready when FileSystemHelper can find it; a null lookup result means
         * not ready.
         */
        private boolean isDeviceReady(int deviceType) {
            String device = FileSystemHelper.determineDevice(deviceType);

            return device != null;
        }
    }

    // A button which displays a message screen popup
    class FormatDeviceButton extends MenuItem {
        /**
         * 0 for the PCMCIA card and 1 for the CF card, matching the codes DeviceChecker checks.
         */
        private final int deviceType;

        /**
         * Starts disabled until the device checker reports that the card is present.
         */
        public FormatDeviceButton(String title,
                                  String inlineText, int deviceType)
        {
            super(title, inlineText);
            this.deviceType = deviceType;

            // Disable the button by default.
            this.setEnabled(false);
        }

        /**
          * This method is called immediately after this MenuItem is
          * added to a MenuPanel.
          * This is used to start a device checker thread that will
          * check whether devices are inserted and formatted.
          * @param parent The parent MenuPanel.
          */
        public void addNotify(MenuPanel parent){
            // Showing the Media Manager menu starts polling, or forces an immediate recheck if a
            // checker is already running.
            startDeviceCheckerThread();
        }

        /**
          * This method is called immediately before this MenuItem is
          * removed from a MenuPanel.  It will stop the device checker
          * thread.
          */
        public void removeNotify(){
            // Leaving the menu stops polling, because stopDeviceCheckerThread clears the thread
            // field and wakes the thread.
            stopDeviceCheckerThread();
        }

        /**
          * This method pushes a MessageScreen that contains a dialog
          * which allows the user to format a formattable device
          * (i.e. PCMCIA/CF card).
          */
        public void press(){
           // Pushes a continue/cancel format confirmation for this button's device type.
           FormatMessageScreen screen = new FormatMessageScreen(
                      TextMessage.MEDIA_CARD_FORMAT_CONFIRM,
                      true, MessageScreen.TYPE_CONTINUE_CANCEL, deviceType);

           getScreenManager().pushScreen(screen);
        }
    }

    /**
     * List button that does not draw its selected entry.
     */
    private static class InstallableListButton extends ListButton {
        private final SystemScreen systemScreen;

        public InstallableListButton(final SystemScreen systemScreen, final String title, final String inlineText,
                                     EListModel model, SettingsModel settings, String field,
                                     ItemSelectionListener selectionListener) {
            super(title, inlineText, model, settings, field, selectionListener);
            this.systemScreen = systemScreen;
            setDrawSelectedItem(false);
        }
    }

    /**
     * Value button that also draws the menu arrow symbol, used for the network fields.
     */
    static class ValueButtonWithArrow extends ValueButton {
        private final SystemScreen systemScreen;

        public ValueButtonWithArrow(final SystemScreen systemScreen, final String label,
                                    final Value value, final Font font) {

            super(label, value, font);
            this.systemScreen = systemScreen;
        }

        /**
         * Draws the base extras first, so the arrow symbol is painted on top of them.
         */
        protected void drawExtras(Graphics g, int offset, int blockStart,
                                   int blockWidth, int blockY) {

            super.drawExtras(g, offset, blockStart, blockWidth, blockY);

            MenuSymbol.draw(g, offset, blockStart, blockWidth, blockY);
        }
   }

    private class ScreenFilenameListener implements AlphaEditScreen.AlphaEditScreenExitListener {
        /**
         * Sends the new screen filename only when editing ends with EXIT_DONE. Any other exit
         * leaves the setting unchanged.
         */
        public void alphaEditScreenExit(int flag, String newFilename){
            if(flag == AlphaEditScreen.EXIT_DONE){
                SystemMeasurementSettings.instance().sendScreenFilename(newFilename);
            }
        }
    }

    private class DataFilenameListener implements AlphaEditScreen.AlphaEditScreenExitListener {
        /**
         * Data filename counterpart of ScreenFilenameListener: only an EXIT_DONE exit sends the
         * edited name.
         */
        public void alphaEditScreenExit(int flag, String newFilename){
            if(flag == AlphaEditScreen.EXIT_DONE){
                SystemMeasurementSettings.instance().sendDataFilename(newFilename);
            }
     }

   }

}
