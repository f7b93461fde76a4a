/*
 * Builds the settings for a UMTS code-domain measurement as actuators keyed under the measurement
 * topic or its "display." topic, and registers each one with add in the constructor. The
 * constructor then sets validators and defaults and wires three listeners. The first keeps the
 * zoom window of width codes starting at position inside the 512 codes. The second switches
 * metrics off while the codogram is on and restores the saved value, held in orignalMetrics, when
 * it goes off. The third bounds the S-CCPCH channel by the selected spread factor. The nested unit
 * system shows a capture interval of 0 as "Max Speed".
 */
package britevan.measurement;

import britevan.gui.analyzer.SpectralChart;
import britevan.gui.valueobject.Conversion;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.Text;
import britevan.util.chanstd.BandSelector;

public class CommonUMTSMeasurementSettings extends MeasurementSettings
{
	// fields

	protected final String TOPIC  = getTopic();
	/**
	 * This must be declared after TOPIC because initializers run in textual order; the actuator
	 * fields below rely on both values already being set.
	 */
	protected final String DISPLAY_TOPIC = "display." + TOPIC;

	public CommonUMTSMeasurementSettings(String nickname)
	{
		super(nickname);
		// Every actuator passed to add is already constructed by its field initializer, which runs
		// before this constructor body.
		add(viewMode);
		add(width);
		add(position);
		add(sccpchEnabled);
		add(pichEnabled);
		add(sccpchLocation);
		add(pichLocation);
		add(reference);
		add(centerFreq);
		add(scramblingCode);
		add(scramblingCodeAuto);
		add(speedOfTheMeasurement);
		add(thresholdOffset);
		add(thresholdLevel);
		add(thresholdAuto);
		add(rfInLoss);
		add(averaging);
		add(numAverages);
		add(sccpchSpreadFactor);
		add(codogramEnabled);
		add(codogramPalette);
		add(codogramCaptureInterval);
		add(metricsEnabled);
		add(scaleDiv);


		// validators
		
		// frequency
		setValidatorToFreqCalLimits(centerFreq);

		// stashed input loss
		makeStashedLossActuatorSet(DisplayGlobalMeasurementSettings.instance().
			getInLossToggle(), rfInLoss,
			DisplayGlobalMeasurementSettings.instance().getStashingInLoss());

		// default values

		// start with relative reference
		reference.setValue(0);
		// a W-CDMA downlink carrier (band I, channel 10700)
		centerFreq.setValue(2140000000L);

		// stay in the boundaries
		position.setValidator( new RangeValidator( 0, 511) );
		// The position is a code index of 0..511 that steps by 5.
		position.setIncrement( 5 );
		width.setValue( 128 );

		// keep the zoom window inside the 512 codes
		ValueListener correctPosition = new ValueListener() {
				public void valueChanged( ValueInterface source ) {
					// With width 256 and position 300, maxPosition is 256, so 256 is sent in place
					// of 300; with width 128 and position 100, the position is resent unchanged.
					int maxPosition = 512 - width.intValue();

					if (position.intValue()>maxPosition) {
						position.send(maxPosition);
					} else {
						// The position is sent even when it fits, so every width or position
						// change leads to a send of the current position.
						position.send(position.intValue());
					}
				}
			};

		// The listener is attached to both actuators because a change to either one can push the
		// window past code 511.
		position.addValueListener(correctPosition );
		width.addValueListener(correctPosition );

		// metrics are turned off while the codogram is on
		ValueListener disableMetrics = new ValueListener() {
				public void valueChanged( ValueInterface source ) {
					// The source is codogramEnabled; the metrics setting is saved before it is
					// overwritten with 0, so the later restore can bring it back.
					if (source.booleanValue()){
						// saving the original metrics
						// to restore them when the codogram is turned off
						orignalMetrics = metricsEnabled.intValue();
						// turning off the metrics
						setMetricsEnabled(0);
					} else {
						// Restores the value saved when the codogram was switched on, or 1 if it
						// has not been switched on since construction.
						setMetricsEnabled(orignalMetrics);
					}
				}
			};

		// metrics showed by default
		orignalMetrics = 1;
		// Metrics start on, and orignalMetrics holds the same value.
		metricsEnabled.setValue(orignalMetrics);

 		// The default is set before the listener is attached, so it cannot trigger disableMetrics.
 		codogramEnabled.setValue(0);
		codogramEnabled.addValueListener(disableMetrics);

		RangeValidator v = new RangeValidator(0,Integer.MAX_VALUE);
		codogramCaptureInterval.setUnitsFactory(new UpdateIntervalUnitSystem());
		codogramCaptureInterval.setValidator(v);

		// long labels
		sccpchSpreadFactor.setLongLabel(Text.S_CCPCH_Spread_Factor);
		sccpchLocation.setLongLabel(Text.S_CCPCH_Channel);
		pichLocation.setLongLabel(Text.PICH_Channel);

		// the channel range follows the spread factor
		sccpchSpreadFactor.addValueListener( new ValueListener(){
				public void valueChanged( ValueInterface source ) {
					// The channel range follows the spread factor; for example, spread factor 64
					// allows channels 0..63. The validator is replaced on each change of the
					// spread factor.
					sccpchLocation.setValidator(new RangeValidator(0,sccpchSpreadFactor.intValue()-1));
				}
			});

		// The PICH channel is limited to 0..255.
		pichLocation.setValidator(new RangeValidator(0,255));
		
		// default values of sccpch and pich location
		sccpchLocation.setValue(6);
		pichLocation.setValue(32);

		// The scrambling code is limited to 0..511.
		scramblingCode.setValidator(new RangeValidator(0,511));

		// frequency/channel configuration
		DisplayGlobalMeasurementSettings settings = DisplayGlobalMeasurementSettings.instance();

		new FreqChanActuatorConfigurator(centerFreq, settings.getChanFreqUnits(), settings.getChanStd(),
					      settings.getChannelStep(), settings.getFrequencyStep(), BandSelector.getGlobalBandSelector());

	}

