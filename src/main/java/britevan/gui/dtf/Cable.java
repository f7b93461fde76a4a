package britevan.gui.dtf;

import britevan.gui.valueobject.Value;

/**
 * A coaxial cable of the cable lists: its name, its propagation velocity and its loss. The loss
 * grows with the square root of frequency (skin effect), scaled from the loss at 1 GHz.
 */
public class Cable extends Value {
	private static final double REFERENCE_FREQUENCY = 1e9;

	/** Velocity of propagation in hundredths of a percent of the speed of light. */
	private final long velocity;

	private final double dbPer100MetersAt1GHz;

	/**
	 * @param value the list value that identifies the cable
	 * @param velocityFactor fraction of the speed of light, for example 0.66
	 */
	public Cable(String name, int value, double velocityFactor, double dbPer100MetersAt1GHz) {
		super(name, value);
		// Stored as an integer: a factor of 0.66 becomes 6600 and 0.695 becomes 6950.
		this.velocity = Math.round(velocityFactor * 10000);
		this.dbPer100MetersAt1GHz = dbPer100MetersAt1GHz;
	}

	/**
	 * @return velocity in hundredths of a percent, the units of the cable velocity setting
	 */
	public long getVelocity() {
		return velocity;
	}

	/**
	 * @param frequency in Hz
	 * @return the loss in thousandths of a dB per 100 m, the units of the cable attenuation setting
	 */
	public long getAttenuationInDbPer100Meters(long frequency) {
		// The ratio is taken in double, so frequencies below 1 GHz scale down. For example, 26.2
		// dB at 1 GHz gives 26.2 * sqrt(0.25) = 13.1 dB at 250 MHz, returned as 13100.
		return Math.round(dbPer100MetersAt1GHz * Math.sqrt(frequency / REFERENCE_FREQUENCY) * 1000);
	}
}
