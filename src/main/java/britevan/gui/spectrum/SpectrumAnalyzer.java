/*
 * Builds and drives the spectrum view of a trace analyzer: rows of frequency, level and marker
 * readouts sit above a card layout that switches between a line chart of the latest trace and a
 * spectrogram with its own trace chart, and an IA or OBW metrics panel can be docked below.
 * Listeners on the shared SpectrumMeasurementSettings keep the labels, chart x ranges, the visible
 * card and the spectrogram palette in step with the settings, and dispose removes them again. Each
 * new measurement comes in through setMeasurement, which recycles the previous one and refreshes
 * the labels and metrics. updateChartMeasurements then feeds traces into the spectrogram at the
 * configured capture interval and thins repaints in spectrogram mode. createReadingFields turns
 * the current metrics and trace into tab-delimited rows for saving.
 */
package britevan.gui.spectrum;

import britevan.gui.BorderWrapper;
import britevan.gui.DecibelStrategy;
import britevan.gui.ELabel;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.TabDelimitable;
import britevan.gui.TraceSaveTabDelimitable;
import britevan.gui.analyzer.SpectralChart;
import britevan.gui.analyzer.SpectralChartPanel;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.marker.IndexSteppingValidator;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.Actuator;
import britevan.measurement.Measurement;
import britevan.measurement.SpectrumMeasurement;
import britevan.measurement.SpectrumMeasurementSettings;
import britevan.measurement.SystemMeasurementSettings;
import britevan.measurement.Validator;
import britevan.util.Text;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Holds one measurement at a time, and the metrics, reading-field and chart-update members
 * dereference it without a null check, so setMeasurement must have run before they are used.
 */
class SpectrumAnalyzer extends TraceAnalyzer
{
/**
 * Null until the first setMeasurement call; each later call recycles the old measurement before
 * replacing it.
 */
private SpectrumMeasurement measurement;
private TraceChart chart;
private JPanel mainPanel;
private final NumberFieldStrategy decibelStrategy =
    new DecibelStrategy(1, true);
/**
 * Built like decibelStrategy but with the flag false; getYAxisDeltaStrategy hands it out for delta
 * readouts.
 */
private final NumberFieldStrategy deltaDecibelStrategy =
    new DecibelStrategy(1, false);
/**
 * Formats the x column of saved trace rows in Hz, separate from the inherited freqStrategy used
 * for the on-screen labels.
 */
private final NumberFieldStrategy freqStrategyTraceSave =
    new NumberFieldStrategy( "Hz");
/**
 * Card names under which the two views are registered in cardPanel; updateViewMode passes one of
 * them to cardLayout.show.
 */
private final String CARD_SPECTRUM = "spectrum";
private final String CARD_SPECTROGRAM = "spectrogram";
private CardLayout cardLayout;
private Container cardPanel;
/**
 * Holds the readout rows and the card panel; filterPrintImage uses its bounds to crop printing
 * outside spectrogram mode.
 */
Container spectrumTracePanel;
private Spectrogram spectrogram;
private IaMetrics iaMetrics;
private ObwMetrics obwMetrics;
private Container iaMetricsPanel;
private Container obwMetricsPanel;
private ELabel startFrequencyLabel;
private ELabel centerFrequencyLabel;
private ELabel stopFrequencyLabel;

private SpectralChartPanel spectralChartCard;
private ELabel spectrogramTraceChartStartFreqLabel;
private ELabel spectrogramTraceChartStopFreqLabel;

/**
 * Wall-clock milliseconds of the last trace added to the spectrogram; it stays 0 until the first
 * capture, which makes the first trace always get added.
 */
private long lastSpectrogramTraceCapturedAt;


/**
 * Counts consecutive measurements whose repaint was skipped in spectrogram mode; reset to 0 on
 * each repaint.
 */
private int spectrogramFrameCounter;

/**
 * Installed on the IA centre frequency actuator by the constructor, while iaCfValidatorBefore
 * keeps the validator it replaced so dispose can restore it.
 */
Validator iaCfValidatorIndexStepping;
private Validator iaCfValidatorBefore;

/**
 * Preferred height in pixels of the three frequency labels under the line chart.
 */
private static int textHeight = 15;

/**
 * A start frequency change updates both start labels and the x start of both the line chart and
 * the spectrogram panel, but only the line chart is repainted here.
 */
private ValueListener startFrequencyValueListener =
    new ValueListener()
    {
    public void valueChanged(ValueInterface vi)
        {
        long longValue = vi.longValue();

        String s = freqStrategy.format(longValue);

        startFrequencyLabel.setChunk(0, s);

        spectrogramTraceChartStartFreqLabel.setChunk(0, s);
        chart.setXStart(longValue);
        spectralChartCard.setXStart(longValue);

        chart.repaint();
        }
    };

/**
 * Only the label under the line chart shows the centre, prefixed with Text.Center and a space.
 */
private ValueListener centerFrequencyValueListener =
    new ValueListener()
    {
    public void valueChanged(ValueInterface vi)
        {
        centerFrequencyLabel.setChunk(0,
            Text.Center + " " +
            freqStrategy.format(vi.longValue()));
        }
    };

/**
 * Mirrors the start listener for the stop frequency: both stop labels, both x stops, and a repaint
 * of the line chart only.
 */
private ValueListener stopFrequencyValueListener =
    new ValueListener()
    {
    public void valueChanged(ValueInterface vi)
        {
        long longValue = vi.longValue();

        String s = freqStrategy.format(longValue);

        stopFrequencyLabel.setChunk(0, s);

        spectrogramTraceChartStopFreqLabel.setChunk(0, s);
        chart.setXStop(longValue);
        spectralChartCard.setXStop(longValue);

        chart.repaint();
        }
    };

/**
 * Order matters here: the labels must exist before the frequency listeners are first fired, and
 * chart and spectralChartCard must exist before addValueListenerAndInitialize,
 * updateChartVerticalRange and updateSpectrogramPalette reach into them.
 */
SpectrumAnalyzer()
    {
    SpectrumMeasurementSettings settings =
        SpectrumMeasurementSettings.instance();

    listenToActuator(settings.getRefLevel());
    listenToActuator(settings.getScaleDiv());
    listenToActuator(settings.getIaThreshold());
    listenToActuator(settings.getIaCf());

    startFrequencyLabel = new ELabel(
        "", VALUE_COLOR, VALUE_FONT, ELabel.LEFT, ELabel.TOP);
    centerFrequencyLabel = new ELabel(
        "", VALUE_COLOR, VALUE_FONT, ELabel.CENTER, ELabel.TOP);
    stopFrequencyLabel = new ELabel(
        "", VALUE_COLOR, VALUE_FONT, ELabel.RIGHT, ELabel.TOP);

    // Smaller fixed font for the start and stop labels of the spectrogram's trace chart.
    Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 9);

