package britevan.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The print filter darkens light colors, each pixel keeping its transparency.
 */
public class GrayScaleColorFlipFilterTest
{
	@Test
	public void darkenedLightColorKeepsItsAlpha()
	{
		// The alpha byte 0x80 must come through unchanged while the color bytes darken.
		GrayScaleColorFlipFilter filter = new GrayScaleColorFlipFilter(null, true, true);
		// a half-transparent light color: darker() gives 0xB2 of 0xFF and 0x8C of 0xC8
		assertEquals(0x80B28C8C, filter.filterRGB(0, 0, 0x80FFC8C8));
	}
}
