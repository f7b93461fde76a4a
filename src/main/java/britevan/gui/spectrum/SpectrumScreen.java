/*
 * Builds the spectrum screen's left menu tree (frequency/channel, level, measurements, averaging,
 * setup and markers) from editors bound to the shared spectrum settings, and drives the
 * interference pointer's peak stepping. setupAnalyzer must run before buildLeftMenu, because the
 * menu reads the analyzer and markerButtonFactory fields it creates; buildLeftMenu in turn assigns
 * freqChanMenu, which installScreen passes on. installScreen adds the settings listeners after the
 * superclass install, and uninstallScreen removes them before the superclass uninstall and drops
 * the analyzer. The peak buttons share one PeakButtonData record, so a peak search sets the index
 * that each next-peak press reads and advances.
 */
package britevan.gui.spectrum;

import britevan.gui.ActuatorEditor;
import britevan.gui.ActuatorSubMenuButton;
import britevan.gui.FrequencyChannelButtonFactory;
import britevan.gui.FrequencyStrategy;
import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.SaveDataUnsupportedException;
import britevan.gui.Saveable;
import britevan.gui.ScreenManager;
import britevan.gui.TrimodeActuatorButton;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.gui.menu.ActionButton;
import britevan.gui.menu.LevelButtonFactory;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuButton;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.menu.RangeControlMenuButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.menu.SubMenuButton;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.Command;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.FrequencyActuator;
import britevan.measurement.LongActuator;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.PeakFinder;
import britevan.measurement.SpectrumMeasurement;
import britevan.measurement.SpectrumMeasurementSettings;
import britevan.measurement.TraceMeasurement;
import britevan.util.Text;

import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;

public class SpectrumScreen extends MeasurementScreen
{

  private SpectrumAnalyzer analyzer;
  private MarkerButtonFactory markerButtonFactory;
  private Menu freqChanMenu;

  /**
   * Starts false and is set true only by the first peak search; from then on the interference
   * listener stops forcing the next-peak button off whenever interference is toggled.
   */
  private boolean pointerToPeakButtonOn = false;
  /**
   * Kept as a field so the interference listener can press it when interference analysis turns on.
   */
  private ActuatorEditor signalPointerButton;

  /**
   * Assigned by createResBwButton each time the setup menu is built; package-visible so other
   * classes in this package can reach the button.
   */
  TrimodeActuatorButton rbwButton;

  /**
   * Declared before the editor fields further down, so it is already set when their initialisers
   * call settings.getStartFreq() and settings.getStopFreq().
   */
  private final SpectrumMeasurementSettings settings =  SpectrumMeasurementSettings.instance();

  /**
   * One shared record for the peak and next-peak buttons; it is filled in by
   * makeSignalPointerToMaxPeakButtons.
   */
  private final PeakButtonData maxPeakData = new PeakButtonData();

  public void installScreen(ScreenManager screenManager)
  {
    super.installScreen(screenManager);
    // Listeners go on only after the superclass install, and uninstallScreen removes them before
    // the superclass uninstall, so the two steps mirror each other.
    addValueListeners();
    // freqChanMenu is assigned only inside buildLeftMenu, so it is null here unless the left menu
    // has already been built.
    setupFreqChanUnitsListener(freqChanMenu, 4);
  }

  public void uninstallScreen(ScreenManager screenManager)
  {
    removeValueListeners();
    super.uninstallScreen(screenManager);
    // From here until setupAnalyzer runs again, any code that reads analyzer, such as the
    // spectrogram reset action or filterPrintImage, sees null.
    analyzer = null;
  }

  protected Menu buildLeftMenu()
  {
    FrequencyStrategy frequencyStrategy = new FrequencyStrategy();

    // Reference level and scale per division come from the spectrum settings, so the level buttons
    // edit those same values.
    LevelButtonFactory levelButtonFactory =
      new LevelButtonFactory(this, analyzer, settings.getRefLevel(), settings.getScaleDiv(), true);

    return new Menu(Text.Spectrum, new MenuItem[]
    {
      new SimpleMenuButton(Text.Freq_slash_Chan, getContextString("frequencyChannel"), freqChanMenu = new Menu(Text.Freq_slash_Chan, new MenuItem[]
      {
        createCenterFrequencyButton(),
        createSpanButton(frequencyStrategy),
        startFreqEditor,
        stopFreqEditor,
        null,
        FrequencyChannelButtonFactory.createChanStdSelectButton(getContextString("chan.std")),
        createFreqChanUnitsButton(),
      })),
      createLevelMenuButton(levelButtonFactory),
      createMeasurementsButton(),
      null,
      createAverageSweepButton(settings.getNumAverages(), settings.getAveraging()),
      createSetupMenuButton(),
      markerButtonFactory.getMenuButton(),
    });
  }

