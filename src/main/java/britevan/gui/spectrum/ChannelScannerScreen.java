/*
 * Builds the channel scanner screen's menus and binds each button to an actuator from the
 * ChannelScannerMeasurementSettings singleton. Value listeners on scan mode and format type switch
 * related buttons on and off as those settings change, and push measurement bandwidth and time to
 * the measurement. The frequency list travels as a space-separated string in 100 Hz units:
 * FrequencyListModelGetter turns it into FrequencyActuator items, and FrequencyListPersistor
 * writes edited items back. Listener and button fields are filled while the menus are built and
 * are read by the listeners and by removeValueListener, so the menus must exist before the screen
 * is uninstalled.
 */
package britevan.gui.spectrum;

import britevan.gui.ActuatorEditor;
import britevan.gui.FrequencyChannelButtonFactory;
import britevan.gui.ListActuatorButton;
import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.ScreenManager;
import britevan.gui.menu.FreqChanListButton;
import britevan.gui.menu.ItemSelectionEvent;
import britevan.gui.menu.ItemSelectionListener;
import britevan.gui.menu.LevelButtonFactory;
import britevan.gui.menu.ListButton;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuButton;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.NewItemCreator;
import britevan.gui.menu.RangeControlMenuButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.gui.widgets.EListModel;
import britevan.gui.widgets.VectorEListModel;
import britevan.measurement.ChannelScannerMeasurement;
import britevan.measurement.ChannelScannerMeasurementSettings;
import britevan.measurement.Command;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.FrequencyActuator;
import britevan.measurement.ListActuator;
import britevan.measurement.LongActuator;
import britevan.measurement.StringActuator;
import britevan.measurement.WebplugConversions;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandNotFoundException;
import britevan.util.chanstd.BandSelector;

import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Also acts as the NewItemCreator for the frequency list: it is passed to FreqChanListButton, and
 * parseFrequencies calls createNewItem for each parsed entry.
 */
public class ChannelScannerScreen extends MeasurementScreen implements NewItemCreator
{
    /**
     * Read once when the class loads and shared by createNewItem for the current-band lookup and
     * for channel-mode configuration.
     */
    static final BandSelector BAND_SELECTOR = ChannelScannerMeasurementSettings.instance().getBandSelector();
    static final int LEVEL_DBM = 0;
    static final int LEVEL_WATTS = 1;

    private static final Logger logger = LogManager.getLogger(ChannelScannerScreen.class);

    /**
     * Created in setupAnalyzer and null until then; getAnalyzerPanel, createLevelButton and
     * filterPrintImage all use it.
     */
    private ChannelScannerAnalyzer channelScanner;

    /**
     * Assigned in createFreqChanButton; the scan-mode listener gets these buttons as captured
     * parameters rather than through the fields.
     */
    MenuItem startFrequencyButton;
    ActuatorEditor stepSizeButton;

    /**
     * Kept so that removeValueListener can remove the same listener instance that
     * createDispValueButton registered.
     */
    private ValueListener displayValueListener;
    private MultiStateActuatorButton displayButton;

    /**
     * Assigned in createScanModeButton; its listener is removed again in removeValueListener.
     */
    private ListActuator scanMode;
    MultiStateActuatorButton scanModeButton;
    private ValueListener scanTypeValueListener;

    /**
     * These format fields are set in createFormatBWButton and then enabled or disabled by
     * configureFormatButtons for each format type.
     */
    private ValueListener formatTypeValueListener;
    private MultiStateActuatorButton formatTypeButton;
    private ListActuatorButton formatListButton;

    private MenuItem measBWButton;
    private MenuItem measTimeButton;

    private MenuItem chanStdButton;

    public void installScreen(ScreenManager screenManager)
    {
        super.installScreen(screenManager);
    }

    protected Menu buildLeftMenu()
    {
        // createLevelButton passes channelScanner on, so setupAnalyzer must have run before this
        // menu is built. createFreqChanButton and createFormatBWButton each call
        // createChanStdSelectButton, so the menus hold two separate channel-standard buttons.
        return new Menu(Text.Channel_Scanner,
                        new MenuItem[]
                        {
                            createFreqChanButton(),
                            createLevelButton(),
                            createFormatBWButton(),
                            null,
                            createAverageSweepButton(ChannelScannerMeasurementSettings.instance().getNumAverages(),
                                                            ChannelScannerMeasurementSettings.instance().getAveraging()),
                            createSetupButton()
                        });
    }

