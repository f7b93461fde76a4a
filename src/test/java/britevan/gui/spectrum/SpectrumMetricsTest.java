package britevan.gui.spectrum;

import static org.junit.Assert.assertEquals;

import britevan.gui.TabDelimitable;
import britevan.measurement.SpectrumMeasurement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * The occupied bandwidth and interference results as the metrics under the spectrum show them.
 */
public class SpectrumMetricsTest
{
	/**
	 * A 1 to 2 GHz sweep with a level of -90 dBm except -40 dBm at trace index 128, OBW 1.25 MHz at
	 * -31.5 dBm, and an identified signal at iaSignalCf with two possible signals.
	 */
	private static SpectrumMeasurement measurement(long iaSignalCf) throws Exception
	{
		// The fields are written in the order unpack reads them, in DataOutputStream big-endian
		// form. Changing the order or a field's width shifts every later field.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < 4; i++) out.writeInt(0);
		// 1250000 Hz is the 1.25 MHz OBW, and -31500 is -31.5 dBm in thousandths.
		out.writeLong(1250000L);
		out.writeInt(-31500);
		out.writeInt(0);
		for (int i = 0; i < SpectrumMeasurement.TRACE_LENGTH; i++) out.writeInt(i == 128 ? -40000 : -90000);
		// The sweep runs from 1 to 2 GHz with 1.5 GHz at its centre. The -40 dBm level expected
		// there relies on 1.5 GHz reading trace index 128.
		out.writeLong(1000000000L);
		out.writeLong(2000000000L);
		out.writeLong(1500000000L);
		for (int i = 0; i < 3; i++) out.writeInt(0);
		out.writeInt(1);
		out.writeInt(99);
		out.writeInt(120);
		out.writeInt(136);
		out.writeInt(1);
		out.writeLong(1500000000L);
		out.writeInt(-60000);
		// Integer.MIN_VALUE is sign-extended here to a long.
		out.writeLong(iaSignalCf);
		// Each row is one field for every possible signal: standard, channel in thousandths
		// (384000 is 384) and band letter. Only the first two signals are set, so the third shows
		// zeros.
		int[][] results = { {3, 2}, {384000, 12000}, {0, 'A'} };
		for (int r = 0; r < results.length; r++)
			for (int i = 0; i < SpectrumMeasurement.IA_RESULT_COUNT; i++) out.writeInt(i < 2 ? results[r][i] : 0);
		return SpectrumMeasurement.unpack(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	@Test
	public void occupiedBandwidthAndItsPower() throws Exception
	{
		ObwMetrics obw = new ObwMetrics();
		obw.setMeasurement(measurement(1500000000L));
		TabDelimitable[] t = obw.getTabDelimitables();
		assertEquals("Occupied BW\t1.25\tMHz", t[0].toTabDelimitedString());
		assertEquals("Occupied PWR\t-31.5\tdBm", t[1].toTabDelimitedString());
	}

	/**
	 * The pointed signal's level is the trace level at its frequency; a signal off the sweep, or
	 * none, has no level. Each possible signal shows its standard, channel (sent in thousandths,
	 * like the other fixed point readings) and band letter.
	 */
	@Test
	public void interferenceSignalLevelAndPossibleSignals() throws Exception
	{
		IaMetrics ia = new IaMetrics();
		ia.setMeasurement(measurement(1500000000L));
		TabDelimitable[] t = ia.getTabDelimitables();
		assertEquals("Freq\t1.5\tGHz", t[1].toTabDelimitedString());
		assertEquals("Lev\t-40.0\tdBm", t[2].toTabDelimitedString());
		assertEquals("CDMA\t384\t", t[4].toTabDelimitedString());
		assertEquals("GSM\t12\tA", t[5].toTabDelimitedString());
		assertEquals("----\t0\t", t[6].toTabDelimitedString());

		// t is read again after this without being fetched anew, so the same fields must follow
		// the new measurement. A signal at 2.5 GHz is past the 2 GHz stop and has no level.
		ia.setMeasurement(measurement(2500000000L));
		assertEquals("Lev\t-----\t", t[2].toTabDelimitedString());
		// Integer.MIN_VALUE stands for no pointed signal, which dashes both its frequency and its
		// level.
		ia.setMeasurement(measurement(Integer.MIN_VALUE));
		assertEquals("Freq\t-----\t", t[1].toTabDelimitedString());
		assertEquals("Lev\t-----\t", t[2].toTabDelimitedString());
	}
}
