/*
 * Builds the distance-to-fault measurement screen: a left menu tree
 * (frequency/distance/calibration, level, cable type, averaging, setup, markers) whose buttons
 * edit actuators held by the shared DtfMeasurementSettings and SystemMeasurementSettings.
 * installScreen attaches three value listeners. A distance/frequency mode change rebuilds the
 * three editors in freqDistMenu, a cable type change swaps and enables the cable controls, and a
 * units change relabels marker X values; uninstallScreen detaches the same three. buildLeftMenu
 * relies on setupAnalyzer having already set analyzer and markerButtonFactory, and
 * installDistFreqButtons relies on freqDistMenu built by buildLeftMenu.
 */
package britevan.gui.dtf;

import britevan.gui.ActuatorEditor;
import britevan.gui.ListActuatorButton;
import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.ScreenManager;
import britevan.gui.calibration.AntennaCalibrateScreen;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.gui.menu.ClearCalButton;
import britevan.gui.menu.ItemSelectionEvent;
import britevan.gui.menu.ItemSelectionListener;
import britevan.gui.menu.LevelButtonFactory;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.Command;
import britevan.measurement.DistanceToFaultMeasurement;
import britevan.measurement.DtfMeasurementSettings;
import britevan.measurement.ListActuator;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DistanceToFaultScreen extends MeasurementScreen
{
    private static final Logger logger = LogManager.getLogger(DistanceToFaultScreen.class);
    /**
     * Distance/frequency mode value in which start frequency, stop frequency and window length are
     * edited directly; it is also the last argument of the cable type Menu.
     */
    private static final int DTF_UNCALIBRATED_MODE = 0;

    private ClearCalButton clearCalButton;
    private MarkerButtonFactory markerButtonFactory;

    private MenuItem rgListButton;
    private MenuItem heliaxListButton;
    private MenuItem cableAttenuationButton;
    private MenuItem naCableListButton;
    private MenuItem cableVelocityButton;

    private DistanceToFaultAnalyzer analyzer;
    /**
     * Relays every new cable type value (0, 1 or 2) to handleCableTypeChange.
     */
    private ValueListener cableTypeValueListener = new ValueListener() {
            public void valueChanged(ValueInterface value)
            {
                handleCableTypeChange(value.intValue());
            }
        };

    /**
     * Ignores the new value itself; installDistFreqButtons rereads the mode from the settings.
     */
    private ValueListener distFreqModeValueListener = new ValueListener() {
            public void valueChanged(ValueInterface value)
            {
                installDistFreqButtons();
            }
        };

    private ValueListener unitsChangeListener = new ValueListener() {
            public void valueChanged(ValueInterface value)
            {
                markerButtonFactory.updateMarkerXValueUnits();
            }
        };

    /**
     * Built once per screen by a field initializer, so the same actuator gets the cable type
     * listener on every install and loses it on every uninstall.
     */
    private MultiStateActuatorButton cableTypeToggleButton = createCableTypeToggleButton();
    public Menu cableTypeMenu;
    private Menu freqDistMenu;

    public DistanceToFaultScreen()
    {
        SystemMeasurementSettings.instance();
    }

    public void installScreen(ScreenManager screenParent) 
    {
        super.installScreen(screenParent);
        // Registered after super.installScreen so the listener is only live while the screen's
        // menus exist.
        cableTypeToggleButton.getActuator().addValueListener(cableTypeValueListener);
        // Fills slots 2 to 4 of freqDistMenu for the current mode before listening, since
        // buildLeftMenu leaves them null.
        installDistFreqButtons();
        DtfMeasurementSettings.instance().getDistFreqMode().addValueListener(distFreqModeValueListener);
        SystemMeasurementSettings.instance().getDtfUnits().addValueListener(unitsChangeListener);
    }  
  
    public void uninstallScreen(ScreenManager screenParent)
    {
        cableTypeToggleButton.getActuator().removeValueListener(cableTypeValueListener);
        DtfMeasurementSettings.instance().getDistFreqMode().removeValueListener(distFreqModeValueListener);
        SystemMeasurementSettings.instance().getDtfUnits().removeValueListener(unitsChangeListener);
        super.uninstallScreen(screenParent);
        // Drops the analyzer panel; filterPrintImage and the calibrate action read this field, so
        // they need setupAnalyzer to set it again.
        analyzer = null;
    }

    protected Menu buildLeftMenu()
    {
        // These buttons must exist before createCableTypeButton runs below, because
        // handleCableTypeChange enables them and places one of them into the cable type menu.
        rgListButton = createRGListButton();
        heliaxListButton = createHeliaxListButton();
        naCableListButton = createNACableListButton();
        cableAttenuationButton = createAttenuationButton();
        cableVelocityButton = createVelocityButton();

        // Uses analyzer, which setupAnalyzer must have created by now.
        LevelButtonFactory levelButtonFactory = new LevelButtonFactory(
                this,
                analyzer,
                DtfMeasurementSettings.instance().getRefLevel(),
                DtfMeasurementSettings.instance().getScaleDiv(),
                false);
        levelButtonFactory.setDtfMode(true);

        clearCalButton = new ClearCalButton(
                Text.Clear_n_Calibration,
                getContextString("clear.calibration"),
                "antDtf",
                0);

        // Seven slots: 1 is the mode toggle, 2 to 4 are left null for installDistFreqButtons, 5
        // opens calibration and 6 toggles units.
        freqDistMenu = new Menu(
                Text.Freq_slash_Dist_slash_Cal,
                new MenuItem[] {
                null,
                new MultiStateActuatorButton(DtfMeasurementSettings.instance().getDistFreqMode(), ""),
                null,
                null,
                null,
                createCalibrateButton(),
                createUnitToggleButton()
        });

        // Slot 3 is empty; the marker button comes from the factory set in setupAnalyzer.
        return new Menu(
                Text.Dist_n_Fault,
                new MenuItem[] {
                new SimpleMenuButton(
                        Text.Freq_slash_Dist_slash_n_Calibrate,
                        getContextString("calibrate"),
                        freqDistMenu),
                levelButtonFactory.createMinimalLevelMenu(),
                createCableTypeButton(),
                null,
                createAverageSweepButton(
                        DtfMeasurementSettings.instance().getNumAverages(),
                        DtfMeasurementSettings.instance().getAveraging()),
                createSetupButton(),
                markerButtonFactory.getMenuButtonWithMinPeaks()});
    }

    protected SimpleMenuButton createSetupButton()
    {
        // Groups clearing calibration, the fault indicator toggle and interference rejection under
        // one submenu.
        return new SimpleMenuButton(
                Text.Setup,
                getContextString("setup"),
                new Menu(
                Text.Setup, 
                        new MenuItem[] {
                        clearCalButton,
                        createFaultIndicatorButton(),
                        createInterferenceRejectionButton(DtfMeasurementSettings.instance().getInterferenceMode())}));
    }

    private MenuItem createFaultIndicatorButton()
    {
        return new MultiStateActuatorButton(DtfMeasurementSettings.instance().getFaultIndicator(), 
                getContextString("faultIndicator"));
    }

    /**
     * Replaces slots 2 to 4 of freqDistMenu with fresh editors for the current mode: uncalibrated
     * mode edits start and stop frequency and window length, while distance mode shows the
     * computed start and stop frequencies disabled and edits the distance in slot 4.
     */
    private void installDistFreqButtons()
    {
        DtfMeasurementSettings dtfMeasurementSettings = DtfMeasurementSettings.instance();
        int distFreqMode = dtfMeasurementSettings.getDistFreqMode().intValue();
        MenuItem startFreq, stopFreq, distWindowLength;

        switch (distFreqMode)
        {
            default:
                logger.error("Unknown distFreqMode value " + distFreqMode);
                // unknown modes fall back to the uncalibrated editors
            case DTF_UNCALIBRATED_MODE:
                startFreq = new ActuatorEditor(dtfMeasurementSettings.getStartFreq(), "");
                stopFreq = new ActuatorEditor(dtfMeasurementSettings.getStopFreq(), "");
                distWindowLength = new ActuatorEditor(dtfMeasurementSettings.getDistanceWindowLength(), "calibrate.distance");
                break;

            case DtfMeasurementSettings.DISTANCE_MODE:
                startFreq = new ActuatorEditor(dtfMeasurementSettings.getCalcStartFreq(), "");
                startFreq.setEnabled(false);
                stopFreq = new ActuatorEditor(dtfMeasurementSettings.getCalcStopFreq(), "");
                stopFreq.setEnabled(false);
                distWindowLength = new ActuatorEditor(dtfMeasurementSettings.getDistance(), "calibrate.distance");
                break;
        }

        // Detaches the previous editors from the right panel before they are replaced; on the
        // first call the slots are still null and are skipped.
        for (int i = 2; i <= 4; i++)
        {
            if (freqDistMenu.getItems()[i] != null)
                freqDistMenu.getItems()[i].removeNotify();
        }

        freqDistMenu.setMenuItem(startFreq, 2);
        freqDistMenu.setMenuItem(stopFreq, 3);
        freqDistMenu.setMenuItem(distWindowLength, 4);

        // Attaches the new editors to the right panel, so getScreenManager must already be set,
        // that is, the screen installed.
        for (int i = 2; i <= 4; i++)
        {
            if (freqDistMenu.getItems()[i] != null)
                freqDistMenu.getItems()[i].addNotify(getScreenManager().getRightMenuPanel());
        }

        getScreenManager().getRightMenuPanel().repaint();
    }

    private MenuItem createNACableListButton()
    {
        return new NotAvailableButton();
    }

    /**
     * Disabled placeholder that fills slot 1 of the cable type menu while a custom cable is
     * chosen; pressing it does nothing.
     */
    private class NotAvailableButton extends MenuItem
    {
        public NotAvailableButton()
        {
            super(Text.Select_Cable, "cable.list.na");
            setBodyText(Text.N_slash_A);
            setEnabled(false);
        }
        public void press() {}
    }

    private MenuItem createCableTypeButton()
    {
        // Slot 1 stays null here and is filled by handleCableTypeChange with a list button or the
        // placeholder; slots 2 and 3 hold the manual attenuation and velocity editors.
        cableTypeMenu = new Menu(Text.Cable_Type, new MenuItem[] {
                cableTypeToggleButton,
                null,
                cableAttenuationButton,
                cableVelocityButton,
                null,
                null,
                null}, DTF_UNCALIBRATED_MODE);

        SimpleMenuButton cableTypeButton = new SimpleMenuButton(
                Text.Cable_Type,
                "cable.type",
                cableTypeMenu);
        // Syncs the new menu with the stored cable type, so slot 1 and the enabled states match at
        // once; for RG or Heliax this also sends the selected cable's values.
        handleCableTypeChange(DtfMeasurementSettings.instance().getCableType().intValue());

        return cableTypeButton;
    }

    private MenuItem createCalibrateButton()
    {
        return new PushButton(
                Text.Calibrate,
                getContextString("calibrate"),
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent)
                    {
                        // Builds the calibration screen from the analyzer at press time, not at
                        // menu build time.
                        getScreenManager().pushScreen(AntennaCalibrateScreen.createDTF(analyzer));
                    }});
    }

    private MenuItem createAttenuationButton()
    {
        return new ActuatorEditor(
                DtfMeasurementSettings.instance().getCableAttenuation(),
                getContextString("calibrate.attenuation"));
    }

    private MenuItem createVelocityButton()
    {
        return new ActuatorEditor(
                DtfMeasurementSettings.instance().getCableVelocity(),
   				getContextString("calibrate.velocity"));
    }

    private MenuItem createRGListButton()
    {
        return createCableListButton(DtfMeasurementSettings.instance().getRgCableList());
    }

    private MenuItem createHeliaxListButton()
    {
        return createCableListButton(DtfMeasurementSettings.instance().getHlxCableList());
    }

    /**
     * Either cable list gets the same handling: choosing an entry sends that cable's attenuation
     * and velocity, and rows are drawn by a renderer built from the same list.
     */
    private MenuItem createCableListButton(ListActuator value)
    {
        ListActuatorButton listButton = new ListActuatorButton(
                value, 
                getContextString("calibrate.cableSelect"));

        listButton.addItemSelectionListener(new CableSelectionListener());
        listButton.setCellRenderer(new CableListCellRenderer(value));
        return listButton;
    }

    private class CableSelectionListener implements ItemSelectionListener
    {
        public void itemSelected(ItemSelectionEvent event)
        {
            Cable cable = (Cable) event.getValue();
            // A selection event without a cable sends nothing.
            if (cable != null)
            {
                sendAttenuationAndVelocity(cable);
            }
        }
    }

    private void sendAttenuationAndVelocity(Cable cable)
    {
        // Attenuation goes through a static settings helper, while velocity is sent straight to
        // its actuator.
        DtfMeasurementSettings.updateAttenuation(cable);
        DtfMeasurementSettings.instance().getCableVelocity().send(cable.getVelocity());
    }

    /**
     * Mode 0 is custom cable, 1 RG and 2 Heliax, matching the toggle labels; any other value
     * changes nothing.
     */
    protected void handleCableTypeChange(int mode)
    {
        switch(mode)
        {
            case 0:
                // A custom cable is described by hand, so the lists are disabled and the
                // attenuation and velocity editors enabled.
                rgListButton.setEnabled(false);
                heliaxListButton.setEnabled(false);
                cableAttenuationButton.setEnabled(true);
                cableVelocityButton.setEnabled(true);
                // While the cable menu is shown the panel swaps the item, detaching the list button.
                setMenuItem(cableTypeMenu, naCableListButton, 1);
                MeasurementFactory.instance().getScreenManager().getRightMenuPanel().repaint();
                break;

            case 1:
                setForNotCustom(rgListButton);
                // Choosing RG immediately applies the cable already selected in the RG list.
                sendAttenuationAndVelocity(
                        (Cable)DtfMeasurementSettings.instance().getRgCableList().getSelectedValue());
                break;

            case 2:
                setForNotCustom(heliaxListButton);
                sendAttenuationAndVelocity((Cable)
                        DtfMeasurementSettings.instance().getHlxCableList().getSelectedValue());
                break;
        }
    }

    /**
     * Both list buttons are enabled, though only the given one is placed in slot 1; the manual
     * editors are disabled because the values now come from the chosen cable.
     */
    private void setForNotCustom(MenuItem listButton)
    {
        rgListButton.setEnabled(true);
        heliaxListButton.setEnabled(true);
        cableAttenuationButton.setEnabled(false);
        cableVelocityButton.setEnabled(false);
        cableTypeMenu.setMenuItem(listButton, 1);
        // Attaches the new slot 1 item itself, unlike the custom branch, which goes through the
        // inherited setMenuItem helper.
        listButton.addNotify(MeasurementFactory.instance().getScreenManager().getRightMenuPanel());
        MeasurementFactory.instance().getScreenManager().getRightMenuPanel().repaint();
    }

    protected String getMeasurementName()
    {
        return "antDtf";
    }
 
    protected Command[] getInitialGetCommands()
    {
        // The screen requests no values from the instrument when it starts.
        return new Command[] {};
    }

    protected void setupAnalyzer()
    {
        analyzer = new DistanceToFaultAnalyzer();
        // The marker factory is bound to the distance actuator, and the analyzer receives the same
        // factory so markers and menu stay in step.
        markerButtonFactory = new MarkerButtonFactory(this, null, null, 
        		DtfMeasurementSettings.instance().getDistance(), true);
        analyzer.setMarkerButtonFactory(markerButtonFactory);
    }

    protected Component getAnalyzerPanel()
    {
        // The analyzer itself is the panel component, so this returns null until setupAnalyzer has
        // run.
        return analyzer;
    }

    /**
     * Package-private; toggles the shared DTF units, which unitsChangeListener watches.
     */
    MenuItem createUnitToggleButton()
    {
        return new MultiStateActuatorButton(SystemMeasurementSettings.instance().getDtfUnits(), 
                "help.units");
    }

    private MultiStateActuatorButton createCableTypeToggleButton()
    {
        return new MultiStateActuatorButton(DtfMeasurementSettings.instance().getCableType(),
                getContextString("calibrate.cableType"))
        {
            // Rendering a state also synchronizes the cable lists. Custom (0) and Heliax (2) copy
            // one list's selection into the other and send it, so a read back keeps it; RG (1)
            // leaves both as they are. Values other than 0-2 throw.
            public String getValueString(int value)
            {
                switch(value) {
                    case 0:
                        DtfMeasurementSettings.instance().getHlxCableList().select(
                                DtfMeasurementSettings.instance().getRgCableList().getSelectedValue());
                        DtfMeasurementSettings.instance().getHlxCableList().send();
                        return Text.CUSTOM;

                    case 1:
                        return Text.RG_across;
                    case 2:
                        DtfMeasurementSettings.instance().getRgCableList().select(
                                DtfMeasurementSettings.instance().getHlxCableList().getSelectedValue());
                        DtfMeasurementSettings.instance().getRgCableList().send();
                        return Text.HELIAX_across;
                    default:
                        throw new IndexOutOfBoundsException("New value not recognized: " + value);
                }
            }
        };

    }


    protected Class getMeasurementClass()
    {
      return DistanceToFaultMeasurement.class;
    }

    protected void refreshMeasurementSettings()
    {
        // Refreshes both groups because this screen uses DTF actuators and the DTF units held in
        // the system settings.
        DtfMeasurementSettings.instance().refresh();
        SystemMeasurementSettings.instance().refresh();
    }

    public Image filterPrintImage(Image image, Rectangle imageBounds) {
            // Delegates to the analyzer, which must be non-null, so this only works between
            // setupAnalyzer and uninstallScreen.
            return analyzer.filterPrintImage(image, imageBounds);
    }
  
}