    spectrogramTraceChartStartFreqLabel = new ELabel(
        "", VALUE_COLOR, font, ELabel.LEFT, ELabel.TOP);
    spectrogramTraceChartStopFreqLabel = new ELabel(
        "", VALUE_COLOR, font, ELabel.RIGHT, ELabel.TOP);

    mainPanel = new JPanel(new BorderLayout());

    spectrumTracePanel = new JPanel();
    spectrumTracePanel.setLayout(new BorderLayout());

    Container chartPanel =
        new BorderWrapper(spectrumTracePanel, getChartBorder(), true);

    mainPanel.add(chartPanel, BorderLayout.CENTER);

    JComponent panel1 = makeTopPanel();
    JComponent panel2 = makeSecondPanel();
    // GridLayout(0, 1) stacks the readout rows in a single column of equal-height rows, as many as
    // are added.
    JPanel topTwoPanels = new JPanel(new GridLayout(0, 1));
    topTwoPanels.setBackground( null);
    topTwoPanels.add(panel1);
    topTwoPanels.add(panel2);

    // the current marker's readout gets a row of its own: a delta readout is long

    topTwoPanels.add(addLabel(makeMarkerDescriptionLabel(ELabel.LEFT)));

    JPanel spectrumAnalyzerCard = makeSpectrumAnalyzerCard();
    // Kept in a field as well as handed to spectralChartCard, so updateChartMeasurements can set
    // its OBW and IA overlays directly.
    spectrogram = new Spectrogram(256);
    spectralChartCard = new SpectralChartPanel(spectrogram,
        new SpectrumLineChart(), spectrogramTraceChartStartFreqLabel,
        spectrogramTraceChartStopFreqLabel);

