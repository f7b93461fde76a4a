package britevan.gui.gsm;

import static org.junit.Assert.assertEquals;

import britevan.gui.StubKeys;
import britevan.gui.StubRun;
import britevan.gui.valueobject.Value;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.GsmMeasurementSettings;
import britevan.measurement.ListActuator;
import britevan.measurement.gsm.GsmMeasurement;

import org.junit.After;
import org.junit.Test;

public class GsmScreenTest
{
	@After
	public void frequencyUnits()
	{
		DisplayGlobalMeasurementSettings.instance().getChanFreqUnits().send(0);
	}

	private static void select(ListActuator list, String label)
	{
		Value[] values = list.getValueList();
		for (int i = 0; i < values.length; i++)
			if (values[i].getLabel().trim().equals(label)) list.setSelectedIndex(i);
		list.send();
	}

	/**
	 * In GSM-900 the range scan starts at the channel keyed in (channel 60 is 947.0 MHz) and steps
	 * one 200 kHz channel a bar; a start frequency under the range is refused.
	 */
	@Test
	public void rangeScanFollowsTheStartChannelOfItsBand() throws Exception
	{
		StubRun.start();
		DisplayGlobalMeasurementSettings global = DisplayGlobalMeasurementSettings.instance();
		select(global.getChanStd(), "GSM-900");
		global.getChanFreqUnits().send(1);
		GsmAnalyzer analyzer = (GsmAnalyzer) StubRun.load("gsmAn");
		StubKeys.press("Freq/Chan");
		StubKeys.press("Start Chan");
		StubKeys.enter("60");
		GsmMeasurement m = null;
		for (int i = 0; i < 40 && (m == null || m.getStartCentFreq() != 947000); i++)
		{
			Thread.sleep(100);
			m = (GsmMeasurement) analyzer.getMeasurement();
		}
		assertEquals(947000000L, m.getFrequencyForChannel(0));
		assertEquals(947200000L, m.getFrequencyForChannel(1));

		StubKeys.press("Freq/Chan");
		StubKeys.press("Start Freq");
		StubKeys.type("5");
		StubKeys.press("MHz");
		assertEquals(947000000L, GsmMeasurementSettings.instance().getStartFreq().longValue());
	}
}
