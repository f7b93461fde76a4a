/*
 * Builds every spectrum actuator once, registers it with the base settings and sets its limits and
 * starting values. Two listeners keep the frequency range consistent. A change to centre or span
 * recomputes start and stop; a change to start or stop recomputes centre and span. A shared
 * linking flag stops each listener from setting off the other. Both also refresh the automatic
 * step, a tenth of the span, which becomes the centre frequency's increment when the global
 * settings choose automatic stepping. update() raises a reading flag so values taken from the
 * instrument are not sent back.
 */
package britevan.measurement;

import britevan.gui.analyzer.SpectralChart;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.Text;
import britevan.util.chanstd.BandSelector;

/**
 * Singleton with the spectrum analyzer actuators. The frequency range can be set as center and
 * span or as start and stop; each pair follows the other on the screen.
 */
public class SpectrumMeasurementSettings extends MeasurementSettings
{
    public static final String TOPIC_SPECTRUM = "spectrum";
    /**
     * Evaluates to "display.spectrum"; the scale, reference level and spectrogram actuators are
     * keyed here.
     */
    static final String DISPLAY_TOPIC = "display." + TOPIC_SPECTRUM;

    private static SpectrumMeasurementSettings instance;

    /**
     * 10000 thousandths is 10 dB per division.
     */
    private final ScaleDivActuator scaleDiv = new ScaleDivActuator(DISPLAY_TOPIC, 10000);
    /**
     * The reference level is handed the scale actuator it works with, plus the unit dBm and the
     * bounds -100000 and 100000.
     */
    private final LongActuator refLevel = LongActuator.createRefLevelActuator(DISPLAY_TOPIC, 0, "dBm", -100000, 100000, scaleDiv);
    private final FrequencyActuator centerFrequency = CenterFrequencyActuator.createCenterFrequencyActuator(TOPIC_SPECTRUM, "cf");
    private final FrequencyActuator span = FrequencyActuator.createKilohertz(TOPIC_SPECTRUM, "span", Text.Span);
    private final FrequencyActuator startFreq = FrequencyActuator.createKilohertz(TOPIC_SPECTRUM, "start", Text.Start_Freq);
    private final FrequencyActuator stopFreq = FrequencyActuator.createKilohertz(TOPIC_SPECTRUM, "stop", Text.Stop_Freq);
    /** A tenth of the span: the frequency step while the automatic step is chosen. */
    private final FrequencyActuator calculatedAutoFrequencyStep = new FrequencyActuator("", "", Text.Freq_Step);

    /** 0 automatic, 1 the resolution bandwidth set by the user. */
    private final ListActuator autoResBandWidth = new ListActuator(TOPIC_SPECTRUM, "rbwAuto", Text.Res_BW,
            new Value[] {Value.createValue(Text.Auto, 0), Value.createValue(Text.Manual, 1)});
    private final FrequencyActuator resBandWidth = FrequencyActuator.createHectohertz(TOPIC_SPECTRUM, "rbw", Text.Res_BW);

    private final LongActuator rfInLoss = LongActuator.createLoss(TOPIC_SPECTRUM, "atten", Text.RF_IN_Loss, 0);
    private final ListActuator averaging = ListActuator.createStandardAveraging(TOPIC_SPECTRUM);
    private final LongActuator numAverages = LongActuator.createNumAverages(TOPIC_SPECTRUM, 100);
    private final ListActuator sensitivity = ListActuator.createSensitivity(TOPIC_SPECTRUM);
    private final ListActuator rangeHold = ListActuator.createRangeHold(TOPIC_SPECTRUM);
    private final LongActuator rangeUpDown = new LongActuator(TOPIC_SPECTRUM, "rangeUpDown", "RangeUpDown");

    // occupied bandwidth
    private final ListActuator occupiedBw = new ListActuator(TOPIC_SPECTRUM, "obw", Text.Occupied_n_BW, createOnOffValueSet());
    private final LongActuator obwPower = new LongActuator(TOPIC_SPECTRUM, "obwPercent", Text.Occupied_PWR, 99L);

    // interference analysis
    private final ListActuator intfAn = new ListActuator(TOPIC_SPECTRUM, "intfAn", Text.Interference_n_ID, createOnOffValueSet());
    private final FrequencyActuator iaCf = FrequencyActuator.createKilohertz(TOPIC_SPECTRUM, "iaCf", Text.Signal_n_Pointer);
    /** 0 automatic threshold, 1 the threshold set by the user. */
    private final ListActuator iaAutoThres = new ListActuator(TOPIC_SPECTRUM, "iaThresAuto", Text.Threshold,
            new Value[] {Value.createValue(Text.Auto, 0), Value.createValue(Text.Manual, 1)});
    private final LongActuator iaThreshold = LongActuator.createPower(TOPIC_SPECTRUM, "iaThreshold", Text.Threshold,
            new RangeValidator(-120000L, 20000L, 2), "dBm", 1000);

