/*
 * Defines the figures on the UMTS measurement screen as a three-by-five grid of value sources.
 * Each source pulls a numbered reading from the current measurement and formats it through a
 * number strategy that several sources share. The base metrics class judges validity through
 * isMeasurementValid. The scrambling code source departs from the normal readings when the code is
 * set manually: it then takes a different reading and ignores the validity result.
 */
package britevan.gui.umts;

import britevan.gui.DecibelStrategy;
import britevan.gui.FixedPointNumberFieldStrategy;
import britevan.gui.FrequencyStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.metrics.BasicMeasurementMetrics;
import britevan.gui.metrics.ValueSource;
import britevan.measurement.UMTSMeasurementSettings;
import britevan.util.Text;

class UMTSMetrics extends BasicMeasurementMetrics {

    /**
     * Chooses between the measured code and a configured one from the scrambling-code-auto
     * setting, which is read again on every call. Only the value 1 counts as automatic, so 0 or
     * any other value takes the manual path.
     */
    private class ScramblingCodeValueSource extends BasicMeasurementMetrics.ReadingValueSource {

	public ScramblingCodeValueSource(String name, NumberFieldStrategy strategy, 
					 boolean priority, int index) {
	    super(name, strategy, priority, index);

	}

	protected long getRawValue() {
	    if (UMTSMeasurementSettings.instance().getScramblingCodeAuto().intValue() == 1) {
		return super.getRawValue();
	    } 
	    // manual scrambling code: show the configured code
	    return UMTSMetrics.this.getMeasurement().getLongReadingValue(20);

	}

	/**
	 * In manual mode it passes true whatever the measurement's validity, so the configured code
	 * still shows when the measurement reports no valid result.
	 */
	public void compute(boolean valid) {
	    if (UMTSMeasurementSettings.instance().getScramblingCodeAuto().intValue() == 1) {
		super.compute(valid);
	    } else {
		super.compute(true);
	    }
	}
    }

    /**
     * The measurement counts as valid whenever integer reading 3 is nonzero; a zero marks the
     * whole set invalid.
     */
    protected boolean isMeasurementValid() {
	return getMeasurement().getIntegerReadingValue(3) != 0;
    }

    protected ValueSource[][] createValueSources() {
        NumberFieldStrategy frequencyStrategy = new FrequencyStrategy();
        DecibelStrategy decibelStrategy = new DecibelStrategy(1);
        DecibelStrategy relativeDecibelStrategy = new DecibelStrategy(1, true);
        NumberFieldStrategy percentStrategy = new FixedPointNumberFieldStrategy(1, "%");
        NumberFieldStrategy dBcStrategy = new FixedPointNumberFieldStrategy(1, "dBc");

        // Each inner array is one row of five sources, and the last constructor argument is the
        // index of the reading fetched. Frequency and channel power set the ignore-valid flag, so
        // they stay on display while the measurement is invalid. The frequency, decibel and
        // relative decibel strategies are each shared by several sources.
        return new ValueSource[][] {
            {
                new ReadingValueSource(Text.Freq, frequencyStrategy, true, 19).
                    setIgnoreValidFlag(true),
                new ReadingValueSource(Text.Freq_Error, FrequencyStrategy.createWithMaxDecimalPlaces(3),
                                       true, 1),
                new ScramblingCodeValueSource(Text.Scramble_Code, new NumberFieldStrategy(), true,
                                              0),
                new ReadingValueSource(Text.Noise_Floor, decibelStrategy, true, 7),
                new ReadingValueSource(Text.Threshold, decibelStrategy, true, 14)
            },
            {
                new ReadingValueSource(Text.EVM, percentStrategy, true, 4),
                new ReadingValueSource(Text.PCDE, decibelStrategy, true, 5),
                new ReadingValueSource(Text.Carr_Feedthru, dBcStrategy, true, 6),
                new ReadingValueSource(Text.Chan_Pwr, relativeDecibelStrategy, true, 2).
                    setIgnoreValidFlag(true),
                new ReadingValueSource(Text.CPICH, relativeDecibelStrategy, true, 8)
            },
            {
                new ReadingValueSource(Text.DELTA_SYMBOL + " " + Text.P_CCPCH, decibelStrategy, true, 
                                       12),
                new ReadingValueSource(Text.DELTA_SYMBOL + " " + Text.S_CCPCH, decibelStrategy, true, 
                                       13),              
                new ReadingValueSource(Text.DELTA_SYMBOL + " " + Text.PICH, decibelStrategy, true,
                                       9),
                new ReadingValueSource(Text.DELTA_SYMBOL + " " + Text.P_SCH, decibelStrategy, true, 
                                       10),              
                new ReadingValueSource(Text.DELTA_SYMBOL + " " + Text.S_SCH, decibelStrategy, true, 
                                       11)              
            }
        };
    }

}
