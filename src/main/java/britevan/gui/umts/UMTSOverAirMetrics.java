/*
 * Defines the figures on the UMTS over-air screen as a three-by-five grid of value sources, keyed
 * by the named reading constants of UMTSOverAirMeasurement. Most sources read one reading
 * directly. The scrambling code source swaps in a manually configured code when automatic
 * detection is off. The three amplifier-capacity sources fetch computed capacities from the
 * measurement and blank themselves when the system setting to display amplifier capacity is off.
 * Validity of the whole set comes from the CDP_VALID reading, and grayable sources ask
 * shouldGrayOutValues for their text color.
 */
package britevan.gui.umts;

import britevan.gui.DecibelStrategy;
import britevan.gui.FixedPointNumberFieldStrategy;
import britevan.gui.FrequencyStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.metrics.BasicMeasurementMetrics;
import britevan.gui.metrics.ValueSource;
import britevan.measurement.SystemMeasurementSettings;
import britevan.measurement.UMTSOverAirMeasurementSettings;
import britevan.measurement.umts.UMTSOverAirMeasurement;
import britevan.util.Text;

import java.awt.Color;

/**
 * Metrics for the UMTS over-air measurement screen, which differ from those on the
 * UMTS screen.
 */
public class UMTSOverAirMetrics extends BasicMeasurementMetrics {

    /**
     * Driven by the over-air settings: only a scrambling-code-auto value of 1 uses the measured
     * code. Any other value reads MANUAL_SCRAMBLING_CODE instead and computes as if the
     * measurement were valid, so the configured code shows even when CDP_VALID is zero.
     */
    private class ScramblingCodeValueSource extends BasicMeasurementMetrics.ReadingValueSource {

    public ScramblingCodeValueSource(String name, NumberFieldStrategy strategy,
                     boolean priority, int index) {
        super(name, strategy, priority, index);

    }

    protected long getRawValue() {
        if (UMTSOverAirMeasurementSettings.instance().getScramblingCodeAuto().intValue() == 1) {
        return super.getRawValue();
        }
        // manual scrambling code: show the configured code
        return getUMTSOverAirMeasurement().getLongReadingValue(UMTSOverAirMeasurement.MANUAL_SCRAMBLING_CODE);

    }

    public void compute(boolean valid) {
        if (UMTSOverAirMeasurementSettings.instance().getScramblingCodeAuto().intValue() == 1) {
        super.compute(valid);
        } else {
        super.compute(true);
        }
    }
    }

    /**
     * Subclasses take their color from the enclosing metrics' shouldGrayOutValues, so overriding
     * that one method recolors every grayable source at once: gray when it returns true, black
     * otherwise.
     */
    protected abstract class GrayableValueSource extends ValueSource {
        public GrayableValueSource(String name, NumberFieldStrategy numberStrategy, boolean priority) {
            super(name, numberStrategy, priority);
        }

        public Color getValueColor() {
            return UMTSOverAirMetrics.this.shouldGrayOutValues() ? Color.gray : Color.black;
        }
    }

    /**
     * Shared by every instance of this class and by several sources, including all three
     * amplifier-capacity sources. Its " %" suffix carries a leading space, unlike the "%" suffix
     * used by the plain UMTS metrics.
     */
    static final NumberFieldStrategy percentStrategy = new FixedPointNumberFieldStrategy(1, " %");

    private abstract class MaybeBlankValueSource extends GrayableValueSource {
        public MaybeBlankValueSource(NumberFieldStrategy numberStrategy, String name) {
            super(name, numberStrategy, true);
        }

        /**
         * <p>If amplifier capacity display is turned off
         * (<code>SystemMeasurementSettings.displayAmpCap() == false</code>), then
         * set to <i>no results</i>, otherwise compute results as normal.
         * @param currentPageID passed on to the normal computation
         */
        public void compute(boolean currentPageID) {
            // displayAmpCap is checked on every compute, so turning the setting on or off takes
            // effect at the next update without rebuilding the sources.
            if (SystemMeasurementSettings.displayAmpCap()) {
                super.compute(currentPageID);
            } else {
                setResultsEmpty();
            }
        }
    }

