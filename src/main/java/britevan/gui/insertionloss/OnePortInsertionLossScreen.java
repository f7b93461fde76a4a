/*
 * Builds the one-port loss screen. setupAnalyzer creates the analyzer and a marker button factory
 * tied to the settings' start frequency, and the left menu takes its buttons from the
 * OnePortLossMeasurementSettings singleton. The measurement name "antSpInsLoss" is also given to
 * the clear-calibration button, so both refer to the same measurement.
 */
package britevan.gui.insertionloss;

import britevan.gui.calibration.AntennaCalibrateScreen;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.gui.menu.ClearCalButton;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.measurement.OnePortInsertionLossMeasurement;
import britevan.measurement.OnePortLossMeasurementSettings;
import britevan.util.Text;

import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OnePortInsertionLossScreen extends CommonLossScreen {
    /**
     * Mode value passed to ClearCalButton together with the measurement name.
     */
    private final static int INSERTION_LOSS_UNCALIBRATED_MODE = 0;

    private OnePortInsertionLossAnalyzer analyzer;

    @Override
    protected Menu buildLeftMenu() {
        // Reads markerButtonFactory, which setupAnalyzer assigns, so setupAnalyzer must run first
        // for the menu to get this screen's factory.
        return new Menu(Text.One_Port_Loss, new MenuItem[] {
                            createCalFreqChanButton(OnePortLossMeasurementSettings.instance(),
                                                    Text.Freq_slash_n_Calibrate, Text.Freq_slash_Calibrate),
                            createLevelButton(OnePortLossMeasurementSettings.instance()),
                            null,
                            null,
                            createAverageSweepButton(OnePortLossMeasurementSettings.instance()),
                            createSetupButton(OnePortLossMeasurementSettings.instance()),
                            markerButtonFactory.getMenuButtonWithMinPeaks()
                        });
    }

    @Override
    protected MenuItem createCalButton() {
        return new PushButton(Text.Calibrate, getContextString("calibrate"), new ActionListener( ) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // analyzer is read when the button is pressed, not when it is built, so the
                // calibrate screen gets whichever analyzer setupAnalyzer last created.
                getScreenManager().pushScreen(AntennaCalibrateScreen.
                                              createOnePortLoss(analyzer));
            }
        });
    }

    @Override
    protected ClearCalButton createClearCalButton() {
        return new ClearCalButton(Text.Clear_n_Calibration,
                                  getContextString("clear.calibration"),
                                  "antSpInsLoss",
                                  INSERTION_LOSS_UNCALIBRATED_MODE
                                 );
    }

    @Override
    protected String getMeasurementName() {
        return "antSpInsLoss";
    }

    @Override
    protected MenuItem createSourceLevelButton() {
        // This screen offers no source-level button.
        return null;
    }

    @Override
    protected void setupAnalyzer() {
        analyzer = new OnePortInsertionLossAnalyzer();
        markerButtonFactory = new MarkerButtonFactory(this, null, null,
                OnePortLossMeasurementSettings.instance().getStartFrequency(), true);
        // The analyzer is given the same factory the menu uses, so both work through one marker
        // setup.
        analyzer.setMarkerButtonFactory(markerButtonFactory);
    }

    protected Component getAnalyzerPanel() {
        return analyzer;
    }

    protected Class getMeasurementClass() {
        return OnePortInsertionLossMeasurement.class;
    }

    /**
     * Delegates to the analyzer, which owns the chart being printed.
     */
    public Image filterPrintImage(Image src, Rectangle dest) {
        return analyzer.filterPrintImage(src, dest);
    }
}