    protected Command[] getInitialGetCommands()
    {
        return new Command[] { createInitialLocalGetCommand() };
    }

    /**
     * Builds a single get command for the screen's topic with a starting channel list attached, so
     * the first request already carries frequencies.
     */
    private Command createInitialLocalGetCommand()
    {
        Command command = Command.makeGetCommand(getTopic());
        // Seeds the request with a default frequency list of six values, 835 to 882 MHz; the string
        // is space separated and uses the same units that FrequencyListPersistor writes (100 Hz).
        command.addProperty("chFreqList", "8350000 8360000 8370000 8800000 8810000 8820000");
        return command;
    }

    protected String getMeasurementName()
    {
        return "chScan";
    }

    protected Component getAnalyzerPanel()
    {
        return channelScanner;
    }

    protected Class getMeasurementClass()
    {
        return ChannelScannerMeasurement.class;
    }

    protected void setupAnalyzer()
    {
        channelScanner = new ChannelScannerAnalyzer();
    }

    /**
     * Bound to freqChanUnits, the value that isChanMode tests (1 means channel units).
     */
    public MenuItem createUnitsButton()
    {
        return new MultiStateActuatorButton(ChannelScannerMeasurementSettings.instance().getFreqChanUnits(), "units");
    }

    protected void refreshMeasurementSettings()
    {
        ChannelScannerMeasurementSettings.instance().refresh();
    }

    /**
     * Listeners are detached before the base class uninstalls, so settings changes stop reaching
     * this screen's buttons and panel.
     */
    public void uninstallScreen(ScreenManager screenManager)
    {
        removeValueListener();
        super.uninstallScreen(screenManager);
    }

    /**
     * Undoes the registrations made in createDispValueButton, createScanModeButton and
     * createFormatBWButton. All three must have run first, or the listener fields and buttons are
     * still null.
     */
    void removeValueListener()
    {
        displayButton.getActuator().removeValueListener(displayValueListener);
        scanMode.removeValueListener(scanTypeValueListener);
        formatTypeButton.getActuator().removeValueListener(formatTypeValueListener);
    }

    protected MenuItem createSetupButton()
    {
        ChannelScannerMeasurementSettings settings = ChannelScannerMeasurementSettings.instance();
        // The setup submenu holds display value, sensitivity, range hold/up-down, power detector
        // and noise correction, each tied to a settings actuator.
        return new SimpleMenuButton(Text.Setup, getContextString("setup"),
                                    new Menu(Text.Setup,
                                             new MenuItem[] {createDispValueButton(),
                                                             createSensitivityButton(),
                                                             new RangeControlMenuButton(this,
                                                                         settings.getRangeHold(),
                                                                         settings.getRangeUpDown()),
                                                             createPowerDetectorButton(
                                                                    settings.getPowerDetector()),
                                                             new MultiStateActuatorButton(
                                                                     settings.getNoiseCorrection(),
                                                                     getContextString("noiseCorrection"))}));
    }

    private MenuItem createDispValueButton()
    {
        displayButton = new MultiStateActuatorButton(ChannelScannerMeasurementSettings.instance().getDispValue(),
                                                                     getContextString("setup.dispvalue"));
        // Repaints the analyzer whenever the display value changes, so the new choice shows
        // without waiting for fresh data.
        displayValueListener = new ValueListener()
        {
            public void valueChanged(ValueInterface value)
            {
                getAnalyzerPanel().repaint();
            }
        };
        displayButton.getActuator().addValueListener(displayValueListener);
        return displayButton;
    }

    MultiStateActuatorButton createRangeHold()
    {
        return new MultiStateActuatorButton(ChannelScannerMeasurementSettings.instance().getRangeHold(),
                                            getContextString("rangeHold"));
    }

    /**
     * The list, start, step and count items are built before the scan-mode button, because its
     * listener captures them and toggles them at once.
     */
    MenuButton createFreqChanButton()
    {
        FreqChanListButton freqchanListButton = createFreqchanListButton();
        startFrequencyButton = createStartFrequencyButton();
        stepSizeButton = createStepSizeButton();
        ActuatorEditor numChanButton = createNumChanButton(ChannelScannerMeasurementSettings.instance().getNumChans(),
                                                      getContextString("frequencyChannel.num"));

        MultiStateActuatorButton scanTypeButton = createScanModeButton(freqchanListButton,
                                                                 startFrequencyButton,
                                                                 stepSizeButton,
                                                                 numChanButton);

        MenuItem unitsButton = createUnitsButton();

        return new SimpleMenuButton(Text.Freq_slash_Chan, getContextString("frequencyChannel"),
                                    new Menu(Text.Freq_slash_Chan,
                                             new MenuItem[]
                                             {
                                                 scanTypeButton,
                                                 freqchanListButton,
                                                 startFrequencyButton,
                                                 stepSizeButton,
                                                 numChanButton,
                                                 createChanStdSelectButton(),
                                                 unitsButton
                                             }));
    }

