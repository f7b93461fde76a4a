package britevan.gui.analyzer;

/**
 * Low and high limits a bar's value must lie between (both included) to pass. Integer.MIN_VALUE
 * as a limit leaves that side unchecked.
 */
public interface BasicBarChartLimitsMask
{
	public boolean isMaskEnabled();

	/**
	 * Limits are given per bar index.
	 */
	public int getLowLimit(int index);

	public int getHighLimit(int index);
}
