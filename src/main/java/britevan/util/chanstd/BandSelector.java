package britevan.util.chanstd;

import britevan.gui.valueobject.ValueInterface;
import britevan.measurement.DisplayGlobalMeasurementSettings;

/**
 * Tells which band is chosen: the index into Band.getBands() held by a channel standard setting.
 */
public abstract class BandSelector
{
    public abstract int getCurrentBandIndex();

    /**
     * Follows the given channel standard setting.
     */
    public static BandSelector getCustomBandSelector(final ValueInterface chanStd)
    {
        return new BandSelector() {
            public int getCurrentBandIndex()
            {
                // The setting is read at each call, so a change takes effect without a new
                // selector; the index is not range-checked here.
                return chanStd.intValue();
            }
        };
    }

    /**
     * Follows the global channel standard of the display settings, read at each call.
     */
    public static BandSelector getGlobalBandSelector()
    {
        return new BandSelector() {
            public int getCurrentBandIndex()
            {
                return DisplayGlobalMeasurementSettings.instance().getChanStd().intValue();
            }
        };
    }
}