  /**
   * Builds the three measurement submenus first, then places them in the Measurements menu in the
   * order spectrogram, interference, occupied bandwidth.
   */
  private MenuItem createMeasurementsButton()
  {
    SubMenuButton spectrogramButton = createSpectrogramButton();
    SubMenuButton occupiedBWButton = createOccupiedBWButton();

    // This call also creates the peak buttons and sets iaMenu, both of which the interference
    // listener relies on.
    SubMenuButton interferenceIDButton = createInterferenceIDButton();

    return new SimpleMenuButton(Text.Measure_dash_n_ments, getContextId(), new Menu(Text.Measurements, new MenuItem[]
    {
      null,
      spectrogramButton,
      interferenceIDButton,
      occupiedBWButton,
    }));
  }

  private SubMenuButton createInterferenceIDButton()
  {
    // Has to come before the iaMenu array below, because that array reads maxPeakData.peakButton
    // and nextPeakButton.
    makeSignalPointerToMaxPeakButtons();

    signalPointerButton = new ActuatorEditor(settings.getIaCf(), getContextId());

    iaMenu = new Menu(Text.Interference, new MenuItem[]
    {
      new MultiStateActuatorButton(settings.getIntfAn(), getContextId()),
      signalPointerButton,
      createThresholdButton(),
      maxPeakData.peakButton,
      maxPeakData.nextPeakButton,
      createIaZoomButton(),
    });

    SubMenuButton interferenceButton = new SubMenuButton(Text.Interference_n_ID, getContextId(), iaMenu);

    // When the option is missing, the analysis is switched off and the button disabled, so the
    // setting never stays on behind a button the user cannot reach.
    boolean optionAvailable = MeasurementFactory.instance().optionAvailable("interferenceAn");

    if (!optionAvailable)
    {
      settings.getIntfAn().send(0);
    }

    interferenceButton.setEnabled(optionAvailable);
    // Applies the current interference state to its menu items now, since the listener only runs
    // on later changes.
    iaEnabledValueListener.valueChanged(settings.getIntfAn());
    interferenceButton.setCancelButtonTitle(Text.Back);

    return interferenceButton;
  }

  /**
   * Each zoom item sends a signed step: +1 zooms to the signal and -1 zooms out.
   */
  private SubMenuButton createIaZoomButton()
  {
    Menu zoomMenu = new Menu(Text.IA_Zoom, new MenuItem[]
    {
      new ZoomInOutButton(Text.Zoom_To_n_Signal, getContextString("Zoom to Signal"), 1),
      new ZoomInOutButton(Text.Zoom_Out, getContextString("Zoom out"), -1),
    });

    SubMenuButton zoomButton = new SubMenuButton(Text.Zoom, getContextId(), zoomMenu);
    zoomButton.setCancelButtonTitle(Text.Back);
    return zoomButton;
  }

  private SubMenuButton createOccupiedBWButton()
  {
    Menu occupiedbwMenu = new Menu(Text.Occu_BW, new MenuItem[]
    {
      new MultiStateActuatorButton(settings.getOccupiedBw(), getContextId()),
      new ActuatorEditor(settings.getObwPower(), getContextId()),
    });

    SubMenuButton occupiedBWButton = new SubMenuButton(Text.Occupied_n_BW, getContextId(), occupiedbwMenu);

    occupiedBWButton.setCancelButtonTitle(Text.Back);

    return occupiedBWButton;
  }

