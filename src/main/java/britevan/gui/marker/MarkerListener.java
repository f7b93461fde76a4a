package britevan.gui.marker;

/**
 * Told when a marker's position or mode changes.
 */
public interface MarkerListener
{
	/**
	 * Carries no details; a listener reads the marker again to see what changed.
	 */
	public void markerUpdated();
}
