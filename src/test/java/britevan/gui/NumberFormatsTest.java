/*
 * Checks the text that number strategies produce from raw values. Decibel and fixed-point values
 * are in thousandths, and frequencies are in Hz, or in millihertz for the millihertz strategy.
 * formatWithUnits fills a two-slot array with the number text and the unit text. The channel tests
 * use a BandSelector fixed at the index of the GSM 850 band.
 */
package britevan.gui;

import static org.junit.Assert.assertEquals;

import britevan.gui.metrics.ValueSource;
import britevan.gui.valueobject.Value;
import britevan.measurement.DbmUnitsFactory;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandSelector;
import britevan.util.chanstd.Bands;

import org.junit.Test;

public class NumberFormatsTest
{
	private static String[] split(NumberFieldStrategy s, long value)
	{
		// Each call gets a new array: slot 0 holds the number and slot 1 the unit.
		return s.formatWithUnits(value, new String[2]);
	}

	@Test
	public void decibelsAreThousandthsRoundedToTheirPlaces()
	{
		ValueSource power = new ValueSource("Pwr", new DecibelStrategy(1, true), true) {
			// -45678 thousandths is -45.678 dBm, which rounds to -45.7 at one decimal.
			protected long getRawValue() { return -45678; }
		};
		power.compute(true);
		assertEquals("Pwr\t-45.7\tdBm", power.toTabDelimitedString());
		// -1234 is -1.234 dB, which rounds to -1.23 at two places.
		assertEquals("-1.23 dB", new DecibelStrategy(2).format(-1234));
		// 400 is 0.4 dB, which rounds to 0 with no decimals.
		assertEquals("0 dB", new DecibelStrategy(0, false).format(400));
	}

	@Test
	public void frequenciesTakeTheLargestUnitAndDropTrailingZeros()
	{
		FrequencyStrategy hz = new FrequencyStrategy();
		assertEquals("1.85", split(hz, 1850000000L)[0]);
		assertEquals("GHz", split(hz, 1850000000L)[1]);
		assertEquals("999 Hz", hz.format(999));
		assertEquals("-2.5 kHz", hz.format(-2500));
		assertEquals("881.52 MHz", hz.format(881520000L));
		// 1234567 Hz is 1.234567 MHz, which rounds to 1.235 at three places.
		assertEquals("1.235 MHz", FrequencyStrategy.createWithMaxDecimalPlaces(3).format(1234567));
		// 999999 Hz rounds up across the unit boundary and is shown as 1 MHz, with no trailing
		// zeros.
		assertEquals("1 MHz", FrequencyStrategy.createWithMaxDecimalPlaces(2).format(999999));
		// The raw value is in millihertz, so 1500 is 1.5 Hz.
		String[] mhz = split(FrequencyStrategy.createMillihertzFrequencyStrategy(), 1500);
		assertEquals("1.5", mhz[0]);
		assertEquals("Hz", mhz[1]);
	}

	@Test
	public void wattsFromDbm()
	{
		NumberFieldStrategy watts = DbmUnitsFactory.getDBToWattStrategy();
		// 30000 is 30 dBm, which is 1 W. 0 dBm is 1 mW, and 3.010 dBm is about 2 mW.
		assertEquals("1.0 W", watts.format(30000));
		assertEquals("1.0 mW", watts.format(0));
		assertEquals("2.0 mW", watts.format(3010));
		assertEquals("1.5 mW", new WattStrategy(1, -3).format(1500));
		// the metrics tables ask for value and unit apart
		assertEquals("1.0 W", watts.formatWithUnits(30000, new String[2])[0]);
		assertEquals("", new LabelOnlyStrategy().formatWithUnits(30000, new String[2])[0]);
		// watts typed: zero is no more than the smallest entry, -30 dBm
		assertEquals(-30000, DbmUnitsFactory.getWattsConversion().longValue("0.000001"));
		// Zero watts has no dBm value, so it maps to -30000, the same as 0.000001 W.
		assertEquals(-30000, DbmUnitsFactory.getWattsConversion().longValue("0"));
	}

	@Test
	public void swrFromReturnLoss()
	{
		// 20 dB return loss gives a reflection of 0.1, and (1 + 0.1) / (1 - 0.1) is about 1.22.
		// The sign of the input does not change the result.
		assertEquals("1.22", new DBToSWRStrategy().format(20000));
		assertEquals("1.22", new DBToSWRStrategy().format(-20000));
		NumberFieldStrategy axis = new MultiplexingNumberStrategy(new DecibelStrategy(1), new DBToSWRStrategy(), ", ");
		// 9.542 dB gives a reflection of about 1/3 and an SWR of 2.00. The two strategies' texts
		// are joined with ", ".
		assertEquals("-9.5 dB, 2.00", axis.format(-9542));
	}

	@Test
	public void fixedPointKeepsItsUnitAsGiven()
	{
		// The unit is appended exactly as given, so " %" keeps its space and "dBc" has none.
		assertEquals("12.3 %", new FixedPointNumberFieldStrategy(1, " %").format(12345));
		assertEquals("12.3dBc", new FixedPointNumberFieldStrategy(1, "dBc").format(12345));
		String[] degrees = split(new FixedPointNumberFieldStrategy(2, "°"), -1234);
		assertEquals("-1.23", degrees[0]);
		assertEquals("°", degrees[1]);
		SuffixedFixedPointNumberFieldStrategy suffixed = new SuffixedFixedPointNumberFieldStrategy(0);
		suffixed.setSuffix("A");
		// 5000 thousandths is 5 with no decimals, followed by the suffix currently set.
		assertEquals("5A", suffixed.format(5000));
		suffixed.setSuffix("B");
		assertEquals("B", split(suffixed, 5000)[1]);
	}

	@Test
	public void frequencyToChannelInTheSelectedBand()
	{
		// The band is found in Band.getBands() by identity.
		final int gsm850 = indexOf(Bands.BAND_GSM_850);
		BandSelector selector = new BandSelector() {
			public int getCurrentBandIndex() { return gsm850; }
		};
		NumberFieldStrategy channels = new FrequencyToChannelStrategy(Value.createValue("", 1), selector);
		// 881.6 MHz forward and 836.6 MHz reverse both map to channel 190. A frequency in no
		// segment, such as 100 MHz, shows "?".
		assertEquals("190", split(channels, 881600000L)[0]);
		assertEquals("Ch", split(channels, 881600000L)[1]);
		assertEquals("190", split(channels, 836600000L)[0]);	// reverse link
		assertEquals("?", split(channels, 100000000L)[0]);
		assertEquals("128 Ch", ChannelFrequencyConversion.createReverse(selector).getChannelValue(824200000L));

		// The Value sets how many channels each step moves: one channel up is +200 kHz, and two
		// channels down is -400 kHz.
		assertEquals(881800000L, new ChannelAdjustmentStrategy(Value.createValue("", 1), selector).increment(881600000L));
		assertEquals(881200000L, new ChannelAdjustmentStrategy(Value.createValue("", 2), selector).decrement(881600000L));
	}

	private static int indexOf(Band band)
	{
		Band[] bands = Band.getBands();
		for (int i = 0; i < bands.length; i++)
		{
			if (bands[i] == band) return i;
		}
		// Thrown when the band is not among Band.getBands().
		throw new IllegalStateException();
	}
}
