/*
 * Builds the adjacent channel power (ACP) measurement screen: a left menu for frequency/channel,
 * level, format, averaging and setup, whose editors are bound to values in the
 * ACPMeasurementSettings singleton. The format type picks where the eight channel parameters come
 * from: the global channel standard's band, the entry chosen in the format list, or stored custom
 * values. configureFormatButtons enables the matching editors and sends those parameters. It reads
 * button fields that createACPFormatButton assigns while the menu array is built, so buildLeftMenu
 * calls it only after that. Listeners on format type and channel standard are added in
 * installScreen and removed in uninstallScreen, which also drops the analyzer created by
 * setupAnalyzer.
 */
package britevan.gui.acp;

import britevan.gui.ActuatorEditor;
import britevan.gui.FrequencyChannelButtonFactory;
import britevan.gui.ListActuatorButton;
import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.ScreenManager;
import britevan.gui.menu.ItemSelectionEvent;
import britevan.gui.menu.ItemSelectionListener;
import britevan.gui.menu.LevelButtonFactory;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuButton;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.RangeControlMenuButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.menu.SubMenuButton;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.ACPMeasurement;
import britevan.measurement.ACPMeasurementSettings;
import britevan.measurement.Command;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandNotFoundException;

import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;

public class ACPScreen extends MeasurementScreen {
    private final Logger logger = LogManager.getLogger(ACPScreen.class);
    private ACPAnalyzer analyzer;
    private Menu freqChanMenu;
    private ValueListener formatTypeValueListener;
    private MenuItem chanStdButton;
    private MenuItem channelBWTimeButton;
    private ListActuatorButton formatListButton;
    private MenuItem ctrToAdjStepSizeButton;
    private MenuItem adjToAdjStepSizeButton;
    private MenuItem numAdjChanButton;
    private MenuItem adjChanMeasTimeButton;
    private MenuItem centerChanMeasTimeButton;
    private MenuItem adjChanBandWidthButton;
    private MenuItem centerChanBandwidthButton;
    private MenuItem freqErrButton;
    private ValueListener chanStdListener;
    private static int oldChanStdIndex = -1;
    /**
     * Built in the field initializer, so it exists before buildLeftMenu runs and is bound to the
     * same format type value that formatTypeValueListener watches.
     */
    private MultiStateActuatorButton formatTypeButton = new MultiStateActuatorButton(ACPMeasurementSettings.instance().getFormatType(), getContextString("formatBW.formatType"));

    protected Menu buildLeftMenu() {
        Menu menu = new Menu(Text.Chan_Pwr_slash_ACP, new MenuItem[]
                {
                    createFreqChanMenuButton(),
                    createLevelMenuButton(),
                    createACPFormatButton(),
                    null,
                    createAverageSweepButton(ACPMeasurementSettings.instance().getNumAverages(),
                            ACPMeasurementSettings.instance().getAveraging()),
                    createSetupButton()
                }
        );
        // Runs once with the stored format type to set the initial enabled states and send the
        // matching parameters. The fields it uses are filled while the array above is evaluated,
        // so moving this call before the Menu construction would hit null buttons.
        configureFormatButtons(ACPMeasurementSettings.instance().getFormatType());
        return menu;
    }

    private SimpleMenuButton createACPFormatButton() {
        // createChanStandButton is also called for the Freq/Chan menu. This field keeps only this
        // call's result, which is the button configureFormatButtons enables and disables.
        chanStdButton = createChanStandButton();
        formatListButton = createFormatListButton();
        // Also assigns the four centre/adjacent width and time editors and freqErrButton, which
        // configureFormatButtons toggles alongside the buttons assigned here.
        channelBWTimeButton = createChannelBWTimeButton();
        ctrToAdjStepSizeButton = createCtrToAdjStepSizeButton();
        adjToAdjStepSizeButton = createAdjToAdjStepSizeButton();
        numAdjChanButton = createNumAdjacentChannelsButton();
        // Kept in a field so that removeValueListeners can detach the same instance. It is only
        // created here; installScreen attaches it.
        formatTypeValueListener = new ValueListener() {
            public void valueChanged(ValueInterface vi) {
                configureFormatButtons(vi);
            }
        };
        return new SimpleMenuButton(Text.ACP_n_Format,
                getContextString("formatBW"),
                new Menu(Text.Format,
                        new MenuItem[]{
                            formatTypeButton,
                            chanStdButton,
                            formatListButton,
                            channelBWTimeButton,
                            ctrToAdjStepSizeButton,
                            adjToAdjStepSizeButton,
                            numAdjChanButton,
                        }));
    }