    cardLayout = new CardLayout();
    cardPanel = new JPanel(cardLayout);
    cardPanel.setBackground( null);

    cardPanel.add(spectrumAnalyzerCard, CARD_SPECTRUM);
    cardPanel.add(spectralChartCard, CARD_SPECTROGRAM);

    // add the topTwoPanels and the card layout with the two
    // different views (trace chart or spectrogram) to the spectrum trace panel

    spectrumTracePanel.add(topTwoPanels, BorderLayout.NORTH);
    spectrumTracePanel.add(cardPanel, BorderLayout.CENTER);

    // Both metrics panels are built up front, but updateMetricsView attaches one to mainPanel only
    // once a measurement reports IA or OBW on.
    iaMetrics = new IaMetrics();
    obwMetrics = new ObwMetrics();

    iaMetricsPanel = new BorderWrapper(iaMetrics,
        MeasurementMetrics.BORDER, true);

    obwMetricsPanel = new BorderWrapper(obwMetrics,
        MeasurementMetrics.BORDER, true);

    // Each call registers the listener and fires it once with the actuator's current value, so
    // labels and x ranges are set before any change arrives.
    addValueListenerAndInitialize(
        settings.getStartFreq(), startFrequencyValueListener);

    addValueListenerAndInitialize(
        settings.getCenterFrequency(), centerFrequencyValueListener);

    addValueListenerAndInitialize(
        settings.getStopFreq(), stopFrequencyValueListener);

    updateChartVerticalRange();

    settings.getSpectrogramEnabled().addValueListener(
        spectrogramEnabledListener);

    settings.getSpectrogramPalette().addValueListener(
        spectrogramPaletteListener);

    // Palette and visible card are applied once now, because the two listeners registered above
    // only react to later changes.
    updateSpectrogramPalette();
    updateViewMode();

    // hook up the index-stepping validator for the IA center frequency

    iaCfValidatorIndexStepping = new IndexSteppingValidator(this);
    // The validator already on the IA centre frequency is saved before it is replaced, because
    // dispose puts it back.
    iaCfValidatorBefore = settings.getIaCf().getValidator();
    settings.getIaCf().setValidator(iaCfValidatorIndexStepping);
}

/**
 * Docks at most one metrics panel in BorderLayout.SOUTH, checking OBW first and then IA, so with
 * both on the IA block removes the OBW panel and the IA panel is the one left showing. Every add
 * or remove is followed by validate so the layout is recomputed.
 */
private void updateMetricsView()
{
    if(measurement.getObwOnOff() == 1)
    {
        if(!mainPanel.isAncestorOf(obwMetricsPanel))
        {
            mainPanel.remove(iaMetricsPanel);
            mainPanel.add(obwMetricsPanel, BorderLayout.SOUTH);
            mainPanel.validate();
            obwMetricsPanel.repaint();
        }
    }
    else
        {
        if(mainPanel.isAncestorOf(obwMetricsPanel))
            {
            mainPanel.remove(obwMetricsPanel);
            mainPanel.validate();
            }
        }

    if (measurement.getIaOnOff() == 1)
        {
        if (!mainPanel.isAncestorOf(iaMetricsPanel))
            {
            mainPanel.remove(obwMetricsPanel);
            mainPanel.add(iaMetricsPanel, BorderLayout.SOUTH);
            mainPanel.validate();
            iaMetricsPanel.repaint();
            }
        }
    else
        {
        if (mainPanel.isAncestorOf(iaMetricsPanel))
            {
            mainPanel.remove(iaMetricsPanel);
            mainPanel.validate();
            }
        }

    // With IA on, both branches pass the measurement to iaMetrics; only in spectrogram mode is the
    // panel also repainted here.
    if ((measurement.getIaOnOff() == 1) && isSpectrogramMode())
        {
        iaMetrics.setMeasurement(measurement);
        iaMetricsPanel.repaint();
        }
    else
        {
        if(measurement.getIaOnOff() == 1)
            {
            iaMetrics.setMeasurement(measurement);
            }
        }

    // Same rule for OBW: the measurement is always handed over when OBW is on, and the repaint
    // happens only in spectrogram mode.
    if ((measurement.getObwOnOff() == 1) &&
        isSpectrogramMode())
        {
        obwMetrics.setMeasurement(measurement);
        obwMetricsPanel.repaint();
        }
    else
        {
        if(measurement.getObwOnOff() == 1)
            {
            obwMetrics.setMeasurement(measurement);
            }
        }
}

