/*
 * Builds the settings for a CDMA measurement as a set of actuators: threshold, PN offset,
 * averaging, center frequency, input loss, reference, scaling and codogram display options. Each
 * actuator is keyed under the measurement's topic or under the matching "display." topic. The
 * constructor registers every actuator with add and then attaches validators, conversions,
 * defaults and the shared frequency/channel and stashed-loss behaviour. Callers reach the
 * configured actuators through the getters, and isRelative interprets the reference selection. The
 * nested unit system lets the codogram capture interval show 0 as "Max Speed".
 */
package britevan.measurement;

import britevan.gui.analyzer.SpectralChart;
import britevan.gui.valueobject.Conversion;
import britevan.gui.valueobject.Value;
import britevan.util.Text;
import britevan.util.chanstd.BandSelector;

public class CommonCdmaMeasurementSettings extends MeasurementSettings
{

	public CommonCdmaMeasurementSettings(String nickname)
	{
		super(nickname);

		add(thresholdLevel);
		add(thresholdAuto);
		add(pnOffsetManual);
		add(pnOffsetAuto);
		add(pnInc);
		add(averaging);
		add(numAverages);
		add(threshOffset);
		add(centerFreq);
		add(measTime);
		add(quickPageChannels);
		add(reference);
		add(scaleDiv);
		add(rfInLoss);

		// Displays
		add(codogramEnabled);
		add(codogramPalette);
		add(codogramCaptureInterval);


		// The factor of 1000 sits between the stored value and the dB display, so the default of
		// -30000 appears as -30 dB, the range -45000..0 as -45..0 dB, and an increment of 1000 as
		// a 1 dB step.
		thresholdLevel.setConversion(new FactorConversion("dB", 1000));
		thresholdLevel.setPalette(Palette.createSignedInteger());
		thresholdLevel.setValidator(new RangeValidator(-45000, 0));
		thresholdLevel.setIncrement(1000);
		// The PN offset ranges over the 512 CDMA pilot offsets, 0 to 511.
		pnOffsetManual.setValidator(new RangeValidator(0, 511));
		pnInc.setValidator(new RangeValidator(1, 15));
		// The threshold offset uses the same 1000-per-dB scaling as the threshold level, which
		// gives a range of -20 to +20 dB.
		threshOffset.setValidator(new RangeValidator(-20000, 20000));
		threshOffset.setConversion(new FactorConversion("dB", 1000));
		threshOffset.setPalette(Palette.createSignedInteger());
		threshOffset.setIncrement(1000);

		// frequency
		setValidatorToFreqCalLimits(centerFreq);
		// default value: a cellular forward link carrier (channel 384)
		centerFreq.setValue(881520000L);

		// stashed input loss
		makeStashedLossActuatorSet(DisplayGlobalMeasurementSettings.instance().
			getInLossToggle(), rfInLoss, DisplayGlobalMeasurementSettings.instance().getStashingInLoss());

		// frequency/channel
		new FreqChanActuatorConfigurator(centerFreq, globalDisplaySettings.getChanFreqUnits(),
			globalDisplaySettings.getChanStd(), globalDisplaySettings.getChannelStep(),
			globalDisplaySettings.getFrequencyStep(), BandSelector.getGlobalBandSelector());

		// CodogramCaptureInterval
		RangeValidator v = new RangeValidator(0,Integer.MAX_VALUE);
		// The validator admits 0, and the unit system displays 0 as "Max Speed" rather than as 0
		// seconds; the upper bound keeps the value within int range.
		codogramCaptureInterval.setUnitsFactory(new UpdateIntervalUnitSystem());
		codogramCaptureInterval.setValidator(v);
	}

	// Fields
	protected final String TOPIC  = getTopic();
	/**
	 * Field initializers run in textual order after the superclass constructor, so TOPIC is
	 * already set here and is set for every actuator declared below.
	 */
	protected final String DISPLAY_TOPIC = "display." + TOPIC;

	// keys
	public static final String KEY_CDMA_PN_OFFSET_AUTO = "pnAuto";
	public static final String KEY_CDMA_THRESHOLD_LEVEL_AUTO = "threshAuto";

	private final DisplayGlobalMeasurementSettings globalDisplaySettings =
		DisplayGlobalMeasurementSettings.instance();

	private LongActuator thresholdLevel = new LongActuator(TOPIC, "threshLv", Text.Threshold_Level, -30000L);

	/**
	 * Auto is stored as 1 and Manual as 0.
	 */
	private ListActuator thresholdAuto = new ListActuator(TOPIC, KEY_CDMA_THRESHOLD_LEVEL_AUTO, Text.Thresh_Lvl,
							      new Value[] {
								      Value.createValue(Text.Auto, 1),
								      Value.createValue(Text.Manual, 0),
							      });

	// manual PN offset
	private LongActuator pnOffsetManual = new LongActuator(TOPIC, "pn", Text.PN_Offset, 1L);

	private ListActuator pnOffsetAuto = new ListActuator(TOPIC, KEY_CDMA_PN_OFFSET_AUTO, Text.PN_Offset,
							     new Value[] {
								     Value.createValue(Text.Auto, 1),
								     Value.createValue(Text.Manual, 0),
							     });

	// PN increment
	private LongActuator pnInc = new LongActuator(TOPIC, "pnInc", Text.PN_Inc, 1L);

