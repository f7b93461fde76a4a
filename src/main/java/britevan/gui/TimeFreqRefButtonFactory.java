/*
 * Builds a submenu key whose menu holds two list keys, one for the frequency reference and one for
 * the time reference, both bound to the TimeFreqRefMeasurementSettings singleton.
 */
package britevan.gui;

import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.SubMenuButton;
import britevan.measurement.TimeFreqRefMeasurementSettings;
import britevan.util.Text;

/**
 * Makes the button for choosing the frequency reference and the time reference.
 */
public class TimeFreqRefButtonFactory {
    public static MenuItem createTimeFreqRefButton() {
        TimeFreqRefMeasurementSettings settings = TimeFreqRefMeasurementSettings.instance();
        SubMenuButton button = new SubMenuButton(Text.Fr_slash_Time_Ref, "TimeFreqRef",
                new Menu(Text.Fr_slash_Time_Ref, new MenuItem[] {
                    new ListActuatorButton(settings.getTimeFreqRef(), "TimeFreqRef.freqRef"),
                    new ListActuatorButton(settings.getTimeRef(), "TimeFreqRef.timeRef"),
                }));
        // The submenu's cancel key is titled Back.
        button.setCancelButtonTitle(Text.Back);
        return button;
    }
}
