/*
 * Supplies a bar chart with six control-channel bars whose values come from readings of the UMTS
 * measurement handed to setMeasurement. Five bar powers are a reading offset added to the CPICH
 * reading, and in relative mode every value has reading 2 subtracted. Bars that implement TraceBar
 * are tied to a spread factor and channel, which lets the trace chart look up a colour and label
 * for a slot through getColorForChannel and getLabelForChannel. Configurable bars read their
 * channel, spread factor and enabled state from the measurement on each call, so setMeasurement
 * must come before values, colours or enabled states are asked for.
 */
package britevan.gui.umts;

import britevan.gui.analyzer.BasicBarChartModel;
import britevan.measurement.CommonUMTSMeasurementSettings;
import britevan.measurement.TraceMeasurement;
import britevan.measurement.umts.UMTSMeasurement;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Image;

class ControlChannelBarChartModel
	implements BasicBarChartModel
{
	static final Color niceGreen = new Color( 0, 220, 0 );
	
	static final Color purple = new Color( 170, 0, 192 );
	static final Color lightBlue = new Color( 140, 160, 255 );
	static final Color mediumGray = new Color( 96, 96, 96 );
	
	/**
	 * Base id added to the channel, enabled and spread factor reading ids of the configurable
	 * bars.
	 */
	private int actuatorIDBase;
	private Bar[] bars;
	boolean relative = true;
	
	ControlChannelBarChartModel( int actuatorIDBase, CommonUMTSMeasurementSettings settings )
	{
		this.actuatorIDBase = actuatorIDBase;
		this.settings = settings;
		// Runs after both fields are set because the bar reading ids are built from
		// actuatorIDBase; the bars read settings and measurement later through the outer instance.
		bars = createBars();
	}
	
	/**
	 * Bar order fixes each bar's index for the BasicBarChartModel calls and the search order of
	 * findTraceBar, where the first enabled match wins. CPICH and P-CCPCH sit at spread factor 256
	 * on channels 0 and 1, PICH at 256 on a configurable channel, and S-CCPCH takes both channel
	 * and spread factor from readings.
	 */
	private Bar[] createBars()
	{
		// Reading ids and actuator offsets (channel, enabled, spread factor) per bar
		return new Bar[] {
		new CPICHReadingBar( Text.CPICH, Color.red ),
		new FixedTraceLocationCPICHRelativeReadingBar(
			Text.P_CCPCH, Color.yellow,
			12, 1 ),
		new ConfigurableTraceLocationCPICHRelativeReadingBarWithVariableSF(
			Text.S_CCPCH, niceGreen,
			13,
			actuatorIDBase + 10,
			actuatorIDBase + 13,
			actuatorIDBase + 12 ),
		new ConfigurableTraceLocationCPICHRelativeReadingBarWithFixedSF(
			Text.PICH, lightBlue,
			9,
			actuatorIDBase + 11,
			actuatorIDBase + 14,
			256 ),
		new CPICHRelativeReadingBar(
			Text.P_SCH, Color.blue,
			10 ),
		new CPICHRelativeReadingBar(
			Text.S_SCH, purple,
			11 ) };
	}
	
	public int getNumBars()
	{
		return bars.length;
	}
	
	/**
	 * The index must be below getNumBars; any other index throws ArrayIndexOutOfBoundsException,
	 * as in the other per-bar accessors.
	 */
	public int getValue( int barNum )
	{
		return bars[barNum].getValue();
	}
	
	/**
	 * isActive is tested first, so a missing measurement returns false before isEnabled reads from
	 * it.
	 */
	public boolean isActive( int barNum )
	{
		Bar bar = bars[barNum];
		return bar.isActive()
			&& bar.isEnabled();
	}
	
	public Image getBottomOfBarImage( int barNum )
	{
		return null;
	}
	
	public Color getColor( int barNum )
	{
		Bar bar = bars[barNum];
		// Disabled bars keep their label but are drawn in mediumGray.
		return bar.isEnabled() ? bar.color : mediumGray;
	}
	
	public String getLabel( int barNum )
	{
		return bars[barNum].label;
	}
	
	public String getValueUnits()
	{
		// Relative values are differences from reading 2, hence dB; absolute ones are in dBm.
		return settings.isRelative() ? "dB" : "dBm";
	}
	
	private UMTSMeasurement measurement;
	
	public void setMeasurement( TraceMeasurement measurement )
	{
		// The cast throws ClassCastException for any other TraceMeasurement type; null passes and
		// makes isActive report every bar inactive.
		this.measurement = (UMTSMeasurement)measurement;
	}
	
	public Color getColorForChannel( int sf, int ch )
	{
		// Null means no enabled trace bar sits at that spread factor and channel; for example, sf
		// 256 and ch 0 give the CPICH colour.
		Bar bar = findTraceBar( sf, ch );
		return bar != null ? bar.color : null;
	}
	
	public String getLabelForChannel( int sf, int ch )
	{
		Bar bar = findTraceBar( sf, ch );
		return bar != null ? bar.label : null;
	}
	
	/** Returns the first enabled trace bar at the given spread factor and channel. */
	private Bar findTraceBar( int sf, int ch )
	{
		// A disabled bar that matches is skipped, so a later bar at the same position can still be
		// returned.
		for ( int i = 0; i < bars.length; i++ )
		{
			Bar bar = bars[i];
			if ( bar instanceof TraceBar
				&& ((TraceBar)bar).matches( sf, ch )
				&& bar.isEnabled() )
			{
				return bar;
			}
		}
		return null;
	}
	
	private abstract class Bar
	{
		final String label;
		final Color color;
		
		public Bar( String label, Color color )
		{
			this.label = label;
			this.color = color;
		}
		
		public abstract boolean isActive();
		
		public abstract boolean isEnabled();
		
		public abstract int getValue();
	}
	
	/**
	 * Implemented by bars that occupy one spread factor and channel position; matches compares
	 * both against the current values.
	 */
	private interface TraceBar
	{
		boolean matches( int sf, int ch );
		int getChannel();
		int getSpreadFactor();
	}
	
	private abstract class ReadingBar
		extends Bar
	{
		protected final int readingId;
		
		public ReadingBar( String label, Color color, int readingId )
		{
			super( label, color );
			this.readingId = readingId;
		}
		
		public int getValue()
		{
			// Example in relative mode: absolute power -60 with reading 2 at -50 returns -10; in
			// absolute mode -60 is returned unchanged.
			int power = getAbsPower();
			if ( settings.isRelative() )
			{
				int reference = measurement.getIntegerReadingValue( 2 );
				power -= reference;
			}
			return power;
		}
		
		protected abstract int getAbsPower();
		
		public boolean isActive()
		{
			if ( measurement == null )
			{
				return false;
			}
			else
			{
				// Only this bar's own reading is tested; for CPICH-relative bars the added CPICH
				// reading is not checked here.
				int power = measurement.getIntegerReadingValue( readingId );
				// Values that mark an undefined reading
				if ( power == -333
					|| power == -333000
					|| power == Integer.MIN_VALUE )
				{
					return false;
				}
				return true;
			}
		}
		
		public boolean isEnabled()
		{
			return true;
		}
	}
	
	private class ConfigurableTraceLocationCPICHRelativeReadingBarWithFixedSF
		extends ConfigurableTraceLocationCPICHRelativeReadingBar
	{
		private final int sf;
		
		public ConfigurableTraceLocationCPICHRelativeReadingBarWithFixedSF(
			String label,
			Color color,
			int readingId,
			int channelActuatorReadingId,
			int enabledReadingId,
			int sf )
		{
			super( label, color,
				readingId, channelActuatorReadingId, enabledReadingId );
			this.sf = sf;
		}
		
		public int getSpreadFactor()
		{
			return sf;
		}
	}
	
	private class ConfigurableTraceLocationCPICHRelativeReadingBarWithVariableSF
		extends ConfigurableTraceLocationCPICHRelativeReadingBar
	{
		private final int sfReadingId;
		
		public ConfigurableTraceLocationCPICHRelativeReadingBarWithVariableSF(
			String label,
			Color color,
			int readingId,
			int channelActuatorReadingId,
			int enabledReadingId,
			int sfReadingId )
		{
			super( label, color,
				readingId, channelActuatorReadingId, enabledReadingId );
			this.sfReadingId = sfReadingId;
		}
		
		public int getSpreadFactor()
		{
			// Read anew on each call, so matches follows spread factor changes in the measurement.
			return measurement.getIntegerReadingValue( sfReadingId );
		}
	}
	
	private abstract class ConfigurableTraceLocationCPICHRelativeReadingBar
		extends CPICHRelativeReadingBar
		implements TraceBar
	{
		private final int channelActuatorReadingId;
		private final int enabledReadingId;
		
		public ConfigurableTraceLocationCPICHRelativeReadingBar(
			String label,
			Color color,
			int readingId,
			int channelActuatorReadingId,
			int enabledReadingId )
		{
			super( label, color, readingId );
			this.channelActuatorReadingId = channelActuatorReadingId;
			this.enabledReadingId = enabledReadingId;
		}
		
		public boolean isEnabled()
		{
			// Read from the measurement on every call, like the channel below, so matches,
			// getColor and isActive change as the readings change.
			return measurement.getBooleanReadingValue( enabledReadingId );
		}
		
		public int getChannel()
		{
			return measurement.getIntegerReadingValue( channelActuatorReadingId );
		}
		
		public boolean matches( int sf, int ch )
		{
			return getSpreadFactor() == sf
				&& getChannel() == ch;
		}
		
		public abstract int getSpreadFactor();
	}
	
	private class FixedTraceLocationCPICHRelativeReadingBar
		extends CPICHRelativeReadingBar
		implements TraceBar
	{
		private final int channel;
		
		public FixedTraceLocationCPICHRelativeReadingBar( String label, Color color, int readingId, int channel )
		{
			super( label, color, readingId );
			this.channel = channel;
		}
		
		public int getChannel()
		{
			return channel;
		}
		
		public int getSpreadFactor()
		{
			return 256;
		}
		
		public boolean matches( int sf, int ch )
		{
			return getSpreadFactor() == sf
				&& getChannel() == ch;
		}
	}
	
	private class CPICHRelativeReadingBar
		extends ReadingBar
	{
		public CPICHRelativeReadingBar( String label, Color color, int readingId )
		{
			super( label, color, readingId );
		}
		
		protected int getAbsPower()
		{
			// Reading 8 is the CPICH power
			return measurement.getIntegerReadingValue( 8 )
				+ measurement.getIntegerReadingValue( readingId );
		}
	}
	
	private class CPICHReadingBar
		extends ReadingBar
		implements TraceBar
	{
		public CPICHReadingBar( String label, Color color )
		{
			// Uses reading 8 itself, so its power is taken directly with no offset added.
			super( label, color, 8 );
		}
		
		protected int getAbsPower()
		{
			return measurement.getIntegerReadingValue( readingId );
		}
		
		public int getChannel()
		{
			return 0;
		}
		
		public int getSpreadFactor()
		{
			return 256;
		}
		
		public boolean matches( int sf, int ch )
		{
			return getSpreadFactor() == sf
				&& getChannel() == ch;
		}
	}
	
	/**
	 * Read on every getValue and getValueUnits call, so a switch between relative and absolute
	 * takes effect without rebuilding the bars.
	 */
	CommonUMTSMeasurementSettings settings;
}
