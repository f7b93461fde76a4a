package britevan.gui.menu;

import britevan.gui.ActuatorEditor;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.Screen;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.LongActuator;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Makes the level menu of a trace screen: reference level, scale per division and, when asked
 * for, autoscale. Slots 3 to 6 are left for the screen's own buttons.
 */
public class LevelButtonFactory {
    private static final int DIVISIONS = 10;

    private final Screen screen;
    private final TraceAnalyzer analyzer;
    private final LongActuator refLevel;
    private final LongActuator scaleDiv;
    private final boolean autoscale;
    private boolean dtfMode;

    public LevelButtonFactory(Screen screen, TraceAnalyzer analyzer, LongActuator refLevel, LongActuator scaleDiv,
            boolean autoscale) {
        this.screen = screen;
        this.analyzer = analyzer;
        this.refLevel = refLevel;
        this.scaleDiv = scaleDiv;
        this.autoscale = autoscale;
    }

    /** In DTF mode autoscale also fits the scale to the trace, which starts at the reference. */
    public void setDtfMode(boolean dtfMode) {
        this.dtfMode = dtfMode;
    }

    public MenuButton createMinimalLevelMenu() {
        MenuItem autoscaleButton = null;
        if (autoscale) {
            autoscaleButton = new PushButton(Text.Autoscale, screen.getContextString("level.autoscale"),
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            autoscale();
                        }
                    });
        }
        return new SimpleMenuButton(Text.Level, screen.getContextString("level"), new Menu(Text.Level, new MenuItem[] {
            new ActuatorEditor(refLevel, screen.getContextString("level.refLevel")),
            new ActuatorEditor(scaleDiv, screen.getContextString("level.scaleDivision")),
            autoscaleButton,
        }, 0));
    }

    /**
     * Put the trace maximum at the top of the graph, rounded up to a whole division; in DTF mode
     * the scale is first set so the whole trace fits in the divisions.
     */
    void autoscale() {
        int[] minMax = analyzer.getTraceMinMax();
        // Without a trace nothing changes.
        if (minMax == null) return;
        long div = scaleDiv.longValue();
        if (dtfMode) {
            // Divides the trace's range over ten divisions, rounding up: a range of 73 gives (73 +
            // 9) / 10 = 8 per division. It is at least 1, so a flat trace never gives zero.
            div = Math.max(1, (minMax[1] - minMax[0] + DIVISIONS - 1) / DIVISIONS);
            // The scale is sent first so the reference below is rounded to the new division.
            scaleDiv.send(div);
        }
        long top = minMax[1];
        // Rounds the maximum up to a whole division: 47 with div 10 gives 50, and -47 gives -40. A
        // div of 0 or less leaves the maximum as is.
        if (div > 0) top = (long) Math.ceil((double) top / div) * div;
        refLevel.send(top);
    }

    /** The button showing or hiding the GPS location window. */
    public static MenuItem createGpsLocationButton(Screen screen) {
        return new MultiStateActuatorButton(DisplayGlobalMeasurementSettings.instance().getGpsLocationToggle(),
                screen.getContextString("gpsLocation"));
    }
}