    private MenuItem createNumAdjacentChannelsButton() {
        return new ActuatorEditor(ACPMeasurementSettings.instance().getAdjChanCount(), getContextString("adjacent.channel.count"));
    }

    private MenuItem createCtrToAdjStepSizeButton() {
        return new ActuatorEditor(ACPMeasurementSettings.instance().getAdjChannelOffset(), getContextString("center.adjacent.step.size"));
    }

    private MenuItem createAdjToAdjStepSizeButton() {
        return new ActuatorEditor(ACPMeasurementSettings.instance().getAdjChanStep(), getContextString("adjacent.adjacent.step.size"));
    }

    private MenuItem createChannelBWTimeButton() {

        adjChanMeasTimeButton = createAdjChanMeasTimeButton();
        centerChanMeasTimeButton = createCenterChanMeasTimeButton();
        adjChanBandWidthButton = createAdjChanMeasBWButton();
        centerChanBandwidthButton = createCenterChanMeasBWButton();
        freqErrButton = new MultiStateActuatorButton(ACPMeasurementSettings.instance().getFrequencyError(), getContextString("acp.freqErr"));

        // The true flag and the Back label below belong to SubMenuButton; the null leaves the
        // fifth slot empty so the frequency error toggle sits in the sixth.
        SimpleMenuButton button = new SubMenuButton(Text.Channel_n_BW_slash_Time_slash_Freq_Err,
                getContextString("channel.bw.time"),
                new Menu(Text.BW_slash_Time,
                        new MenuItem[]{
                            centerChanBandwidthButton,
                            centerChanMeasTimeButton,
                            adjChanBandWidthButton,
                            adjChanMeasTimeButton,
                            null,
                            freqErrButton
                        }), true);

        // The six entries above fill indices 0 to 5; the item the menu holds at index 6 gets the
        // Back label.
        button.getMenu().getItems()[6].setText(Text.Back);
        return button;
    }

    private MenuItem createAdjChanMeasTimeButton() {
        return new ActuatorEditor(ACPMeasurementSettings.instance().getAdjMeasTime(), getContextString("adjacent.channel.meastime"));
    }

    private MenuItem createAdjChanMeasBWButton() {
        return new ActuatorEditor(ACPMeasurementSettings.instance().getAdjChanWidth(), getContextString("adjacent.channel.bandwidth"));
    }

    private MenuItem createCenterChanMeasTimeButton() {
        return new ActuatorEditor(ACPMeasurementSettings.instance().getPriMeasTime(), getContextString("center.channel.meastime"));
    }

    private MenuItem createCenterChanMeasBWButton() {
        return new ActuatorEditor(ACPMeasurementSettings.instance().getPriChanWidth(), getContextString("center.channel.bandwidth"));
    }

    ListActuatorButton createFormatListButton() {
        // Picking an entry sends that format's parameters at once through the listener below,
        // whatever the format type is, although configureFormatButtons enables this button only
        // for type 1.
        ListActuatorButton button = new ListActuatorButton(ACPMeasurementSettings.instance().getFormatList(), getContextString("formatBW.formatType.list"));
        button.addItemSelectionListener(createFormatButtonListener());
        return button;
    }

    ItemSelectionListener createFormatButtonListener() {
        return new ItemSelectionListener() {
            public void itemSelected(ItemSelectionEvent event) {
                // Every value in the format list must be an ACPFormat, or this cast throws
                // ClassCastException.
                ACPFormat value = (ACPFormat) event.getValue();
                setChannelStandard(value);
            }
        };
    }