    ActuatorEditor createNumChanButton(LongActuator numChans, String contextString)
    {
        return new ActuatorEditor(numChans, contextString);
    }

    MenuItem createChanStdSelectButton()
    {
        return FrequencyChannelButtonFactory.createChannelScannerChanStdSelectButton(getContextString("chan.std"));
    }

    ActuatorEditor createStepSizeButton()
    {
        FrequencyActuator stepSize = ChannelScannerMeasurementSettings.instance().getStepSize();
        return new ActuatorEditor(stepSize, getContextString("frequencyChannel.step"));
    }

    protected MultiStateActuatorButton createSensitivityButton()
    {
        return new MultiStateActuatorButton(ChannelScannerMeasurementSettings.instance().getSensitivity(),
                                            getContextString("sensitivity"));
    }

    MenuItem createStartFrequencyButton()
    {
        FrequencyActuator startFreq = ChannelScannerMeasurementSettings.instance().getStartFreq();
        return new ActuatorEditor(startFreq, getContextString("frequencyChannel.start"));
    }

    /**
     * Registers a listener that enables either the frequency list or the start/step/count range
     * controls, depending on the scan mode.
     */
    MultiStateActuatorButton createScanModeButton(final MenuItem freqchanListButton,
                                                  final MenuItem startFrequencyButton,
                                                  final MenuItem stepSizeButton,
                                                  final MenuItem numChansButton)
    {
        scanMode = ChannelScannerMeasurementSettings.instance().getScanMode();
        scanModeButton = new MultiStateActuatorButton(scanMode, getContextString("frequencyChannel.scanMode"));

        scanTypeValueListener = new ValueListener()
        {
            public void valueChanged(ValueInterface value)
            {
                // Only SCANTYPE_RANGE counts as range scanning; every other mode enables the list
                // instead.
                boolean channelScanningEnabled = (value.intValue() == ChannelScannerMeasurement.SCANTYPE_RANGE);
                setRangeEnabled(channelScanningEnabled, freqchanListButton, startFrequencyButton, stepSizeButton, numChansButton);
            }
        };

        scanMode.addValueListener(scanTypeValueListener);
        // Runs the listener once with the current mode so the buttons start in the right state,
        // not only after the first change.
        scanTypeValueListener.valueChanged(scanMode.getSelectedValue());

        return scanModeButton;
    }

    /**
     * Keeps the list item and the three range items mutually exclusive: when one side is enabled,
     * the other is disabled.
     */
    private void setRangeEnabled(boolean channelScanningEnabled,
                                 MenuItem freqChanListItem,
                                 MenuItem startFrequencyItem,
                                 MenuItem stepSizeItem,
                                 MenuItem numChanItem)
    {
        freqChanListItem.setEnabled(!channelScanningEnabled);
        startFrequencyItem.setEnabled(channelScanningEnabled);
        stepSizeItem.setEnabled(channelScanningEnabled);
        numChanItem.setEnabled(channelScanningEnabled);
    }

    private FreqChanListButton createFreqchanListButton()
    {
        // The model getter reads the stored string into list items, the persistor writes the
        // edited items back, and this screen creates new items.
        return new FreqChanListButton(Text.List, getContextString("freqchan.list"),
                                    new FrequencyListModelGetter(),
                                    new FrequencyListPersistor(),
                                    this);
    }

    private MenuButton createLevelButton()
    {
        // Starts from the minimal level menu and then inserts the dBm/Watts units button at
        // position 5 and the RF input loss button at position 6.
        MenuButton levelButton = new LevelButtonFactory(this, channelScanner,
                ChannelScannerMeasurementSettings.instance().getRefLevel(),
                ChannelScannerMeasurementSettings.instance().getScaleDiv(),
                true).createMinimalLevelMenu();

        levelButton.addMenuItem(5, createdBmWattsUnitsButton());
        levelButton.addMenuItem(6, MeasurementScreen.createLossButton(
                DisplayGlobalMeasurementSettings.instance().getStashingInLoss(),
                ChannelScannerMeasurementSettings.instance().getRfInLoss(),
                DisplayGlobalMeasurementSettings.instance().getInLossToggle(),
                getContextString("rf.in.loss")));

        return levelButton;
    }

