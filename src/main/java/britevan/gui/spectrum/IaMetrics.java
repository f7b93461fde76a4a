/*
 * Lays out a metrics table for a SpectrumMeasurement's IA results. The first row shows the signal
 * pointer's frequency and level, and the next two rows show seven possible-signal slots. Each
 * value source reads the measurement when asked for its raw value. A possible-signal source also
 * rewrites its own label and its strategy's suffix from the matching result on each read.
 */
package britevan.gui.spectrum;

import britevan.gui.DecibelStrategy;
import britevan.gui.FrequencyStrategy;
import britevan.gui.LabelOnlyStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.SuffixedFixedPointNumberFieldStrategy;
import britevan.gui.metrics.BasicMeasurementMetrics;
import britevan.gui.metrics.ValueSource;
import britevan.measurement.SpectrumMeasurement;
import britevan.util.Text;

class IaMetrics extends BasicMeasurementMetrics
{
    /**
     * Static, so every IaMetrics instance shares these formatting strategies.
     */
    final static NumberFieldStrategy dBm = new DecibelStrategy(1, true);
    final static NumberFieldStrategy freq = FrequencyStrategy.createWithMaxDecimalPlaces(5);
    final static NumberFieldStrategy labelOnly = new LabelOnlyStrategy();

    /**
     * Marks a signal center frequency that has not been measured; LevelValueSource compares
     * getIaSignalCf against it.
     */
    private final static long MEASUREMENT_NOT_MADE = Integer.MIN_VALUE;
    /**
     * Holds one strategy per possible-signal slot, because each slot sets its own suffix on its
     * strategy. Being static, these are shared by all IaMetrics instances.
     */
    private static NumberFieldStrategy suffixedfixedPointArr [] = new SuffixedFixedPointNumberFieldStrategy[] { new SuffixedFixedPointNumberFieldStrategy(0), 
                                                                              new SuffixedFixedPointNumberFieldStrategy(0), 
                                                                              new SuffixedFixedPointNumberFieldStrategy(0),
                                                                              new SuffixedFixedPointNumberFieldStrategy(0),
                                                                              new SuffixedFixedPointNumberFieldStrategy(0),
                                                                              new SuffixedFixedPointNumberFieldStrategy(0),
                                                                              new SuffixedFixedPointNumberFieldStrategy(0)};

    /**
     * Passed to the base class as the table column widths; the first column gets 0.28.
     */
    final static float [] tableColumnWidths = new float[] { 0.28f, -1f, -1f};

    public IaMetrics()
    {
        super(tableColumnWidths);
    }

    /**
     * The first row has three sources and the next two have four each. Slot numbers 0 to 6 index
     * getIaResults.
     */
    protected ValueSource [][] createValueSources()
    {
        FrequencyValueSource freqRes = new FrequencyValueSource(Text.Freq, freq);
        LabelOnlyValueSource peakSignalLabel = new LabelOnlyValueSource("Signal Pointer:", labelOnly);
        LabelOnlyValueSource possibleSignalLabel = new LabelOnlyValueSource("Possible Signals:", labelOnly);
        LevelValueSource levelRes = new LevelValueSource(Text.Lev, dBm );
        PossSignalValueSource possSignal1 = new PossSignalValueSource("----", suffixedfixedPointArr[0], 0);
        PossSignalValueSource possSignal2 = new PossSignalValueSource("----", suffixedfixedPointArr[1], 1);
        PossSignalValueSource possSignal3 = new PossSignalValueSource("----", suffixedfixedPointArr[2], 2);
        PossSignalValueSource possSignal4 = new PossSignalValueSource("----", suffixedfixedPointArr[3], 3);
        PossSignalValueSource possSignal5 = new PossSignalValueSource("----", suffixedfixedPointArr[4], 4);
        PossSignalValueSource possSignal6 = new PossSignalValueSource("----", suffixedfixedPointArr[5], 5);
        PossSignalValueSource possSignal7 = new PossSignalValueSource("----", suffixedfixedPointArr[6], 6);

        return new ValueSource[][]
        {
            { peakSignalLabel, freqRes, levelRes},
            { possibleSignalLabel, possSignal1, possSignal2, possSignal3},
            { possSignal4, possSignal5, possSignal6, possSignal7},
        };
    }

    protected int getBarLeftMargin()
    {
        return 3;
    }

    protected int getBarRightMargin()
    {
        return 2;
    }

    /**
     * Assumes the measurement is a SpectrumMeasurement; any other type throws ClassCastException.
     */
    private SpectrumMeasurement getSpectrumMeasurement()
    {
        return (SpectrumMeasurement) getMeasurement();
    }

    private class FrequencyValueSource extends ValueSource
    {
        public FrequencyValueSource(String label, NumberFieldStrategy strategy)
        {
            super(label, strategy, true);
        }

        protected long getRawValue()
        {
            return getSpectrumMeasurement().getIaSignalCf();
        }
    }
    private class LevelValueSource extends ValueSource
    {
        public LevelValueSource(String label, NumberFieldStrategy strategy)
        {
            super(label, strategy, true);
        }

        /**
         * Finds the trace sample at the signal's center frequency. It returns NO_VALUE when no
         * frequency was measured or when the index falls outside 0 to length-1: with a trace of
         * 500 samples, index 500 gives NO_VALUE.
         */
        protected long getRawValue()
        {
            long rawValue;
            SpectrumMeasurement measurement = getSpectrumMeasurement();
            long iaSignalCf  = measurement.getIaSignalCf();
            if (iaSignalCf != MEASUREMENT_NOT_MADE)
            {
                int index = measurement.getIndexForXValue(iaSignalCf);
                if (index < 0 || index > measurement.getTraceLength() - 1)
                    rawValue = NO_VALUE;
                else
                   rawValue = (measurement.getTrace())[index];
            }
            else
                rawValue = NO_VALUE;

            return rawValue;
        }
    }

    private class LabelOnlyValueSource extends ValueSource
    {
        public LabelOnlyValueSource(String label, NumberFieldStrategy strategy)
        {
            super(label, strategy, true);
        }

        /**
         * Returns a fixed 999 whatever the measurement holds; the displayed text comes from the
         * label given to the constructor.
         */
        protected long getRawValue()
        {
            return 999;
        }
    }

    private class PossSignalValueSource extends ValueSource
    {
        private int identity;
        /**
         * Kept as a separate field so that getRawValue can cast it and change its suffix.
         */
        private NumberFieldStrategy strategy;

        public PossSignalValueSource(String label, NumberFieldStrategy strategy, int identity)
        {
            super(label, strategy, true);
            this.strategy = strategy;
            this.identity = identity;

        }

        /**
         * On each read, replaces the label with the network standard name and the suffix with the
         * result's suffix, then returns the channel number. The results array needs at least
         * identity+1 entries, so seven for the last slot.
         */
        protected long getRawValue()
        {
            SpectrumMeasurement.IaResult [] iaResult = getSpectrumMeasurement().getIaResults();
            setLabel(iaResult[identity].getNetworkStdName());
            ((SuffixedFixedPointNumberFieldStrategy)this.strategy).setSuffix(iaResult[identity].getSuffix());
            return iaResult[identity].getChanNum();
        }
    }
}