	/**
	 * Builds an Off/On list stored as 0/1 under the measurement topic, not the display topic.
	 */
	private ListActuator makeBooleanActuator( String key, String label ) {
		return new ListActuator( TOPIC, key, label,
			new Value[]{ Value.createValue(Text.Off,0),
						 Value.createValue(Text.On,1) });
	};

	/**
	 * Returns the view mode actuator.
	 */
	private final ListActuator viewMode =
		new ListActuator(DISPLAY_TOPIC, "viewMode", Text.View,
						new Value[] { Value.createValue(Text.Zoom, 0),
								  Value.createValue(Text.Full, 1) });
	public ListActuator getViewMode(){ return viewMode; }

	/**
	 * Returns the zoom position actuator.
	 */
	private final LongActuator position =
		new LongActuator(DISPLAY_TOPIC, "position", Text.Position);
	public LongActuator getPosition(){ return position; }

	/** Zoom width actuator. */
	private final ListActuator width =
		new ListActuator(DISPLAY_TOPIC, "width", Text.Width,
						new Value[] { Value.createValue("32", 32),
								  Value.createValue("64", 64),
								  Value.createValue("128", 128),
								  Value.createValue("256", 256) });
	public ListActuator getWidth(){ return width; }

	/**
	 * Returns the averaging actuator.
	 */
	private final ListActuator averaging = ListActuator.createAveragingOffOn(TOPIC);
	public ListActuator getAveraging(){ return averaging; }

	/**
	 * Returns the number of averages actuator.
	 */

	private final LongActuator numAverages = LongActuator.createNumAverages(TOPIC, 100);
	public LongActuator getNumAverages(){ return numAverages; }

	/**
	 * Returns the actuator with the Secondary Common Control Physical Channel status.
	 */
	private final ListActuator sccpchEnabled = makeBooleanActuator("sccpchEnabled",Text.S_CCPCH_n_Enable);
	public ListActuator getSCCPCHEnabled(){ return sccpchEnabled; }