	// Threshold offset in dB
	private LongActuator threshOffset = new LongActuator(TOPIC, "threshOffset", Text.Auto_Thres_n_Offset, 0L);

	// center frequency
	private FrequencyActuator centerFreq = CenterFrequencyActuator.createCenterFrequencyActuator(TOPIC, "cf");

	private LongActuator numAverages = LongActuator.createNumAverages(TOPIC, 100);

	// averaging on/off
	private ListActuator averaging = ListActuator.createAveragingOffOn(TOPIC);

	// Measurement time
	private ListActuator measTime = new ListActuator(TOPIC, "measTime", Text.Meas_Time, 
							 new Value[] {
								 Value.createValue(Text.Slow,0),
								 Value.createValue(Text.Avg,1),
								 Value.createValue(Text.Fast,2),
							 });

	// quick page channels
	private ListActuator quickPageChannels = new ListActuator(TOPIC, "qPageChs", Text.Quick_Page_n_Channel,
								  new Value[] {
									  Value.createValue(Text.Off,0),
									  Value.createValue(Text.Ch_88,1),
								  });

	// User reference value
	private ListActuator reference = new ListActuator(DISPLAY_TOPIC, "refLevel", Text.Reference,
							    new Value[] {
								    Value.createValue(Text.Abs,1),
								    Value.createValue(Text.Rel,0),
							    });

	// Scaling
	private final ScaleDivActuator scaleDiv =  new ScaleDivActuator(DISPLAY_TOPIC, 5000);

	// RF input loss
	private LongActuator rfInLoss = LongActuator.createLoss(TOPIC, "atten", Text.RF_IN_Loss, 0);

	private ListActuator codogramEnabled = 
		new ListActuator(DISPLAY_TOPIC, "codogramEnabled", Text.Codogram, 
				 createOnOffValueSet());
	
	private ListActuator codogramPalette = new ListActuator(DISPLAY_TOPIC, "codogramPalette",
								Text.Palette, SpectralChart.createPaletteValues());

	private final LongActuator codogramCaptureInterval =
		new LongActuator(DISPLAY_TOPIC, "codogramCaptureInterval" ,Text.Capture_n_Interval );



	// lets the user decide if they are interested in relative or
	// absolute information
	public static final int REF_REL_SELECTED = 0;
	/**
	 * These values match the entries of the reference list, where Abs is 1 and Rel is 0.
	 */
	public static final int REF_ABS_SELECTED = 1;

	// getters and setters

	public LongActuator getThresholdLevel() { return thresholdLevel; };
	public ListActuator getAutoThreshold() { return thresholdAuto; };

	public LongActuator getPnOffsetManual() { return pnOffsetManual; };
	public ListActuator getPnOffsetAuto() { return pnOffsetAuto; };

	public LongActuator getPnInc() { return pnInc; };

	public LongActuator getThreshOffset() { return threshOffset; };

	public FrequencyActuator getCenterFreq() { return centerFreq; };

	public ListActuator getAveraging() { return averaging; }
	public LongActuator getNumAverages() { return numAverages; }

	public ListActuator getMeasTime() { return measTime; };

	public ListActuator getQuickPageChannels() { return quickPageChannels; };


	// calculation reference
	public ListActuator getReference() { return reference; };
	/**
	 * True only when the Rel entry (0) is selected; every other value counts as absolute.
	 */
	public boolean isRelative() { return reference.intValue() == REF_REL_SELECTED; }

	// scale div
	public LongActuator getScaleDiv() { return scaleDiv; }

	// input loss
	public LongActuator getRfInLoss() { return rfInLoss; }


	// Displays
	public ListActuator getCodogramEnabled() { return codogramEnabled; }
	public ListActuator getCodogramPalette() { return codogramPalette; }
	public LongActuator getCodogramCaptureInterval() { return codogramCaptureInterval; } 

	/** Unit system for the update interval field. A value of 0 is
	    shown as "Max Speed", other values in seconds. */
	private static class UpdateIntervalUnitSystem extends UnitsFactory
	{
		private final Conversion seconds = new UnitsConversion("sec");
		/**
		 * Second unit, which stands for the fastest capture rate and carries no numeric scale.
		 */
		private final Conversion maxSpeed = new Conversion()
		{
			final private static String maxSpeedStr = "Max Speed";

			// Returns 0, so stepping while this unit is selected never changes the value.
			public long increment(int i, int j) {
				return 0;
			}

			public String getLabel() {
				return maxSpeedStr;
			}

			// Any text parsed in this unit yields 0, the value that toString below maps back to
			// "Max Speed".
			public long longValue(String s) {
				return 0;
			}

			public String toString(long l) {
				return maxSpeedStr;
			}
		};

		/**
		 * The argument is ignored, so getDefaultUnits always returns seconds.
		 */
		public void setDefaultUnits( Conversion defaultUnits ) {
		}

		/**
		 * Seconds comes first and Max Speed second.
		 */
		public Conversion[] getUnits(){
			return new Conversion[] { seconds,maxSpeed };
		}

		public Conversion getDefaultUnits(){
			return seconds;
		}

		/**
		 * A value of 0 gives "Max Speed"; any other value, for example 5, is formatted by the
		 * seconds conversion.
		 */
		public String toString( long value ) {
			if ( value == 0 )
				return maxSpeed.getLabel();
			return seconds.toString( value );
		}
	}
}