/**
 * Listeners are removed from the shared settings instance, and the IA centre frequency gets its
 * validator back, so a disposed analyzer is no longer called or kept reachable by it.
 */
public void dispose()
    {
    SpectrumMeasurementSettings settings =
        SpectrumMeasurementSettings.instance();

    settings.getStartFreq().removeValueListener(startFrequencyValueListener);
    settings.getCenterFrequency().removeValueListener(
        centerFrequencyValueListener);
    settings.getStopFreq().removeValueListener(stopFrequencyValueListener);

    settings.getSpectrogramEnabled().removeValueListener(
        spectrogramEnabledListener);

    settings.getSpectrogramPalette().removeValueListener(
        spectrogramPaletteListener);
    // The saved validator is restored before super.dispose runs, so the actuator stops routing
    // validation through this analyzer.
    settings.getIaCf().setValidator(iaCfValidatorBefore);

    super.dispose();
    }

/**
 * The line chart is set to a manual x range, so its span comes only from the start and stop
 * listeners. Two dynamic labels are pinned at fixed pixel offsets, and the start, centre and stop
 * labels sit beneath it.
 */
private JPanel makeSpectrumAnalyzerCard()
    {
    chart = new SpectrumLineChart();

    chart.setManualXRange(true);

    chart.addDLabel(
        new AverageDynamicLabel(0, 1, 6), -5, 20, Color.white);

    chart.addDLabel(
        new RangeControlDynamicLabel(2, 3), 5, 20, Color.white);


    JPanel result = new JPanel(new BorderLayout());

    result.setBackground( null);

    result.add(chart, BorderLayout.CENTER);

    result.add(createBottomPanel(), BorderLayout.SOUTH);

    return result;
    }

/**
 * Runs from the constructor and on every spectrogram-enabled change; only the switch to spectrum
 * mode frees the spectral chart's buffer.
 */
private void updateViewMode()
    {
    String card;
    if (isSpectrogramMode())
        {
        card = CARD_SPECTROGRAM;
        }
    else
        {
        card = CARD_SPECTRUM;

        // free the spectral chart's image buffer to help conserve memory

        spectralChartCard.getSpectralChart().releaseImageBuffer();
        }

    cardLayout.show(cardPanel, card);
    }

/**
 * The palette setting is used directly as an index into SpectralChart.getAllPalettes(), so it must
 * lie between 0 and the array length minus one, and a fresh palette is created on each change.
 */
private void updateSpectrogramPalette()
    {
    SpectralChart.PaletteMaker[] allPalettes = SpectralChart.getAllPalettes();

    int palette = SpectrumMeasurementSettings.instance()
                    .getSpectrogramPalette()
                    .intValue();

    spectralChartCard.getSpectralChart().setPalette(
        allPalettes[palette].createPalette());
    }

private ValueListener spectrogramEnabledListener =
    new ValueListener()
        {
        public void valueChanged(ValueInterface vi)
            {
            updateViewMode();
            }
        };

private ValueListener spectrogramPaletteListener =
    new ValueListener()
        {
        public void valueChanged(ValueInterface vi)
            {
            updateSpectrogramPalette();
            }
        };

/**
 * In spectrogram mode automatic full painting is turned off, leaving it to
 * updateChartMeasurements, which thins repaints by the frame-skip setting.
 */
protected boolean shouldMeasurementReceivedAutomaticallyPaintEverything()
    {
    return !isSpectrogramMode();
    }

private boolean isSpectrogramMode()
    {
    return SpectrumMeasurementSettings.instance()
        .getSpectrogramEnabled().booleanValue();
    }

private void addValueListenerAndInitialize(Actuator actuator,
    ValueListener valueListener)
    {
    actuator.addValueListener(valueListener);
    valueListener.valueChanged(actuator);
    }

private JComponent createBottomPanel()
    {
    // GridLayout(1, 0) lays the three labels out in one row of equal-width cells.
    JPanel result = new JPanel(new GridLayout(1, 0));

    result.setBackground( null);


    result.add(configureLabel(startFrequencyLabel));
    result.add(configureLabel(centerFrequencyLabel));
    result.add(configureLabel(stopFrequencyLabel));

    return result;
    }