    // Format type: 0 follows the channel standard, 1 uses the format list, 2 uses the custom settings
    private void configureFormatButtons(ValueInterface vi) {
        // Each branch sets all ten buttons, so the enabled state never depends on the previous
        // type. A value other than 0, 1 or FORMAT_TYPE_CUSTOM changes nothing.
        ACPMeasurementSettings settings = ACPMeasurementSettings.instance();

        if (vi.intValue() == 0) {
            chanStdButton.setEnabled(true);
            formatListButton.setEnabled(false);
            ctrToAdjStepSizeButton.setEnabled(false);
            adjToAdjStepSizeButton.setEnabled(false);
            numAdjChanButton.setEnabled(false);
            adjChanMeasTimeButton.setEnabled(false);
            centerChanMeasTimeButton.setEnabled(false);
            adjChanBandWidthButton.setEnabled(false);
            centerChanBandwidthButton.setEnabled(false);
            freqErrButton.setEnabled(false);
            // Type 0 takes its parameters from the band of the global channel standard, not from
            // the list.
            resetFormat();
        } else if (vi.intValue() == 1) {
            chanStdButton.setEnabled(false);
            formatListButton.setEnabled(true);
            ctrToAdjStepSizeButton.setEnabled(false);
            adjToAdjStepSizeButton.setEnabled(false);
            numAdjChanButton.setEnabled(false);
            adjChanMeasTimeButton.setEnabled(false);
            centerChanMeasTimeButton.setEnabled(false);
            adjChanBandWidthButton.setEnabled(false);
            centerChanBandwidthButton.setEnabled(false);
            freqErrButton.setEnabled(false);
            // Type 1 sends whatever entry the format list currently has selected. Switching from
            // type 0 therefore keeps the format that resetFormat selected there.
            setChannelStandard((ACPFormat) settings.getFormatList().getSelectedValue());
        } else if (vi.intValue() == ACPMeasurementSettings.FORMAT_TYPE_CUSTOM) {
            chanStdButton.setEnabled(false);
            formatListButton.setEnabled(false);
            ctrToAdjStepSizeButton.setEnabled(true);
            adjToAdjStepSizeButton.setEnabled(true);
            numAdjChanButton.setEnabled(true);
            adjChanMeasTimeButton.setEnabled(true);
            centerChanMeasTimeButton.setEnabled(true);
            adjChanBandWidthButton.setEnabled(true);
            centerChanBandwidthButton.setEnabled(true);
            freqErrButton.setEnabled(true);
            // Custom mode sends the Cust* stored copies rather than keeping the live values, so
            // returning to custom restores what was last saved there, even after a standard or
            // list format overwrote the live values. Widths, offset and step go as long, while
            // times, count and frequency error go as int.
            settings.getPriChanWidth().send(settings.getCustPriChanWidth().longValue());
            settings.getPriMeasTime().send(settings.getCustPriMeasTime().intValue());
            settings.getAdjChanWidth().send(settings.getCustAdjChanWidth().longValue());
            settings.getAdjMeasTime().send(settings.getCustAdjMeasTime().intValue());
            settings.getAdjChannelOffset().send(settings.getCustAdjChannelOffset().longValue());
            settings.getAdjChanStep().send(settings.getCustAdjChanStep().longValue());
            settings.getAdjChanCount().send(settings.getCustAdjChanCount().intValue());
            settings.getFrequencyError().send(settings.getCustFreqError().intValue());
        }
    }

    private void resetFormat() {
        // The chosen band's ACPFormat is sent first, and the format list is then set to that
        // format's intValue so the list shows the same entry. Also called on every channel
        // standard change, whatever the format type.
        int chanStdIndex = DisplayGlobalMeasurementSettings.instance().getChanStd().intValue();
        try {
            ACPFormat acpFormat = Band.getBandByIndex(chanStdIndex).getACPFormat();
            setChannelStandard(acpFormat);
            ACPMeasurementSettings.instance().getFormatList().setValue(acpFormat.intValue());
        } catch (BandNotFoundException e) {
            // An unknown index only logs. Nothing is sent and the list selection stays as it was.
            logger.error("Could not find band for: " + chanStdIndex);
        }
    }