    MultiStateActuatorButton createdBmWattsUnitsButton()
    {
        return new MultiStateActuatorButton(ChannelScannerMeasurementSettings.instance().getdBmWattsUnits(), getContextString("units"));
    }

    /**
     * The buttons are stored in fields before configureFormatButtons runs, because it enables and
     * disables them. The listener is added only after this first configuration.
     */
    MenuButton createFormatBWButton()
    {
        formatListButton = createFormatListButton();
        measBWButton = createMeasBWButton();
        measTimeButton = createMeasTimeButton();
        chanStdButton = createChanStdSelectButton();

        formatTypeButton = new MultiStateActuatorButton(ChannelScannerMeasurementSettings.instance().getFormatType(),
                                                   getContextString("formatBW.formatType"));

        Menu formatBWMenu = new Menu(Text.Format_slash_BW,
                                     new MenuItem[] { formatTypeButton, chanStdButton, formatListButton, measBWButton, measTimeButton });

        // Applies the current format type right away, which also sends measurement bandwidth and
        // time to the measurement.
        configureFormatButtons(ChannelScannerMeasurementSettings.instance().getFormatType().getSelectedValue());

        formatTypeValueListener = new ValueListener()
        {
            public void valueChanged(ValueInterface value)
            {
                configureFormatButtons(value);
            }
        };
        formatTypeButton.getActuator().addValueListener(formatTypeValueListener);

        return new SimpleMenuButton(Text.Format_slash_BW, getContextString("formatBW"), formatBWMenu);
    }

    /**
     * Handles three cases. Type 2 (Custom) sends the stored custom bandwidth and time, type 1
     * (List) applies the format chosen in the format list, and any other value derives the format
     * from the channel standard's band. If no band matches the channel standard index, only an
     * error is logged: the buttons have already switched, and bandwidth and time keep their
     * earlier values.
     */
    private void configureFormatButtons(ValueInterface value)
    {
        if (value.intValue() == 2) // Custom
        {
            formatListButton.setEnabled(false);
            measBWButton.setEnabled(true);
            measTimeButton.setEnabled(true);
            chanStdButton.setEnabled(false);

            ChannelScannerMeasurementSettings.instance().getMeasBW().send(
                                                                    ChannelScannerMeasurementSettings.instance().getCustMeasBW().intValue());
            ChannelScannerMeasurementSettings.instance().getMeasTime().send(
                                                                    ChannelScannerMeasurementSettings.instance().getCustMeasTime().intValue());
        }
        else if (value.intValue() == 1)  // List type
        {
            formatListButton.setEnabled(true);
            measBWButton.setEnabled(false);
            measTimeButton.setEnabled(false);
            chanStdButton.setEnabled(false);
            setFormat((ChannelScannerFormat)ChannelScannerMeasurementSettings.instance().getFormatList().getSelectedValue());
        }
        else  // Channel type
        {
            formatListButton.setEnabled(false);
            measBWButton.setEnabled(false);
            measTimeButton.setEnabled(false);
            chanStdButton.setEnabled(true);

            int chanstd = ChannelScannerMeasurementSettings.instance().getChanStd().intValue();
            try
            {
                ChannelScannerFormat format = Band.getBandByIndex(chanstd).getChannelScannerFormat();
                setFormat(format);
                // Keeps the format list selection in step with the band's format, so switching to
                // List type later starts from the same format.
                ChannelScannerMeasurementSettings.instance().getFormatList().setValue(format.intValue());
            }
            catch (BandNotFoundException e)
            {
                logger.error("Could not find band for: " + chanstd);
            }
        }
    }

    /**
     * Sends the format's bandwidth and time interval to the measurement through the measBW and
     * measTime actuators.
     */
    private void setFormat(ChannelScannerFormat format)
    {
        ChannelScannerMeasurementSettings.instance().getMeasBW().send(format.getBandwidth());
        ChannelScannerMeasurementSettings.instance().getMeasTime().send(format.getTimeInterval());
    }

    /**
     * Each selection in this list applies the chosen format's bandwidth and time at once through
     * the listener below.
     */
    ListActuatorButton createFormatListButton()
    {
        ListActuatorButton button = new ListActuatorButton(ChannelScannerMeasurementSettings.instance().getFormatList(), getContextString("formatBW.formatType.list"));
        button.addItemSelectionListener(createFormatButtonListener());
        return button;
    }