private ELabel configureLabel(ELabel label)
    {
    // Only the preferred size is set; the 80-pixel width is a hint that the surrounding grid can
    // stretch.
    label.setPreferredSize(new Dimension(80, textHeight));

    return label;
    }


protected JComponent makeTopPanel()
    {
    float[][] sizes = { {80, -1}, {-2}};

    TableLayout layout = new TableLayout(sizes);

    JPanel result = new JPanel(layout);

    result.add(
        addLabel(new StartFrequencyDynamicLabel(
            ELabel.LEFT, VALUE_COLOR, VALUE_FONT)), "0,0");

    result.add(addLabel(new StopFrequencyDynamicLabel(
        ELabel.RIGHT, VALUE_COLOR, VALUE_FONT)), "1,0");

    result.setBackground( null);

    return result;
    }

protected JComponent makeSecondPanel()
    {
    // Reference level, scale per division and sweep time readouts are placed left, centre and
    // right in one row.
    float[][] sizes = { {-1, -1, -1}, {-2}};
    TableLayout layout = new TableLayout(sizes);

    JPanel result = new JPanel(layout);
    result.add(
        addLabel(new RefLevelDynamicLabel(
            ELabel.LEFT, VALUE_COLOR, VALUE_FONT)), "0,0");

    result.add(
        addLabel(new ScaleDivDynamicLabel(
            ELabel.CENTER, VALUE_COLOR, VALUE_FONT)), "1,0");

    result.add(
        addLabel(new SweepTimeDynamicLabel(
            ELabel.RIGHT, VALUE_COLOR, VALUE_FONT)), "2,0");

    result.setBackground( null);

    return result;
    }

/**
 * The bottom edge is refLevel - scaleDiv × TraceChart.DIVISIONS; a reference level of -20 with 5
 * per division gives -20 - 5 × DIVISIONS. The same top and bottom go to both the line chart and
 * the spectrogram panel.
 */
public void updateChartVerticalRange()
    {
    SpectrumMeasurementSettings settings = SpectrumMeasurementSettings.instance();
    int refLevel = getRefLevel();
    int scaleDiv = settings.getScaleDiv().intValue();
    int bottom = refLevel - scaleDiv * TraceChart.DIVISIONS;

    chart.setVerticalRange(refLevel, bottom);

    // keep the spectrogram in the same range

    spectralChartCard.setVerticalRange(refLevel, bottom);
    }

final int getRefLevel()
    {
    return SpectrumMeasurementSettings.instance().getRefLevel().intValue();
    }

public Measurement getMeasurement()
    {
    return measurement;
    }

protected Component getPane()
    {
    return mainPanel;
    }

/**
 * m must be a SpectrumMeasurement or the cast throws ClassCastException. The old measurement is
 * recycled before being replaced, and the labels take the measurement's own start, centre and stop
 * rather than the current settings.
 */
protected void setMeasurement(Measurement m)
    {
    if (measurement != null)
        measurement.recycle();
    measurement = (SpectrumMeasurement) m;

    //set the frequency label values

    String startFreq = freqStrategy.format(measurement.getStartFrequency());
    String stopFreq = freqStrategy.format(measurement.getStopFrequency());
    startFrequencyLabel.setChunk(0, startFreq);
    stopFrequencyLabel.setChunk(0, stopFreq);
    centerFrequencyLabel.setChunk(0,
        Text.Center + " " + freqStrategy.format(measurement.getCenterFrequency()));

    // frequency labels shown with the spectrogram's trace chart

    spectrogramTraceChartStartFreqLabel.setChunk(0, startFreq);
    spectrogramTraceChartStopFreqLabel.setChunk(0, stopFreq);

    // The metrics panels are reconciled with this measurement's IA and OBW flags only after the
    // labels have been set.
    updateMetricsView();
    }

/**
 * The spectral chart gets the same marker list as the line charts, so markers match in both views.
 */
protected void doUpdateChartMarkers()
    {
    super.doUpdateChartMarkers();

    spectralChartCard.getSpectralChart().setMarkers(
        getMarkerButtonFactory().getMarkers());
    }

/**
 * A trace is added to the spectrogram when the capture interval has passed. With an interval
 * setting of 2 seconds and a last capture at 10,000 ms, the next trace is added at or after 12,000
 * ms; an interval of 0 adds every measurement. Traces are added even on frames whose repaint is
 * skipped.
 */
