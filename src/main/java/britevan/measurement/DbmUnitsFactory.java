package britevan.measurement;

import britevan.gui.NumberFieldStrategy;
import britevan.gui.WattStrategy;
import britevan.gui.valueobject.Conversion;
import britevan.util.FastMath;

import java.math.BigDecimal;

public class DbmUnitsFactory extends UnitsFactory
{
	// conversion constants
	private static final Conversion dBmConversion = FactorConversion.createFixedPoint("dBm", 1000);
	private static final Conversion wattsConversion = new WattsConversion();

	// default units
	private Conversion defaultUnits = dBmConversion;

	/**
	 * Shared by every instance and returned directly by getUnits, so callers must not modify it.
	 */
	private static final Conversion[] units =
	{
		dBmConversion,
		wattsConversion
	};

	public static Conversion getDbmConversion()
	{
		return dBmConversion;
	}

	public static Conversion getWattsConversion()
	{
		return wattsConversion;
	}

	public Conversion[] getUnits()
	{
		return units;
	}

	public String toString(long value)
	{
		return getDefaultUnits().toString(value);
	}

	public Conversion getDefaultUnits()
	{
		return this.defaultUnits;
	}

	public void setDefaultUnits(Conversion units)
	{
		this.defaultUnits = units;
	}

	public static NumberFieldStrategy getDBToWattStrategy()
	{
		return new DBToWattStrategy();
	}

	/**
	 *  Gets a strategy that formats dBm values as watts with the given
	 *  number of decimal places.
	 */
	public static NumberFieldStrategy getDBToWattDecimalsStrategy(int decimals)
	{
		return new DBToWattDecimalsStrategy(decimals);
	}

	private static class DBToWattDecimalsStrategy extends DBToWattStrategy
	{
		/**
		 * Overwritten by the constructor; the initial 1 is never what format uses.
		 */
		int decimalPlaces = 1;

		DBToWattDecimalsStrategy(int decimals)
		{
			this.decimalPlaces = decimals;
		}

		public String format(long value)
		{
			// Cast holds because getWattsConversion always returns the private WattsConversion
			// instance.
			return ((WattsConversion)getWattsConversion()).toString(value, decimalPlaces);
		}

	}

	private static class DBToWattStrategy extends NumberFieldStrategy
	{
		public String format(long value)
		{
			return getWattsConversion().toString(value);
		}
	}

	private static class WattsConversion extends Conversion
	{
		/**
		 * This shall be the shortform label used for displays
		 */
		public String getLabel()
		{
			return "W";
		}
   
		/**
		 * Given a string which is representative of input from a user, the string
		 * will be converted to an object that can be used with the Measurement.
		 */
		public long longValue(String userString)
		{
			BigDecimal decimal = new BigDecimal(userString);
			// A zero input is replaced by 0.000001 W so the logarithm below never sees zero and
			// returns negative infinity; like the tiny entries below, it gives -30 dBm.
			if (decimal.compareTo(new BigDecimal(0.0)) == 0)
			{
				decimal = new BigDecimal("0.000001");
			}
			// Watts are rounded to six places, then scaled to milliwatts; values below 0.0000005 W
			// round to zero and take the fallback below.
			BigDecimal wattsValue = decimal.setScale(6, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal("1000"));
			if (wattsValue.compareTo(new BigDecimal(0.0)) == 0)
			{
				wattsValue = new BigDecimal(0.001);
			}
			// Scale: internal values are hundredths of a dBm times ten, i.e. dBm * 1000 is stored
			// as 10 * 1000 * log10(mW). Example: 1 W -> 1000 mW -> 30000.
			double tendbm = 10.0 * 1000.0 * (Math.log(wattsValue.doubleValue()) / Math.log(10.0));
			BigDecimal result = new BigDecimal(Double.toString(tendbm)).setScale(0, BigDecimal.ROUND_HALF_UP);
			return result.longValue();
		}

		public String toString(long tendbm)
		{
			// Converting to W
			double watt = Math.pow(10.0, tendbm / 1000.0 / 10.0) / 1000.0;
			int dec = (int) Math.floor(FastMath.float_log10((float) watt));
			// pwr is the decade rounded down to a multiple of three, choosing the engineering
			// prefix, so watt is scaled into roughly 1 to 999 of that unit.
			int pwr = FastMath.floor(dec, 3);
			watt /= Math.pow(10.0, pwr);
			// WattStrategy receives thousandths of the scaled value; 1.5 mW gives pwr -3, watt 1.5
			// and wmilli 1500.
			int wmilli = (int) Math.round(watt * 1000.0);    
			return new WattStrategy(1, pwr).format(wmilli);
		}
    
		public String toString(long tendbm, int decimals)
		{
			// Converting to W
			double watt = Math.pow(10.0, tendbm / 1000.0 / 10.0) / 1000.0;
			int dec = (int) Math.floor(FastMath.float_log10((float) watt));
			int pwr = FastMath.floor(dec, 3);
			watt /= Math.pow(10.0, pwr);
			int wmilli = (int) Math.round(watt * 1000.0);
			return new WattStrategy(decimals, pwr).format(wmilli);
		}
	}

}