	/**
	 * Returns the actuator with the Paging Indicator Channel status.
	 */
	private final ListActuator pichEnabled = makeBooleanActuator("pichEnabled",Text.PICH_n_Enable);
	public ListActuator getPICHEnabled(){ return pichEnabled; }

	/**
	 * Returns the actuator with the metrics status.
	 */
	private final ListActuator metricsEnabled = makeBooleanActuator("metricsEnabled",Text.Metrics);
	public ListActuator getMetricsEnabled(){ return metricsEnabled; }

	/**
	 * Stores the value and then sends it; the codogram listener uses this method both to switch
	 * metrics off and to restore them.
	 */
	public void setMetricsEnabled(int newValue){
		metricsEnabled.setValue(newValue);
		metricsEnabled.send();
	}

	/**
	 * Returns the actuator with Secondary Common Control Physical Channel spread factor.
	 */
	private final ListActuator sccpchSpreadFactor =
		new ListActuator(TOPIC, "sccpchSf", Text.Spread_n_Factor,
						new Value[] { Value.createValue("4", 4),
								  Value.createValue("8", 8),
								  Value.createValue("16", 16),
								  Value.createValue("32", 32),
								  Value.createValue("64", 64),
								  Value.createValue("128", 128),
								  Value.createValue("256", 256) });
	public ListActuator getSCCPCHSpreadFactor(){ return sccpchSpreadFactor; }

	/**
	 * Returns the actuator with Secondary Common Control Physical Channel location.
	 */
	private final LongActuator sccpchLocation =
		new LongActuator(TOPIC, "sccpchCh", Text.Channel);
	public LongActuator getSCCPCHLocation(){ return sccpchLocation; }

	/**
	 * Returns the actuator with Paging Indicator Channel location.
	 */
	private final LongActuator pichLocation =
		new LongActuator(TOPIC, "pichCh", Text.Channel);
	public LongActuator getPICHLocation(){ return pichLocation; }

	/**
	 * Returns the actuator with measurement reference level
	 */
	private final ListActuator reference =
		new ListActuator(DISPLAY_TOPIC, "reference", Text.Ref_Level,
							  new Value[] { Value.createValue(Text.Abs,1),
								    Value.createValue(Text.Rel,0)});
	public ListActuator getReference(){ return reference; }
	/**
	 * True only when the Rel entry (0) is selected.
	 */
	public boolean isRelative(){ return reference.intValue() == REF_REL; }

	// frequency
	private final FrequencyActuator centerFreq = CenterFrequencyActuator.createCenterFrequencyActuator(TOPIC, "cf");
	public FrequencyActuator getCenterFreq(){ return centerFreq; }

	/**
	 * Scrambling code
	 */
	private final LongActuator scramblingCode = new LongActuator(TOPIC, "sc", Text.Scramble_Code);
	public LongActuator getScramblingCode(){ return scramblingCode; }

	/**
	 * Scrambling code auto selection
	 */
	private final ListActuator scramblingCodeAuto =
		new ListActuator(TOPIC, "scAuto", Text.Scramble_Code,
						  new Value[] { Value.createValue(Text.Auto, 1),
								    Value.createValue(Text.Manual, 0) });
	public ListActuator getScramblingCodeAuto(){ return scramblingCodeAuto; }

	/**
	 * Measurement time actuator.
	 */
	private final ListActuator speedOfTheMeasurement =
		new ListActuator(TOPIC, "measSpeed", Text.Meas_Time,
						  new Value[] {Value.createValue(Text.Slow, 2),
								   Value.createValue(Text.Med, 1),
								   Value.createValue(Text.Fast, 0) });
	/**
	 * Unlike the CDMA measTime, larger values mean slower here: Slow is 2 and Fast is 0.
	 */
	public ListActuator getSpeedOfTheMeasurement(){ return speedOfTheMeasurement; }

	/**
	 * Threshold offset actuator.
	 */
	private final LongActuator thresholdOffset =
		LongActuator.createPower(TOPIC, "threshOffset",Text.Auto_Thres_n_Offset,
					      new RangeValidator(-20000,20000,2));
	/**
	 * The offset covers -20000..20000, the same range as the CDMA threshold offset.
	 */
	public LongActuator getThresholdOffset(){ return thresholdOffset; }