  private SubMenuButton createSpectrogramButton()
  {
    spectrogramMenu = new Menu(Text.Spectrogram, new MenuItem[]
    {
      new MultiStateActuatorButton(settings.getSpectrogramEnabled(), getContextId()),
      createResetSpectrogramButton(getContextId()),
      createSpectrogramCaptureIntervalButton(),
      createSpectrogramFrameSkipButton(),
      createSpectrogramPaletteButton(),
    });

    SubMenuButton spectrogramButton = new SubMenuButton(Text.Spectrogram, getContextId(), spectrogramMenu);

    spectrogramButton.setCancelButtonTitle(Text.Back);

    // Same handling as for interference: with no option, the setting is forced to 0 and the button
    // is disabled.
    boolean optionAvailable = MeasurementFactory.instance().optionAvailable("spectrogram");

    if (!optionAvailable)
    {
      settings.getSpectrogramEnabled().send(0);
    }

    spectrogramButton.setEnabled(optionAvailable);
    // Runs by hand after spectrogramMenu is assigned, so the sub-items match the current enabled
    // state straight away rather than only after the next change.
    spectrogramEnabledValueListener.valueChanged(settings.getSpectrogramEnabled());

    return spectrogramButton;
  }

  private MenuItem createResetSpectrogramButton(String contextString)
  {
    return new PushButton(Text.Reset_n_Spectrogram, contextString, new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        analyzer.clearSpectrogramHistory();
      }
    });
  }

  private MenuItem createSpectrogramCaptureIntervalButton()
  {
    return new ActuatorEditor(settings.getSpectrogramCaptureInterval(), "spectrogramCaptureInterval");
  }

  private MenuItem createSpectrogramFrameSkipButton()
  {
    return new ActuatorEditor(settings.getSpectrogramFrameSkip(), "spectrogramFrameSkip");
  }

  private MenuItem createSpectrogramPaletteButton()
  {
    return new ActuatorSubMenuButton(settings.getSpectrogramPalette(), "spectrogramPalette", true);
  }

  private Menu spectrogramMenu;

  /**
   * Created along with the object but reads spectrogramMenu only when called, so it must not fire
   * before createSpectrogramButton has run.
   */
  private ValueListener spectrogramEnabledValueListener = new ValueListener()
  {
    public void valueChanged(ValueInterface valueInterface)
    {
      boolean spectrogramEnabled = valueInterface.booleanValue();
      MenuItem[] menuItems = spectrogramMenu.getItems();
      // Starts at 1 so item 0, the on/off toggle, stays enabled and the user can switch back on;
      // the loop also ends at index 6. With the five spectrogram items, indexes 1 to 4 follow the
      // flag.
      for (int i = 1; i < menuItems.length && i != 6; i++)
      {
        if (menuItems[i] != null)
        {
          menuItems[i].setEnabled(spectrogramEnabled);
        }
      }
    }
  };

  private Menu iaMenu;

  private ValueListener iaEnabledValueListener = new ValueListener()
  {
    public void valueChanged(ValueInterface valueInterface)
    {
      boolean iaEnabled = valueInterface.booleanValue();
      MenuItem[] menuItems = iaMenu.getItems();
      // iaMenu holds six items, so indexes 1 to 5 follow the flag: signal pointer, threshold,
      // peak, next peak and zoom. Item 0, the on/off button, stays enabled.
      for (int i = 1; i < menuItems.length && i != 6; i++)
      {
        if (menuItems[i] != null)
        {
          menuItems[i].setEnabled(iaEnabled);
        }
      }

      // Undoes the blanket enable above for next-peak until a peak search has run, because before
      // that there is no peak list to step through.
      if (!pointerToPeakButtonOn)
      {
        maxPeakData.nextPeakButton.setEnabled(false);
      }

      if (iaEnabled)
      {
        // Makes the signal pointer the default item; the press below then lifts it to the top
        // level.
        iaMenu.setDefaultItem(1);

        try
        {
          signalPointerButton.press();  // Place "mini menu" button at the top level.
        }
        catch ( java.lang.NullPointerException e )
        {
          // Ignored
        }
      }
    }
  };

  /**
   * The start and stop editors and their fields listen to both span and centre frequency, so they
   * refresh when either one changes; removeValueListeners must take off this exact set.
   */
  private void addValueListeners()
  {
    settings.getSpan().addValueListener(startFreqEditor);
    settings.getCenterFrequency().addValueListener(startFreqEditor);
    settings.getSpan().addValueListener(startFreqEditor.getField());
    settings.getCenterFrequency().addValueListener(startFreqEditor.getField());

    settings.getSpan().addValueListener(stopFreqEditor);
    settings.getCenterFrequency().addValueListener(stopFreqEditor);
    settings.getSpan().addValueListener(stopFreqEditor.getField());
    settings.getCenterFrequency().addValueListener(stopFreqEditor.getField());

    settings.getSpectrogramEnabled().addValueListener(spectrogramEnabledValueListener);

    settings.getIntfAn().addValueListener(iaEnabledValueListener);
  }

  private void removeValueListeners()
  {
    settings.getSpan().removeValueListener(startFreqEditor);
    settings.getCenterFrequency().removeValueListener(startFreqEditor);
    settings.getSpan().removeValueListener(startFreqEditor.getField());
    settings.getCenterFrequency().removeValueListener(startFreqEditor.getField());

    settings.getSpan().removeValueListener(stopFreqEditor);
    settings.getCenterFrequency().removeValueListener(stopFreqEditor);
    settings.getSpan().removeValueListener(stopFreqEditor.getField());
    settings.getCenterFrequency().removeValueListener(stopFreqEditor.getField());

    settings.getSpectrogramEnabled().removeValueListener(spectrogramEnabledValueListener);
    settings.getIntfAn().removeValueListener(iaEnabledValueListener);
  }

  /**
   * Instance fields, built when the object is constructed, so they exist before buildLeftMenu puts
   * them in the frequency menu and before addValueListeners registers them.
   */
  final ActuatorEditor startFreqEditor = new ActuatorEditor(settings.getStartFreq(), getContextString("frequencyChannel.startFrequency"));
  final ActuatorEditor stopFreqEditor = new ActuatorEditor(settings.getStopFreq(), getContextString("frequencyChannel.stopFrequency"));

  MenuItem createCenterFrequencyButton()
  {
    return new ActuatorEditor(settings.getCenterFrequency(), getContextString("frequencyChannel.cf"));
  }

  MenuItem createSpanButton(FrequencyStrategy frequencyStrategy)
  {
    return new ActuatorEditor(settings.getSpan(), getContextString("frequencyChannel.span"));
  }

  private MenuButton createLevelMenuButton(LevelButtonFactory levelButtonFactory)
  {
    MenuButton levelButton = levelButtonFactory.createMinimalLevelMenu();
    // Inserts the RF input loss button at position 6 of the minimal level menu. It is bound to the
    // global loss toggle and stash settings as well as the spectrum's own loss value.
    levelButton.addMenuItem(6, createLossButton(DisplayGlobalMeasurementSettings.instance().getStashingInLoss(),
                                                settings.getRfInLoss(),
                                                DisplayGlobalMeasurementSettings.instance().getInLossToggle(),
                                                getContextString("rf.in.loss")));
    return levelButton;
  }

  protected Command[] getInitialGetCommands()
  {
    // The screen asks for no values when it starts up.
    return new Command[]{ };
  }

  protected String getMeasurementName()
  {
    return "spectrum";
  }

  protected void setupAnalyzer()
  {
    analyzer = new SpectrumAnalyzer();
    // An unnamed actuator that borrows the start frequency's palette and units, so marker delta
    // readouts are formatted like frequencies.
    LongActuator deltaFreqActuator = new LongActuator("", "", "");
    FrequencyActuator startFrequency = settings.getStartFreq();
    deltaFreqActuator.setPalette(startFrequency.getPalette());
    deltaFreqActuator.setUnitsFactory(startFrequency.getUnitsFactory());
    // Markers are bound to centre frequency and reference level. The same factory is handed to the
    // analyzer and later supplies the marker menu button in buildLeftMenu.
    markerButtonFactory = new MarkerButtonFactory(this, settings.getCenterFrequency(), settings.getRefLevel(), deltaFreqActuator, true);
    analyzer.setMarkerButtonFactory(markerButtonFactory);
  }

  protected Component getAnalyzerPanel()
  {
    return analyzer;
  }

  protected Class getMeasurementClass()
  {
    return SpectrumMeasurement.class;
  }

  public String getTopic()
  {
    return "spectrum";
  }

  MenuButton createSetupMenuButton()
  {
    Menu setupMenu = new Menu(Text.Setup, new MenuItem[]
    {
      createResBwButton(),
      createSensitivityButton(),
      new RangeControlMenuButton(this, settings.getRangeHold(), settings.getRangeUpDown()),
      null,
      null,
      createSigGenButton(),
    });

    // Sets the resolution bandwidth button as the submenu's default item.
    setupMenu.setDefaultItem(0);// makes the resolution bandwidth button the mini menu for this button
    MenuButton setupMenuButton = new SimpleMenuButton(Text.Setup, getContextString("setup"), setupMenu);
    return setupMenuButton;
  }

  protected MultiStateActuatorButton createSensitivityButton()
  {
    return new MultiStateActuatorButton(settings.getSensitivity(), getContextString("sensitivity"));
  }

  MultiStateActuatorButton createResBwButton()
  {
    rbwButton = new TrimodeActuatorButton(settings.getAutoResBandWidth(), getContextString("setup.resolution.bandwidth"), settings.getResBandWidth());

    rbwButton.setReadOnlyValueIndex(0);
    return rbwButton;
  }

  MultiStateActuatorButton createThresholdButton()
  {
    TrimodeActuatorButton thresholdButton =
      new TrimodeActuatorButton(settings.getIaAutoThres(), getContextId(), settings.getIaThreshold());
    thresholdButton.setReadOnlyValueIndex(0);
    return thresholdButton;
  }

  public void saveData(PrintWriter writer)
    throws SaveDataUnsupportedException
  {
    // Saving is handed to the analyzer only when it implements Saveable; otherwise the caller gets
    // SaveDataUnsupportedException.
    if (getAnalyzer() instanceof Saveable)
    {
      ((Saveable)getAnalyzer()).saveData(writer);
    }
    else
    {
      throw new SaveDataUnsupportedException();
    }
  }

  protected void refreshMeasurementSettings()
  {
    settings.refresh();
  }

  protected MenuItem createFrequencyStepButton()
  {
    // Three-way step control: the auto-step flag chooses between the step the spectrum settings
    // calculate and the manual global frequency step.
    TrimodeActuatorButton trimodeActuatorButton =
      new TrimodeActuatorButton(DisplayGlobalMeasurementSettings.instance().getFrequencyAutoStepEnabled(),
                                getContextString("frequencyChannel.cfStep"),
                                new ValueInterface[]{SpectrumMeasurementSettings.instance().getCalculatedAutoFrequencyStep(),
                                                     DisplayGlobalMeasurementSettings.instance().getFrequencyStep()});
    trimodeActuatorButton.setReadOnlyValueIndex(0);

    return trimodeActuatorButton;
  }

  public Image filterPrintImage(Image image, Rectangle clipRect)
  {
    return analyzer.filterPrintImage(image, clipRect);
  }

  /**
   * peakIndex -1 marks that no search has run yet, and next-peak starts disabled. peakFinder is
   * not touched here; the peak action creates it on first use.
   */
  private void makeSignalPointerToMaxPeakButtons()
  {
    maxPeakData.peakIndex = -1;
    maxPeakData.nextPeakButton = new PushButton(Text.Pointer_To_n_Next_Peak, "Spectrum.signalPointer.toNextPeak");

    maxPeakData.nextPeakAction = new SignalPointerToNextPeakAction(maxPeakData);
    maxPeakData.nextPeakButton.addActionListener(maxPeakData.nextPeakAction);
    maxPeakData.nextPeakButton.setEnabled(false);

    maxPeakData.peakButton =
      new PushButton(Text.Pointer_To_n_Peak, "Spectrum.signalPointer.toPeak",
                     new SignalPointerToPeakAction(maxPeakData, false));
  }

  /**
   * Mutable state shared by the peak and next-peak actions: peakIndex is the next peak to show,
   * and peakFinder holds the result of the last search.
   */
  private static class PeakButtonData
  {
    PeakFinder peakFinder;
    int peakIndex;
    ActionButton peakButton;
    ActionButton nextPeakButton;
    SignalPointerToNextPeakAction nextPeakAction;
  }

  private class SignalPointerToNextPeakAction implements ActionListener
  {
    private final PeakButtonData data;

    public SignalPointerToNextPeakAction(PeakButtonData data)
    {
      this.data = data;
    }

    public void actionPerformed(ActionEvent e)
    {
      int numPeaks = data.peakFinder.getNumPeaks();

      // The label shows the 1-based position before the index moves on; for example, peakIndex 0
      // with 3 peaks gives "1/3". An index out of range gives an empty label.
      String peakText = data.peakIndex >= 0 && data.peakIndex < numPeaks ? (data.peakIndex + 1) + "/" + numPeaks : "";
      data.peakButton.setBodyText(peakText);

      // Once every peak has been shown, a press moves nothing. With 3 peaks, the third press shows
      // "3/3", sets the index to 3 and then disables the button.
      if (data.peakIndex < numPeaks)
      {
        long newFrequency = data.peakFinder.getPeakXValue(data.peakIndex);

        // The interference centre frequency is written and sent only when it differs from the
        // peak's frequency, so a press on the same peak sends nothing.
        if (SpectrumMeasurementSettings.instance().getIaCf().longValue() != newFrequency)
        {
          SpectrumMeasurementSettings.instance().getIaCf().setValue(newFrequency);
          SpectrumMeasurementSettings.instance().getIaCf().send();
        }

        data.peakIndex++;
      }

      data.peakButton.repaint();
      updateEnabledState();
    }

    void updateEnabledState()
    {
      // Enabled only while an unshown peak remains; with zero peaks, this turns the button off
      // right after the search.
      boolean enabled = data.peakIndex >= 0 && data.peakIndex < data.peakFinder.getNumPeaks();
      data.nextPeakButton.setEnabled(enabled);
    }
  }

  private class SignalPointerToPeakAction implements ActionListener
  {
    private final PeakButtonData data;
    private final boolean shouldFindMinPeaks;

    SignalPointerToPeakAction(PeakButtonData data, boolean shouldFindMinPeaks)
    {
      this.data = data;
      this.shouldFindMinPeaks = shouldFindMinPeaks;
    }

    public void actionPerformed(ActionEvent e)
    {
      // The search covers only the visible part of the trace, from the view's start value to its
      // stop value.
      TraceAnalyzer analyzer = getTraceAnalyzer();
      TraceMeasurement measurement = analyzer.getTraceMeasurement();

      if (data.peakFinder == null)
      {
        // Created once on the first press and reused by later searches.
        data.peakFinder = measurement.createPeakFinder();
      }

      // XOR: with shouldFindMinPeaks false, as in the only use here, the trace is inverted only
      // when the measurement reports it inverted (true ^ false = true). A true flag would flip
      // that choice and so search the other way.
      boolean invertTrace = measurement.isTraceInverted() ^ shouldFindMinPeaks;
      int[] traceArray = measurement.getTrace();

      if (invertTrace)
      {
        traceArray = TraceMeasurement.inverted(traceArray);
      }

      int startArrayIndex = measurement.getIndexForXValue(analyzer.getViewStartValue());
      int stopArrayIndex = measurement.getIndexForXValue(analyzer.getViewStopValue());
      // The length passed is stop index minus start index, so the finder scans only the visible
      // window.
      data.peakFinder.processTrace(traceArray, startArrayIndex, stopArrayIndex - startArrayIndex, measurement);

      // Restarts stepping from the first peak found by this search, and sets the flag so later
      // interference toggles leave next-peak enabled.
      data.peakIndex = 0;
      data.nextPeakButton.setEnabled(true);
      pointerToPeakButtonOn = true;
      // Reuses the next-peak action so the first press already moves the pointer to peak 1 and
      // sets the label and the enabled state.
      data.nextPeakAction.actionPerformed(e);
    }
  }

  public class ZoomInOutButton extends PushButton implements ActionListener
  {
    private int zoomInOut = 0;

    public ZoomInOutButton(String text, String contextString, int zoomInOut)
    {
      super(text, contextString);
      this.zoomInOut = zoomInOut;
      addActionListener(this);
    }

    public void actionPerformed(ActionEvent e)
    {
      // Sends "zoomToSig" with this button's step, +1 or -1, under the measurement name
      // "spectrum".
      MeasurementFactory.instance().getCommandProcessor().set(SpectrumScreen.this.getMeasurementName(), "zoomToSig", zoomInOut);
    }
  }


}