    ItemSelectionListener createFormatButtonListener()
    {
        return new ItemSelectionListener()
        {
            public void itemSelected(ItemSelectionEvent event)
            {
                // Expects every list value to be a ChannelScannerFormat; any other type would
                // throw ClassCastException here.
                ChannelScannerFormat value = (ChannelScannerFormat)event.getValue();
                setFormat(value);
            }
        };
    }

    MenuItem createMeasBWButton()
    {
        return new ActuatorEditor(ChannelScannerMeasurementSettings.instance().getMeasBW(), getContextString("formatBW.measBW"));
    }

    MenuItem createMeasTimeButton()
    {
        return new ActuatorEditor(ChannelScannerMeasurementSettings.instance().getMeasTime(), getContextString("formatBW.measTime"));
    }

    /**
     * Builds a new model from the stored channel list string on each call, so edits saved by
     * FrequencyListPersistor show the next time the list is opened.
     */
    class FrequencyListModelGetter implements ListButton.ModelGetter
    {
        public EListModel getModel()
        {
            Vector channelsVector =
                parseFrequencies(ChannelScannerMeasurementSettings.instance().getChannelList().toString());

            return new VectorEListModel(channelsVector);
        }

        /**
         * Splits on whitespace and scales each token by 100: "8350000" becomes 835000000 Hz. A
         * non-numeric token is logged and skipped, and an empty string gives an empty list.
         */
        private Vector parseFrequencies(String frequencies)
        {
            Vector frequencyVector = new Vector();
            StringTokenizer tokenizer = new StringTokenizer(frequencies);
            while (tokenizer.hasMoreTokens())
            {
                String freqToken = tokenizer.nextToken();
                try
                {
                    // createNewItem sets the default channel frequency and, in channel mode,
                    // channel units; the parsed value then overwrites that frequency.
                    FrequencyActuator newItem = (FrequencyActuator)createNewItem();
                    newItem.setValue(new Long(freqToken).longValue() * 100);
                    frequencyVector.addElement(newItem);
                }
                catch (NumberFormatException nfe)
                {
                    logger.error("Invalid frequency list token: '" + freqToken + "'", nfe);
                }
            }
            return frequencyVector;
        }
    }

    /**
     * Reverses parseFrequencies. Each item's value is divided by 100 with integer division, so
     * 835012345 Hz is stored as 8350123 and anything under 100 Hz is dropped. Items with value 0
     * are left out entirely.
     */
    static class FrequencyListPersistor implements ItemSelectionListener
    {
        public void itemSelected(ItemSelectionEvent event)
        {
            EListModel itemsModel = event.getModel();
            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < itemsModel.size(); i++)
            {
                ValueInterface freqActuator = (ValueInterface)itemsModel.getItem(i);
                long longValue = freqActuator.longValue();

                if (longValue != 0)
                {
                    // A space goes before every written value except the one at index 0.
                    if (i != 0)
                        buffer.append(' ');

                    buffer.append(longValue / 100);
                }
            }

            String newFreqList = buffer.toString();

            StringActuator channelList = ChannelScannerMeasurementSettings.instance().getChannelList();
            // The new string is first set locally and then sent, so the measurement receives the
            // updated list.
            channelList.setValue(newFreqList);
            channelList.send();
        }
    }

    private boolean isChanMode()
    {
        return ChannelScannerMeasurementSettings.instance().getFreqChanUnits().intValue() == 1;
    }

    /**
     * Each new item starts at the default channel's center frequency in the band that
     * BAND_SELECTOR currently picks. A null webplug conversion is attached, and in channel mode
     * the item is also set up to show channels.
     */
    public Object createNewItem()
    {
        long centerFrequency = Band.getCurrentBand(BAND_SELECTOR).getDefaultChannel().getCenterFrequency();
        FrequencyActuator freqChanActuator = new FrequencyActuator("", "", "");
        freqChanActuator.setWebPlugConversion(WebplugConversions.createNull());
        freqChanActuator.setValue(centerFrequency);

        if (isChanMode())
            freqChanActuator.configureForChannels("", BAND_SELECTOR, Value.createValue("", 1));
        return freqChanActuator;
    }

    public Image filterPrintImage(Image image, Rectangle rectangle)
    {
        // Print image filtering is delegated to the analyzer panel, which must already exist.
        return channelScanner.filterPrintImage(image, rectangle);
    }
}
