package britevan.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Unit conversions of the UI helper.
 */
public class UIHelperTest
{
	/** 1228800 chips a second: a second's chips are 1e9 ns. */
	@Test
	public void chipsToNanoseconds()
	{
		// 1228800 chips is one second of chips, so the result is exactly 1e9 ns.
		assertEquals(1000000000L, UIHelper.chipsToNanoseconds(1228800));
	}
}