    // spectrogram
    private final ListActuator spectrogramEnabled = new ListActuator(DISPLAY_TOPIC, "spectrogramEnabled", Text.Spectrogram, createOnOffValueSet());
    private final ListActuator spectrogramPalette = new ListActuator(DISPLAY_TOPIC, "spectrogramPalette", Text.Palette,
            SpectralChart.createPaletteValues());
    /** Seconds between captured traces; 0 captures every trace. */
    private final LongActuator spectrogramCaptureInterval = new LongActuator(DISPLAY_TOPIC, "spectrogramCaptureInterval",
            Text.Capture_n_Interval, new UnitsConversion("sec"));
    private final LongActuator spectrogramFrameSkip = new LongActuator(DISPLAY_TOPIC, "spectrogramFrameSkip", Text.Frame_Skip);

    /** True while one pair of the frequency range is being set from the other. */
    private boolean linking;
    /** True while values read from the instrument are taken in, one after the other. */
    private boolean reading;

    private SpectrumMeasurementSettings()
    {
        super(TOPIC_SPECTRUM);

        add(scaleDiv);
        add(refLevel);
        add(centerFrequency);
        add(span);
        add(startFreq);
        add(stopFreq);
        add(autoResBandWidth);
        add(resBandWidth);
        add(rfInLoss);
        add(averaging);
        add(numAverages);
        add(sensitivity);
        add(rangeHold);
        add(rangeUpDown);
        add(occupiedBw);
        add(obwPower);
        add(intfAn);
        add(iaCf);
        add(iaAutoThres);
        add(iaThreshold);
        add(spectrogramEnabled);
        add(spectrogramPalette);
        add(spectrogramCaptureInterval);
        add(spectrogramFrameSkip);

        // The toggle and stashed value come from the global display settings, not from this class;
        // only the live input loss is owned here.
        makeStashedLossActuatorSet(DisplayGlobalMeasurementSettings.instance().getInLossToggle(), rfInLoss,
                DisplayGlobalMeasurementSettings.instance().getStashingInLoss());

        // Centre, start, stop and the IA pointer share the calibrated frequency limits.
        setValidatorToFreqCalLimits(centerFrequency);
        setValidatorToFreqCalLimits(startFreq);
        setValidatorToFreqCalLimits(stopFreq);
        setValidatorToFreqCalLimits(iaCf);
        // The span may go from 0 up to the upper calibration limit, so a zero span passes the
        // validator.
        span.setValidator(new RangeValidator(0L, getFreqLimit("freqCalULimit")));
        resBandWidth.setValidator(new RangeValidator(100L, 3000000L));
        // The OBW power percentage runs from 1 to 99; its 99 starting value sits at the top of
        // that range.
        obwPower.setValidator(new RangeValidator(1L, 99L));
        obwPower.setConversion(new UnitsConversion("%"));
        obwPower.setPalette(Palette.createUnsignedInteger());
        // The capture interval runs from 0 to 3600 seconds, one hour; frame skip runs from 0 to
        // 100.
        spectrogramCaptureInterval.setValidator(new RangeValidator(0L, 3600L));
        spectrogramCaptureInterval.setPalette(Palette.createUnsignedInteger());
        spectrogramFrameSkip.setValidator(new RangeValidator(0L, 100L));
        spectrogramFrameSkip.setPalette(Palette.createUnsignedInteger());
        // -60000 is a -60 dBm starting threshold, inside the -120000 to 20000 range above.
        iaThreshold.setValue(-60000);

        // Declared final so the anonymous listeners below can read it.
        final DisplayGlobalMeasurementSettings global = DisplayGlobalMeasurementSettings.instance();
        new FreqChanActuatorConfigurator(centerFrequency, global.getChanFreqUnits(), global.getChanStd(),
                global.getChannelStep(), global.getFrequencyStep(), BandSelector.getGlobalBandSelector());

        // with the automatic step chosen, the center frequency steps by a tenth of the span
        ValueListener autoStepListener = new ValueListener()
        {
            public void valueChanged(ValueInterface vi)
            {
                // The increment is replaced only when both global values read 0; otherwise it is
                // left as it was. With the default 20000000 span the step is 2000000.
                if (global.getChanFreqUnits().intValue() == 0 && global.getFrequencyAutoStepEnabled().intValue() == 0)
                    centerFrequency.setIncrement(calculatedAutoFrequencyStep.intValue());
            }
        };
        // The listener is hooked to every value this decision reads, so the increment follows a
        // change to any of them.
        global.getChanFreqUnits().addValueListener(autoStepListener);
        global.getFrequencyStep().addValueListener(autoStepListener);
        global.getFrequencyAutoStepEnabled().addValueListener(autoStepListener);
        calculatedAutoFrequencyStep.addValueListener(autoStepListener);

        ValueListener centerSpanListener = new ValueListener()
        {
            public void valueChanged(ValueInterface vi)
            {
                // Both listeners raise this flag while they write the other pair; returning here
                // stops the writes from echoing back and forth.
                if (linking)
                    return;
                linking = true;
                // For example, centre 1000000000 and span 20000000 give start 990000000 and stop
                // 1010000000. An odd span loses 1 to integer division: span 5 around centre c
                // gives c-2 and c+2, a width of 4.
                startFreq.setValue(centerFrequency.longValue() - span.longValue() / 2);
                stopFreq.setValue(centerFrequency.longValue() + span.longValue() / 2);
                // at a band edge start or stop is held in the range: centre and span follow the sweep
                if (!reading && (startFreq.longValue() != centerFrequency.longValue() - span.longValue() / 2
                        || stopFreq.longValue() != centerFrequency.longValue() + span.longValue() / 2))
                {
                    // Say centre 1000000 and span 4000000 ask for start -1000000 and start is held
                    // at 0 with stop 3000000. Then centre 1500000 and span 3000000 are sent.
                    // linking is still true here, so any listener call these sends cause returns
                    // at once.
                    centerFrequency.send((startFreq.longValue() + stopFreq.longValue()) / 2);
                    span.send(stopFreq.longValue() - startFreq.longValue());
                }
                // Cleared before the step update, because only the step listener reacts to it and
                // that listener never touches the range.
                linking = false;
                calculatedAutoFrequencyStep.setValue(span.longValue() / 10);
            }
        };
        ValueListener startStopListener = new ValueListener()
        {
            public void valueChanged(ValueInterface vi)
            {
                if (linking)
                    return;
                linking = true;
                // Start 990000000 and stop 1010000000 give centre 1000000000 and span 20000000.
                // Nothing is sent here; centre and span only follow.
                centerFrequency.setValue((startFreq.longValue() + stopFreq.longValue()) / 2);
                span.setValue(stopFreq.longValue() - startFreq.longValue());
                linking = false;
                calculatedAutoFrequencyStep.setValue(span.longValue() / 10);
            }
        };
        centerFrequency.addValueListener(centerSpanListener);
        span.addValueListener(centerSpanListener);
        startFreq.addValueListener(startStopListener);
        stopFreq.addValueListener(startStopListener);

        // The centre is set first and the span second. The span call then sets start and stop to
        // 990000000 and 1010000000 through the centre/span listener.
        centerFrequency.setValue(1000000000L);
        span.setValue(20000000L);

        refresh();
    }