protected void updateChartMeasurements()
    {
    // repaint the spectrogram's trace chart together with the
    // spectrogram chart so that both views stay in sync

    SpectrumMeasurementSettings settings =
        SpectrumMeasurementSettings.instance();

    // capture interval in milliseconds

    long captureIntervalMillis =
        settings.getSpectrogramCaptureInterval().longValue() * 1000;

    long currentTimeMillis = System.currentTimeMillis();

    boolean addTrace;
    if (captureIntervalMillis == 0)
        {
        // do not wait

        addTrace = true;
        }
    else
        {
        long lastSpectrogramTraceCapturedAt =
            this.lastSpectrogramTraceCapturedAt;

        // A last-capture time of 0 or less means nothing has been captured yet, so the trace is
        // taken at once.
        if (lastSpectrogramTraceCapturedAt <= 0)
            {
            addTrace = true;
            }
        else
            {
            addTrace = currentTimeMillis >=
                (lastSpectrogramTraceCapturedAt + captureIntervalMillis);
            }
        }

    if (addTrace)
        {
        spectralChartCard.addTrace(measurement.getTrace());
        this.lastSpectrogramTraceCapturedAt = currentTimeMillis;
        }

    boolean repaint = true;

    // With frame skip 2 the counter goes 0 and 1 with no repaint, then at 2 the charts repaint and
    // the counter resets, so one call in three repaints; with skip 0 every call repaints.
    if (isSpectrogramMode())
        {
        int spectrogramFrameSkip = settings.getSpectrogramFrameSkip().intValue();

        if (spectrogramFrameCounter >= spectrogramFrameSkip)
            {
            spectralChartCard.getTraceChart().repaint();
            spectralChartCard.getSpectralChart().repaint();

            // reset

            spectrogramFrameCounter = 0;
            }
        else
            {
            repaint = false;
            spectrogramFrameCounter++;
            }
        }

    // In spectrum mode repaint stays true, so the inherited update and the overlay updates run on
    // every measurement.
    if (repaint)
        {
        super.updateChartMeasurements(); //warning this call depends on the measurement being set

        if(measurement.getObwOnOff()==1)
        {
            spectrogram.setObw(measurement.getObwStart(), measurement.getObwStop());
        }
        else
        {
            // Passing -1 for both ends is what this code sends when OBW is off.
            spectrogram.setObw(-1, -1);
        }

        if(measurement.getIaOnOff()==1)
        {
            // The IA centre frequency is converted to a trace index, because the spectrogram's IA
            // mark is set by index and not by frequency.
            long iaCf= measurement.getIaCf();
            int index = measurement.getIndexForXValue(iaCf);
            spectrogram.setIa(index);
        }
        else
        {
            spectrogram.setIa(-1);
        }
    }
    }

protected TraceChart getChart()
    {
    return chart;
    }

public MeasurementMetrics getMeasurementMetrics()
    {
    // IA is checked before OBW, matching updateMetricsView, so with both on the IA metrics are
    // returned; with neither on the result is null.
    if(measurement.getIaOnOff() == 1)
    {
        return iaMetrics;
    }
    else if(measurement.getObwOnOff() == 1)
    {
        return obwMetrics;
    }
    else
    {
        return null;
    }
    }

/**
 * Both the line chart and the spectrogram's trace chart are returned, so whatever the caller
 * applies to the charts reaches both views.
 */
protected TraceChart[] getCharts()
    {
    // include the trace chart shown with the spectrogram

    return new TraceChart[] { chart, spectralChartCard.getTraceChart() };
    }

/** Create the tab delimitable readings
 **/
