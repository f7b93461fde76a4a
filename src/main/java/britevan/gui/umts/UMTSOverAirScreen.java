/*
 * Builds the UMTS over-air screen on top of the general UMTS screen by supplying the over-air
 * settings, measurement class, analyzer panel and menu title, and by extending two inherited
 * menus. The display menu gains a metrics reset button that sends a reset command through the
 * over-air settings. The setup menu gains submenus for amplifier-capacity settings and
 * valid-measurement settings, each built from actuator editors bound to settings values.
 * setupAnalyzer must run before getAnalyzerPanel returns anything but null.
 */
package britevan.gui.umts;

import britevan.gui.ActuatorEditor;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.menu.SubMenuButton;
import britevan.measurement.CommonUMTSMeasurementSettings;
import britevan.measurement.SystemMeasurementSettings;
import britevan.measurement.UMTSOverAirMeasurementSettings;
import britevan.measurement.umts.UMTSOverAirMeasurement;
import britevan.util.Text;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UMTSOverAirScreen extends UMTSScreen {

    private UMTSOverAirAnalyzer analyzer;

    /**
     * Overrides method in superclass to set up specialized analyzer for this measurement.
     */
    protected void setupAnalyzer() {
        // The analyzer is kept in a field so getAnalyzerPanel can hand back the same instance. It
        // is built from the over-air settings that getMeasurementSettings returns.
        analyzer = new UMTSOverAirAnalyzer(getMeasurementSettings());
        finishSetupAnalyzer(analyzer);
    }

    /**
     * Overrides method in superclass to return the appropriate measurement settings instance.
     * @return instance of {@link UMTSOverAirMeasurementSettings}
     */
    protected CommonUMTSMeasurementSettings getMeasurementSettings() {
        return UMTSOverAirMeasurementSettings.instance();
    }

    protected String getMeasurementName() {
        return "umtsOa";
    }

    protected Class getMeasurementClass() {
        return UMTSOverAirMeasurement.class;
    }
    

    protected String getLeftMenuTitle() {
        return Text.WCDMA_Ovr_Air;
    }

    protected Component getAnalyzerPanel() {
        // Returns null if setupAnalyzer has not run yet.
        return analyzer;
    }

    /**
     * Overrides {@link UMTSScreen#createDisplayMenu()} to add an option to reset metric data.
     */
    protected SimpleMenuButton createDisplayMenu() {
        SimpleMenuButton displayMenuButton = super.createDisplayMenu();
        Menu menu = displayMenuButton.getMenu();
        displayMenuButton.setText(Text.Display_slash_n_Reset);
        menu.setTitle(Text.Display_slash_n_Reset);
        // The reset button goes into slot 6 of the inherited menu, after the button and its menu
        // are retitled to show the added reset function.
        menu.setMenuItem(createMetricsResetButton(), 6);

        return displayMenuButton;
    }

    /**
     * Overrides {@link UMTSScreen#createSetupMenu()} to add two submenus.
     */
    protected SimpleMenuButton createSetupMenu() {
        SimpleMenuButton setupMenuButton = super.createSetupMenu();
        Menu menu = setupMenuButton.getMenu();
        // Slots 3 and 4 of the inherited setup menu receive the two new submenus, amplifier
        // capacity first.
        menu.setMenuItem(createAmpCapSettingsSubMenu(), 3);
        menu.setMenuItem(createValidMeasSettingsSubMenu(), 4);

        return setupMenuButton;
    }

    private SubMenuButton createAmpCapSettingsSubMenu() {
        UMTSOverAirMeasurementSettings overAirMeasurementSettings =
            UMTSOverAirMeasurementSettings.instance();
        // The first item toggles the system-wide amplifier capacity setting. The three editors
        // change amplifier capacity, pilot power and PCCPCH power held in the over-air settings,
        // and all three share one context string.
        Menu itemsMenu = new Menu(Text.Amp_Cap, new MenuItem[] {
            new MultiStateActuatorButton(
                SystemMeasurementSettings.instance().getAmpCap(),
                getContextString("amp.cap.on.off")),
            new ActuatorEditor(overAirMeasurementSettings.getAmpCap(),
                getContextString("max.amp.cap")),
            new ActuatorEditor(overAirMeasurementSettings.getPilotPower(),
                getContextString("max.amp.cap")),
            new ActuatorEditor(overAirMeasurementSettings.getPCCPCHPower(),
                getContextString("max.amp.cap"))});

        SubMenuButton button = new SubMenuButton(Text.Amp_Cap_n_Settings, getContextString("amp.cap"), itemsMenu,
                true);
        button.getCancelButton().setText(Text.Back);
        return button;
    }

    private SubMenuButton createValidMeasSettingsSubMenu() {
        UMTSOverAirMeasurementSettings settings = UMTSOverAirMeasurementSettings.instance();
        // Both editors change values held in the over-air settings instance fetched above.
        Menu itemsMenu = new Menu(Text.Valid_Meas, new MenuItem[] {
            new ActuatorEditor(settings.getMultipathPower(), getContextString("max.amp.cap")),
            new ActuatorEditor(settings.getPilotDominance(), getContextString("max.amp.cap"))
            });

        SubMenuButton button = new SubMenuButton(Text.Valid_Meas_n_Settings, getContextString("valid_meas"),
                itemsMenu, true);
        button.getCancelButton().setText(Text.Back);
        return button;
    }

    private MenuItem createMetricsResetButton() {
        return new PushButton(Text.Reset_n_Metrics, getContextString("reset.metrics"),
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        // Each press sends the value 1 to the reset-metrics actuator; nothing is
                        // cleared locally in this screen.
                        UMTSOverAirMeasurementSettings.instance().getResetMetrics().send(1L);
                    }
                });
    }

}