	/**
	 * Threshold level actuator.
	 */
	private final LongActuator thresholdLevel =
		LongActuator.createPower(TOPIC, "threshLv",Text.Threshold,
					      new RangeValidator(-45000,0,2));
	/**
	 * The threshold level covers -45000..0, the same range as the CDMA threshold level.
	 */
	public LongActuator getThresholdLevel(){ return thresholdLevel; }

	/**
	 * Threshold level auto/manual actuator.
	 */
	private final ListActuator thresholdAuto =
		new ListActuator(TOPIC, "threshAuto", Text.Threshold,
						  new Value[] { Value.createValue(Text.Auto, 1),
								    Value.createValue(Text.Manual, 0) });
	public ListActuator getThresholdAuto(){ return thresholdAuto; }

	/**
	 * Returns the rf input loss.
	 */
	private final LongActuator rfInLoss =
		LongActuator.createLoss(TOPIC, "atten", Text.RF_IN_Loss, 0);
	public LongActuator getRFInLoss(){ return rfInLoss; }

	private ListActuator codogramEnabled =
		new ListActuator(DISPLAY_TOPIC, "codogramEnabled",Text.Codogram, createOnOffValueSet());
	public ListActuator getCodogramEnabled() { return codogramEnabled; }

	private ListActuator codogramPalette =
		new ListActuator(DISPLAY_TOPIC, "codogramPalette", Text.Palette,
			SpectralChart.createPaletteValues());
	public ListActuator getCodogramPalette(){ return codogramPalette; }

	private final LongActuator codogramCaptureInterval =
		new LongActuator(DISPLAY_TOPIC, "codogramCaptureInterval" ,Text.Capture_n_Interval );
	public LongActuator getCodogramCaptureInterval() { return codogramCaptureInterval; }

	/**
	 * Returns the scale and division actuator.
	 */
	private final ScaleDivActuator scaleDiv =  new ScaleDivActuator(DISPLAY_TOPIC, 5000);
	public LongActuator getScaleDiv() { return scaleDiv; }

	// view modes
	public static final int VIEWMODE_ZOOM = 0;
	public static final int VIEWMODE_FULL = 1;

	// calculation reference
	public static final int REF_REL = 0;
	/**
	 * These values match the reference list entries, where Abs is 1 and Rel is 0.
	 */
	public static final int REF_ABS = 1;

    /** Unit system for the capture interval field. A value of 0 is
        shown as "Max Speed", other values in seconds. */
    private static class UpdateIntervalUnitSystem extends UnitsFactory
    {
    	private final Conversion seconds = new UnitsConversion("sec");
    	private final Conversion maxSpeed = new Conversion()
    	{
            final private static String maxSpeedStr = "Max Speed";

    		// Stepping in the Max Speed unit leaves the value unchanged.
    		public long increment(int i, int j) {
    			return 0;
            }

    		public String getLabel() {
    			return maxSpeedStr;
            }

    		// Any text parsed in this unit yields 0, which toString below shows as "Max Speed".
    		public long longValue(String s) {
    			return 0;
            }

    		public String toString(long l) {
    			return maxSpeedStr;
            }
    	};

    	/**
    	 * The argument is ignored; seconds stays the default.
    	 */
    	public void setDefaultUnits( Conversion defaultUnits ) {
        }

    	public Conversion[] getUnits(){
    		return new Conversion[] { seconds,maxSpeed };
        }

    	public Conversion getDefaultUnits(){
    		return seconds;
        }

    	/**
    	 * A value of 0 gives "Max Speed"; any other value is formatted in seconds.
    	 */
    	public String toString( long value ) {
    		if ( value == 0 )
    			return maxSpeed.getLabel();
    		return seconds.toString( value );
        }
    }

	/**
	 * State shared by the constructor and the disableMetrics listener: the metrics value to
	 * restore when the codogram is switched off.
	 */
	private int orignalMetrics;
}