    /**
     * Builds the instance on the first call, with no locking; every later call returns the same
     * object.
     */
    public static SpectrumMeasurementSettings instance()
    {
        if (instance == null)
        {
            instance = new SpectrumMeasurementSettings();
        }
        return instance;
    }

    /** Centre and span read back are taken as they are, though the centre comes before the span. */
    public void update(Command command)
    {
        // The flag covers only the base update, so while values are read in, the centre/span
        // listener updates start and stop but sends nothing back.
        reading = true;
        super.update(command);
        reading = false;
    }

    public LongActuator getScaleDiv() { return scaleDiv; }
    public LongActuator getRefLevel() { return refLevel; }
    public FrequencyActuator getCenterFrequency() { return centerFrequency; }
    public FrequencyActuator getSpan() { return span; }
    public FrequencyActuator getStartFreq() { return startFreq; }
    public FrequencyActuator getStopFreq() { return stopFreq; }
    public FrequencyActuator getCalculatedAutoFrequencyStep() { return calculatedAutoFrequencyStep; }
    public ListActuator getAutoResBandWidth() { return autoResBandWidth; }
    public FrequencyActuator getResBandWidth() { return resBandWidth; }
    public LongActuator getRfInLoss() { return rfInLoss; }
    public ListActuator getAveraging() { return averaging; }
    public LongActuator getNumAverages() { return numAverages; }
    public ListActuator getSensitivity() { return sensitivity; }
    public ListActuator getRangeHold() { return rangeHold; }
    public LongActuator getRangeUpDown() { return rangeUpDown; }
    public ListActuator getOccupiedBw() { return occupiedBw; }
    public LongActuator getObwPower() { return obwPower; }
    public ListActuator getIntfAn() { return intfAn; }
    public FrequencyActuator getIaCf() { return iaCf; }
    public ListActuator getIaAutoThres() { return iaAutoThres; }
    public LongActuator getIaThreshold() { return iaThreshold; }
    public ListActuator getSpectrogramEnabled() { return spectrogramEnabled; }
    public ListActuator getSpectrogramPalette() { return spectrogramPalette; }
    public LongActuator getSpectrogramCaptureInterval() { return spectrogramCaptureInterval; }
    public LongActuator getSpectrogramFrameSkip() { return spectrogramFrameSkip; }
}
