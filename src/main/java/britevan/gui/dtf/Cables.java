package britevan.gui.dtf;

import java.util.Vector;

/**
 * The cables offered by the RG and the Heliax cable lists, with their nominal velocity factor
 * and loss at 1 GHz in dB per 100 m.
 */
public class Cables {
	private final Vector rgCables = new Vector();
	private final Vector heliaxCables = new Vector();

	public Cables() {
		// Each list numbers its cables on its own, starting at 0.
		add(rgCables, "RG-8", 0.66, 26.2);
		add(rgCables, "RG-55", 0.66, 55.8);
		add(rgCables, "RG-58", 0.66, 70.5);
		add(rgCables, "RG-142", 0.695, 45.9);
		add(rgCables, "RG-174", 0.66, 105.0);
		add(rgCables, "RG-213", 0.66, 27.9);
		add(rgCables, "RG-214", 0.66, 29.5);
		add(rgCables, "RG-223", 0.66, 54.5);
		add(rgCables, "RG-316", 0.695, 85.0);
		add(rgCables, "RG-400", 0.695, 49.2);

		add(heliaxCables, "LDF1-50", 0.86, 13.4);
		add(heliaxCables, "LDF2-50", 0.88, 11.0);
		add(heliaxCables, "LDF4-50A", 0.88, 7.3);
		add(heliaxCables, "LDF5-50A", 0.89, 4.0);
		add(heliaxCables, "LDF6-50", 0.89, 2.8);
		add(heliaxCables, "LDF7-50A", 0.88, 2.5);
		add(heliaxCables, "FSJ1-50A", 0.84, 13.0);
		add(heliaxCables, "FSJ4-50B", 0.81, 10.1);
	}

	/**
	 * Each cable's value is its index in its list.
	 */
	private static void add(Vector cables, String name, double velocityFactor, double loss) {
		// The value is the list size before the add, so cables are numbered 0, 1, 2 in call order.
		// Reordering or inserting calls changes which cable each list value selects.
		cables.addElement(new Cable(name, cables.size(), velocityFactor, loss));
	}

	/**
	 * Callers get the live Vector, so changes they make change the list.
	 */
	public Vector getRGCables() {
		return rgCables;
	}

	public Vector getHeliaxCables() {
		return heliaxCables;
	}
}
