package britevan.gui.dtf;

import static org.junit.Assert.assertEquals;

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
		Cable rg58 = (Cable) new Cables().getRGCables().elementAt(2);
		assertEquals("RG-58", rg58.getLabel());
		assertEquals(6600, rg58.getVelocity());
		assertEquals(70500, rg58.getAttenuationInDbPer100Meters(1000000000L));
		assertEquals(35250, rg58.getAttenuationInDbPer100Meters(250000000L));
		assertEquals(141000, rg58.getAttenuationInDbPer100Meters(4000000000L));
		assertEquals(0, rg58.getAttenuationInDbPer100Meters(0));
	}
}
