package britevan.measurement;

import britevan.util.Text;

/**
 * Base settings for loss measurements: scale, averaging, interference rejection, mode and a
 * start/stop frequency span.
 */
public class CommonLossMeasurementSettings extends MeasurementSettings
{
	private final String TOPIC  = getTopic();
	protected final String DISPLAY_TOPIC = "display." + TOPIC;

	/**
	 * Constructs a loss measurement settings object.
	 */
	protected CommonLossMeasurementSettings(String measname)
	{
		super(measname);

		// Topics of the actuators appended to preference key
		add(mode);
		add(scaleDiv);
		add(numAverages);
		add(interferenceRejection);
		add(averaging);
		add(startFreq);
		add(stopFreq);

		// limit freq entry
		setValidatorToFreqSrcLimits(startFreq, 3);
		// Both ends use the source frequency limits with the same extra argument, so start and
		// stop share one range.
		setValidatorToFreqSrcLimits(stopFreq, 3);

		// set default values for start and stop frequencies
		startFreq.setValue(1850000000L);
		// Defaults span 1850 to 1990 MHz, given here in Hz.
		stopFreq.setValue(1990000000L);

		// Ensure the 10% rule is enforced; it isn't automatic
		PercentValueListener percent = PercentValueListener.createTenPercentValueListener(startFreq, stopFreq);
		startFreq.addValueListener(percent);
		stopFreq.addValueListener(percent);
		
		// Called from the constructor, so an override runs before the subclass's own field
		// initializers and constructor body; it must not rely on them.
		addAdditionalActuators();

		// refresh the actuator values
		refresh();
	}

	/** Adds additional actuators to the measurement.  Subclasses can override
	    to alter the set of actuators available. */
	protected void addAdditionalActuators(){
		// do nothing
	}
	
	// Getters

	/**
	 * Returns the scale and division actuator.
	 */
	public ScaleDivActuator getScaleDiv() { return scaleDiv; }

	/**
	 * Returns the reference level actuator.
	 */
	public LongActuator getRefLevel() { return refLevel; }


	// Actuators
	protected ScaleDivActuator scaleDiv = new ScaleDivActuator(DISPLAY_TOPIC);
	/**
	 * Reference level is given the scale actuator, so it must be declared after scaleDiv.
	 */
	protected LongActuator refLevel = LongActuator.createRefLevelActuator(
					  DISPLAY_TOPIC, 0, "dB", -10000, 150000, scaleDiv);
	
	/** Number of complete measurement periods averaged in the measurement */
	private LongActuator numAverages = LongActuator.createNumAverages( TOPIC, 100 );
	
	/** Averaging actuator places in measurement */
	private ListActuator averaging = ListActuator.createStandardAveraging(TOPIC);

	/** Interference rejection */
	private ListActuator interferenceRejection = ListActuator.createInterferenceRejection(TOPIC);

	public ListActuator getAveraging(){ return averaging; }
	public LongActuator getNumAverages(){ return numAverages; }
	
	// manual start stop
	//
	// Manual start and stop frequency actuators.
	private FrequencyActuator startFreq = FrequencyActuator.createGlobalKilohertz(TOPIC, "start", Text.Start_Freq);
	private FrequencyActuator stopFreq = FrequencyActuator.createGlobalKilohertz(TOPIC, "stop", Text.Stop_Freq);

	// Getters for Manual start/stop
	//
	public FrequencyActuator getStartFrequency() { return startFreq; }
	public FrequencyActuator getStopFrequency() { return stopFreq; }
	
	public ListActuator getInterferenceRejection(){ return interferenceRejection; }
	
	private final LongActuator mode = new LongActuator(TOPIC,"mode","",8L);
	public LongActuator getMode(){ return mode; }
	
}
