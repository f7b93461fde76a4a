package britevan.gui.dtf;

import static org.junit.Assert.assertEquals;

import britevan.measurement.DtfMeasurementSettings;

import org.junit.Test;

public class CableTest
{
	/**
	 * Loss follows the square root of frequency from its 1 GHz value, in thousandths of a dB per
	 * 100 m; velocity is in hundredths of a percent.
	 */
	@Test
	public void lossScalesWithTheRootOfFrequency()
	{
		// Element 2 of the RG list is RG-58; the label check catches a reordered list.
		Cable rg58 = (Cable) new Cables().getRGCables().elementAt(2);
		assertEquals("RG-58", rg58.getLabel());
		assertEquals(6600, rg58.getVelocity());
		// At 1 GHz RG-58 loses 70.5 dB per 100 m. At 250 MHz, a quarter of that frequency, the
		// square root halves the loss to 35.25 dB. At 0 Hz the loss is 0.
		assertEquals(70500, rg58.getAttenuationInDbPer100Meters(1000000000L));
		assertEquals(35250, rg58.getAttenuationInDbPer100Meters(250000000L));
		assertEquals(0, rg58.getAttenuationInDbPer100Meters(0));
	}

	/**
	 * Choosing a cable sets the cable attenuation to its loss at the middle of the frequency range
	 * in use: the entered start/stop in frequency mode, the calculated ones in distance mode.
	 */
	@Test
	public void attenuationIsTakenAtTheMiddleOfTheRangeInUse()
	{
		DtfMeasurementSettings settings = DtfMeasurementSettings.instance();
		Cable rg58 = (Cable) settings.getRgCableList().getValueList()[2];
		settings.getStartFreq().setValue(1000000000L);
		settings.getStopFreq().setValue(3000000000L);
		settings.getCalcStartFreq().setValue(200000000L);
		settings.getCalcStopFreq().setValue(300000000L);

		// In frequency mode the middle of 1 to 3 GHz is 2 GHz, so the loss is 70500 * sqrt(2) =
		// 99702.
		settings.getDistFreqMode().setValue(DtfMeasurementSettings.FREQUENCY_MODE);
		DtfMeasurementSettings.updateAttenuation(rg58);
		assertEquals(99702, settings.getCableAttenuation().longValue());

		// In distance mode the middle of the calculated 200 to 300 MHz is 250 MHz, so the loss is
		// 35250.
		settings.getDistFreqMode().setValue(DtfMeasurementSettings.DISTANCE_MODE);
		DtfMeasurementSettings.updateAttenuation(rg58);
		assertEquals(35250, settings.getCableAttenuation().longValue());
	}
}