public TabDelimitable[] createReadingFields()
{
    // Returns null when trace saving is off and neither IA nor OBW is on. Otherwise the array is
    // metrics rows, then three header rows and one row per trace point when saving traces. For
    // example, 5 IA rows and a 401-point trace give 409 entries: metrics at 0–4, headers at 5–7,
    // trace from 8.
    if((SystemMeasurementSettings.instance().getSaveIncludeTraceActuator().intValue() == 0) && (measurement.getIaOnOff() == 0) && (measurement.getObwOnOff() == 0))
    {
        return null;
    }

    //first get main variables into an array
    //then add optional trace data if necessary


    int saveTraceFlag = 0;

    // Any setting other than 1 leaves trace rows out, even though the early return above only
    // tests for 0.
    if(SystemMeasurementSettings.instance().getSaveIncludeTraceActuator().intValue() == 1)
    {
        saveTraceFlag = 1;
    }

    int numberOfTraceDataFields = measurement.getTrace().length;
    int startArrayIndex = 0;

    TabDelimitable[] returnArray = null;

    if(measurement.getIaOnOff() == 1)
    {
        int iaMetricsLength = iaMetrics.getTabDelimitables().length;

        if(saveTraceFlag == 1)
        {
            //with IA and trace data plus three header rows

            returnArray = new TabDelimitable[iaMetrics.getTabDelimitables().length + numberOfTraceDataFields + 3];
        }
        else
        {
            //with IA no trace data
            returnArray = new TabDelimitable[iaMetrics.getTabDelimitables().length];
        }

        // Metrics rows fill the front of the array, and startArrayIndex then marks where the trace
        // section begins.
        for(int i=0; i<iaMetricsLength; i++)
        {
            returnArray[i] = iaMetrics.getTabDelimitables()[i];
        }

        startArrayIndex = iaMetricsLength;
    }
    else if(measurement.getObwOnOff() == 1)
    {
        int obwMetricsLength = obwMetrics.getTabDelimitables().length;

        if(saveTraceFlag == 1)
        {
            //with OBW and trace data plus three header rows

            returnArray = new TabDelimitable[obwMetrics.getTabDelimitables().length + numberOfTraceDataFields + 3];
        }
        else
        {
            //with OBW no trace data
            returnArray = new TabDelimitable[obwMetrics.getTabDelimitables().length];
        }

        for(int i=0; i<obwMetricsLength; i++)
        {
            returnArray[i] = obwMetrics.getTabDelimitables()[i];
        }
        startArrayIndex = obwMetricsLength;
    }
    else
    {
        // trace data plus three header rows

        returnArray = new TabDelimitable[numberOfTraceDataFields + 3];

    }

    //add the trace data elements

    //trace should be the last element in the array
    //always

    if(saveTraceFlag == 1)
    {
        // Blank line, title and column header rows, each advancing startArrayIndex so the trace
        // rows start right after them.
        returnArray[startArrayIndex++] = new TraceSaveTabDelimitable("");

        returnArray[startArrayIndex++] = new TraceSaveTabDelimitable("Trace Data");
        returnArray[startArrayIndex++] = new TraceSaveTabDelimitable("X-AXIS\t\tY-AXIS");

        // Fills the trace rows from startArrayIndex to the end of the array, with the x values in
        // Hz and the y values in decibels.
        TraceSaveTabDelimitable.fillTabDelimitables(measurement, "Trace",
            freqStrategyTraceSave, 1, decibelStrategy, returnArray,
            startArrayIndex);
        }


    //return combined array
    return returnArray;
    }

/**
 * On-screen values use the one-decimal decibel strategy.
 */
public NumberFieldStrategy getYAxisNormalStrategy()
    {
    return decibelStrategy;
    }
public NumberFieldStrategy getYAxisDeltaStrategy()
    {
    return deltaDecibelStrategy;
    }
/**
 * The x axis uses the inherited freqStrategy, the same one used for the frequency labels.
 */
public NumberFieldStrategy getXAxisStrategy()
    {
    return freqStrategy;
    }

/**
 * Only the spectrogram history is cleared; the current measurement and the line chart stay as they
 * are.
 */
public void clearSpectrogramHistory()
    {
    spectralChartCard.clearSpectrogramHistory();
    }

/**
 * Outside spectrogram mode the print area shrinks to spectrumTracePanel. Its bounds are relative
 * to its parent, so the incoming origin is added: incoming bounds at (100, 50) and a panel at (8,
 * 8) give (108, 58) with the panel's width and height.
 */
public Image filterPrintImage(Image image, Rectangle bounds)
    {
    // in spectrogram mode the entire window is printed

    if (!isSpectrogramMode())
        {
        // use the bounds of spectrumTracePanel, offset by the original origin

        int x = bounds.x;
        int y = bounds.y;

        bounds = spectrumTracePanel.getBounds();

        bounds.x += x;
        bounds.y += y;
        }

    return super.filterPrintImage(image, bounds);
    }

}