    private void setChannelStandard(ACPFormat format) {
        // The eight values always go out together and in this order. Every line dereferences
        // format, so it must not be null.
        ACPMeasurementSettings.instance().getPriChanWidth().send(format.getCenterChanBandwidth());
        ACPMeasurementSettings.instance().getPriMeasTime().send(format.getCenterChanMeasTime());
        ACPMeasurementSettings.instance().getAdjChanWidth().send(format.getAdjChanBandwidth());
        ACPMeasurementSettings.instance().getAdjMeasTime().send(format.getAdjChanMeasTime());
        ACPMeasurementSettings.instance().getAdjChannelOffset().send(format.getCenterToAdjacentStepSize());
        ACPMeasurementSettings.instance().getAdjChanStep().send(format.getAdjacentToAdjacentStepSize());
        ACPMeasurementSettings.instance().getAdjChanCount().send(format.getNumAdjacentChannels());
        // The boolean frequency error flag is sent as 1 for on and 0 for off, the same int form
        // that custom mode sends from getCustFreqError.
        ACPMeasurementSettings.instance().getFrequencyError().send(format.isFreqError() ? 1 : 0);
    }


    private SimpleMenuButton createFreqChanMenuButton() {

        // freqChanMenu is assigned inside the expression so that installScreen can hand it to
        // setupFreqChanUnitsListener. The four nulls leave slots empty so that the channel
        // standard and units buttons land at indices 5 and 6.
        return new SimpleMenuButton(Text.Freq_slash_Chan, getContextString("frequencyChannel"),
                freqChanMenu = new Menu(Text.Freq_slash_Chan,
                        new MenuItem[]{
                            createFrequencyButton(),
                            null, null, null, null,
                            createChanStandButton(),
                            MeasurementScreen.createFreqChanUnitsButton()
                        }, 0));
    }


    private MenuItem createChanStandButton() {
        return FrequencyChannelButtonFactory.createChanStdSelectButton(getContextString("chan.std"));
    }

    private MenuButton createLevelMenuButton() {
        ACPMeasurementSettings settings = ACPMeasurementSettings.instance();
        // Receives the analyzer field as it is now. That field is null before setupAnalyzer runs
        // and after uninstallScreen.
        MenuButton button = (new LevelButtonFactory(this, analyzer, settings.getRefLevel(), ACPMeasurementSettings.instance().getScaleDiv(), true)).createMinimalLevelMenu();
        // Slots 5 and 6 of the minimal level menu get the dBm/Watts units toggle and the loss
        // button.
        button.addMenuItem(5, new MultiStateActuatorButton(ACPMeasurementSettings.instance().getdBmWattsUnits(), getContextString("units")));
        button.addMenuItem(6, MeasurementScreen.createLossButton(settings.getStashingLoss(), settings.getRfInLoss(), settings.getLossToggle(), getContextString("rf.in.loss")));
        return button;

    }

    private MenuItem createSetupButton() {
        ACPMeasurementSettings settings = ACPMeasurementSettings.instance();
        // The null leaves the first slot empty. Every editor here is bound directly to a settings
        // value, so this menu has no listeners of its own.
        return new SimpleMenuButton(Text.Setup, getContextString("setup"),
                new Menu(Text.Setup, new MenuItem[]{
                            null,
                            new MultiStateActuatorButton(settings.getSensitivity(), getContextString("sensitivity")),
                            new RangeControlMenuButton(this, settings.getRangeHold(), settings.getRangeUpDown()),
                            createPowerDetectorButton(settings.getPowerDetector()),
                            new MultiStateActuatorButton(settings.getNoiseCorrection(), getContextString("noiseCorrection")),
                            createSigGenButton(),
                            createLimitsButton()
                        }));
    }

    private MenuItem createLimitsButton() {
        // Two buttons plus five nulls give this submenu seven slots. Back replaces the cancel
        // title so leaving returns to Setup.
        SubMenuButton button = new SubMenuButton(Text.Limits, getContextString("Limits"),
                new Menu(Text.Limits, new MenuItem[]{
                            createPowerLimitsButton(),
                            createFrequencyLimitsButton(),
                            null, null, null, null, null,
                        }), true);
        button.setCancelButtonTitle(Text.Back);
        return button;
    }

    private MenuItem createPowerLimitsButton() {
        ACPMeasurementSettings settings = ACPMeasurementSettings.instance();
        // The toggle and all five limit editors share the powerLimits context string. The limits
        // cover the centre channel high/low and the high limit of adjacent channels 1 to 3.
        SubMenuButton button = new SubMenuButton(Text.Power_n_Limits, getContextString("powerLimits"),
                new Menu(Text.Power_n_Limits, new MenuItem[]{
                            new MultiStateActuatorButton(settings.getPowerLimitsToggle(), getContextString("powerLimits")),
                            new ActuatorEditor(settings.getCenterChanHighLimit(), getContextString("powerLimits")),
                            new ActuatorEditor(settings.getCenterChanLowLimit(), getContextString("powerLimits")),
                            new ActuatorEditor(settings.getAdjChan1HighLimit(), getContextString("powerLimits")),
                            new ActuatorEditor(settings.getAdjChan2HighLimit(), getContextString("powerLimits")),
                            new ActuatorEditor(settings.getAdjChan3HighLimit(), getContextString("powerLimits")),
                        }), true);
        button.setCancelButtonTitle(Text.Back);
        return button;
    }