    /**
     * A nonzero CDP_VALID reading means valid; zero makes the base class treat readings as invalid
     * unless a source ignores the valid flag.
     */
    protected boolean isMeasurementValid() {
        return getMeasurement().getIntegerReadingValue(UMTSOverAirMeasurement.CDP_VALID) != 0;
    }

    /**
     * <p>Values are never grayed out.
     * @return <code>false</code> to indicate values should never be grayed out
     */
    protected boolean shouldGrayOutValues() {
        return false;
    }

    /**
     * The cast throws ClassCastException if the measurement held by the base class is of any other
     * type. Both the amplifier-capacity sources and the manual scrambling code path rely on it.
     */
    private UMTSOverAirMeasurement getUMTSOverAirMeasurement() {
	    return (UMTSOverAirMeasurement) getMeasurement();
    }

    protected ValueSource[][] createValueSources() {
        NumberFieldStrategy frequencyStrategy = new FrequencyStrategy();
        DecibelStrategy decibelStrategy = new DecibelStrategy(1);
        DecibelStrategy relativeDecibelStrategy = new DecibelStrategy(1, true);
        NumberFieldStrategy dBcStrategy = new FixedPointNumberFieldStrategy(1, "dBc");

        // Frequency and channel power ignore the valid flag, so they stay visible when CDP_VALID
        // is zero. The reading-based sources fetch the constant passed as their last argument. The
        // amplifier-capacity sources have no reading index; each overrides getRawValue to ask the
        // measurement for a computed capacity.
        return new ValueSource[][] {
            {
                new ReadingValueSource(Text.Freq, frequencyStrategy, true, UMTSOverAirMeasurement.FREQUENCY).
                    setIgnoreValidFlag(true),
                new ReadingValueSource(Text.Freq_Error, FrequencyStrategy.createWithMaxDecimalPlaces(3),
                                       true, UMTSOverAirMeasurement.FREQUENCY_ERROR),
                new ScramblingCodeValueSource(Text.Scramble_Code, new NumberFieldStrategy(), true,
                                              UMTSOverAirMeasurement.SCRAMBLING_CODE),
                new ReadingValueSource(Text.Noise_Floor, decibelStrategy, true, UMTSOverAirMeasurement.NOISE_FLOOR),
                new ReadingValueSource(Text.Carr_Feedthru, dBcStrategy, true, UMTSOverAirMeasurement.CARRIER_FEEDTHROUGH)
            },
            {
                new ReadingValueSource(Text.EVM, percentStrategy, true, UMTSOverAirMeasurement.EVM),
                new ReadingValueSource(Text.PCDE, decibelStrategy, true, UMTSOverAirMeasurement.PCDE),
                new ReadingValueSource(Text.Utilization, percentStrategy, true, UMTSOverAirMeasurement.CURRENT_PERCENT_UTILIZATION),
                new ReadingValueSource(Text.Pk_Util, percentStrategy, true, UMTSOverAirMeasurement.PEAK_PERCENT_UTILIZATION),
                new ReadingValueSource(Text.Avg_Util, percentStrategy, true, UMTSOverAirMeasurement.AVERAGE_PERCENT_UTILIZATION)
            },
            {
                new ReadingValueSource(Text.Chan_Pwr, relativeDecibelStrategy, true, UMTSOverAirMeasurement.CHANNEL_POWER).
                    setIgnoreValidFlag(true),
                new ReadingValueSource(Text.CPICH, relativeDecibelStrategy, true, UMTSOverAirMeasurement.CPICH),
                new MaybeBlankValueSource(percentStrategy, Text.Amp_Cap) {
                    public long getRawValue() {
                        return getUMTSOverAirMeasurement().getCurrentPercentAmplifierCapacity();
                    }
                },
                new MaybeBlankValueSource(percentStrategy, Text.Pk_Amp_Cap) {
                    public long getRawValue() {
                        return getUMTSOverAirMeasurement().getPeakPercentAmplifierCapacity();
                    }
                },
                new MaybeBlankValueSource(percentStrategy, Text.Avg_Amp_Cap) {
                    public long getRawValue() {
                        return getUMTSOverAirMeasurement().getAveragePercentAmplifierCapacity();
                    }
                }
            }
        };
    }

}
