/*
 * Checks GsmChartModel's bar colors and bar images against the power limits in
 * GsmMeasurementSettings, with powers written straight into the measurement's XY containers. The
 * @After method turns the limits off again because the setting is a singleton other tests share.
 */
package britevan.gui.gsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import britevan.measurement.GsmMeasurementSettings;
import britevan.measurement.gsm.GsmMeasurement;

import org.junit.After;
import org.junit.Test;

public class GsmChartModelTest
{
	@After
	public void maskOff()
	{
		GsmMeasurementSettings.instance().getPowerLimitsEnabled().setValue(0);
	}

	@Test
	public void limitsMaskPassesBarsInsideBothLimitsIncludingThem()
	{
		GsmMeasurement m = new GsmMeasurement();
		// With limits -60000 and -20000, the bars at -70000 and -10000 fall outside, and the two
		// lying exactly on a limit pass, so both limits are inclusive.
		int[] powers = {-70000, -60000, -20000, -10000};
		for (int i = 0; i < powers.length; i++)
		{
			m.getXYContainers()[i].yValue = powers[i];
		}
		GsmChartModel model = new GsmChartModel();
		model.setMeasurement(m);
		// The range 0 to 3 covers the four bars set above.
		model.setSlotRange(0, 3, 0);
		GsmMeasurementSettings settings = GsmMeasurementSettings.instance();
		settings.getLowLimit().setValue(-60000);
		settings.getHighLimit().setValue(-20000);

		// With limits off, every bar takes the no-limits color and gets no image.
		settings.getPowerLimitsEnabled().setValue(0);
		assertEquals(model.barColorNoLimits, model.getColor(0));
		assertNull(model.getBottomOfBarImage(0));

		settings.getPowerLimitsEnabled().setValue(1);
		assertEquals(true, model.isMaskEnabled());
		assertEquals(model.barColorInvalid, model.getColor(0));
		assertEquals(model.barColorValid, model.getColor(1));
		assertEquals(model.barColorValid, model.getColor(2));
		assertEquals(model.barColorInvalid, model.getColor(3));
	}

	/** The lower of two charts of 25 channels pads one slot past channel 24: no value nor icon. */
	@Test
	public void paddingBarOfTheLowerChartHasNoValue()
	{
		GsmChartModel model = new GsmChartModel();
		model.setMeasurement(new GsmMeasurement());
		// Slots 13 to 24 are twelve channels, so index 12 is the padding slot past channel 24;
		// Integer.MIN_VALUE there means no value.
		model.setSlotRange(13, 24, 1);
		GsmMeasurementSettings.instance().getPowerLimitsEnabled().setValue(1);
		assertEquals(Integer.MIN_VALUE, model.getValue(12));
		assertNull(model.getBottomOfBarImage(12));
	}
}