    private MenuItem createFrequencyLimitsButton() {
        ACPMeasurementSettings settings = ACPMeasurementSettings.instance();
        // The toggle turns frequency limits on or off, and the two editors hold the high and low
        // frequency bounds.
        SubMenuButton button = new SubMenuButton(Text.Frequency_n_Limits, getContextString("frequencyLimits"),
                new Menu(Text.Freq_Limits, new MenuItem[]{
                            new MultiStateActuatorButton(settings.getFrequencyLimitsToggle(), getContextString("frequencyLimits")),
                            new ActuatorEditor(settings.getFrequencyHighLimit(), getContextString("frequencyLimits")),
                            new ActuatorEditor(settings.getFrequencyLowLimit(), getContextString("frequencyLimits"))
                        }), true);
        button.setCancelButtonTitle(Text.Back);
        return button;
    }

    private ActuatorEditor createFrequencyButton() {
        return new ActuatorEditor(ACPMeasurementSettings.instance().getCenterFreq(), getContextString("frequencyChannel.cf"));
    }

    public void installScreen(final ScreenManager screenManager) {
        // The superclass install runs first, and freqChanMenu must already exist from
        // buildLeftMenu because it is passed on here.
        super.installScreen(screenManager);
        setupFreqChanUnitsListener(freqChanMenu, 1);
        addValueListeners();
    }

    private void addValueListeners() {

        // Attached on each install and detached on each uninstall, so alternating install and
        // uninstall never stacks duplicate listeners.
        ACPMeasurementSettings.instance().getFormatType().addValueListener(formatTypeValueListener);

        // A new instance replaces the field on each install, so uninstallScreen must run before
        // the next install. Otherwise the earlier instance stays attached with nothing left to
        // remove it.
        chanStdListener = new ValueListener() {
            public void valueChanged(ValueInterface vi) {
                resetFormat();
            }
        };
        // Watches the global channel standard that resetFormat reads.
        DisplayGlobalMeasurementSettings.instance().getChanStd().addValueListener(chanStdListener);
    }

    private void removeValueListeners() {
        ACPMeasurementSettings.instance().getFormatType().removeValueListener(formatTypeValueListener);
        DisplayGlobalMeasurementSettings.instance().getChanStd().removeValueListener(chanStdListener);
    }

    public void uninstallScreen(final ScreenManager screenManager) {
        // The superclass runs first; afterwards the analyzer is dropped. getAnalyzerPanel returns
        // null and filterPrintImage throws NullPointerException until setupAnalyzer runs again.
        super.uninstallScreen(screenManager);
        analyzer = null;
        removeValueListeners();
    }

    /**
     * Empty, so this screen asks for no initial values on install.
     */
    protected Command[] getInitialGetCommands() {
        return new Command[]
                {
                };
    }

    protected String getMeasurementName() {
        // The name string this screen reports for its measurement.
        return "adjChan";
    }

    protected void setupAnalyzer() {
        // Creates a fresh analyzer each time. It is both the component getAnalyzerPanel returns
        // and the object that filterPrintImage delegates to.
        analyzer = new ACPAnalyzer();
    }

    protected Component getAnalyzerPanel() {
        return analyzer;
    }

    protected Class getMeasurementClass() {
        return ACPMeasurement.class;
    }

    protected void refreshMeasurementSettings() {
        // Delegates entirely to the settings singleton that every editor on this screen is bound
        // to.
        ACPMeasurementSettings.instance().refresh();
    }

    public Image filterPrintImage(Image image, Rectangle bounds) {
        // Passes image and bounds straight to the analyzer, so it needs the analyzer created by
        // setupAnalyzer and not yet cleared by uninstallScreen.
        return analyzer.filterPrintImage(image, bounds);
    }
}
