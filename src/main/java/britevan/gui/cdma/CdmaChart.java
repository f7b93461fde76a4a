package britevan.gui.cdma;

import britevan.gui.analyzer.BarChart;
import britevan.gui.marker.Marker;
import britevan.measurement.cdma.CdmaMeasurement;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Code domain power of a CDMA measurement: one bar per channel over the 128 Walsh code slots,
 * coloured by channel type, with the detection threshold line. Powers are relative (dB) or
 * absolute (dBm) following setReference.
 */
class CdmaChart extends BarChart {
	static final int NUM_SLOTS = CdmaMeasurement.NUM_SLOTS;

	private boolean relative = true;
	/**
	 * Marker anchor points, indexed by bar rather than by slot. They are reused on every paint.
	 */
	private final int[] xPts = new int[NUM_SLOTS];
	private final int[] yPts = new int[NUM_SLOTS];

	/**
	 * @param relative true to draw relative (dB) powers, false for absolute (dBm)
	 */
	public void setReference(boolean relative) {
		this.relative = relative;
	}

	protected int getSlotCount() {
		return NUM_SLOTS;
	}

	protected int getSlotSpacing() {
		return 0;
	}

	/**
	 * Colour of a channel type code (see CdmaAnalyzer): traffic, pilot, page, sync, quick page;
	 * noise and unknown codes use the bar chart's shared colours.
	 */
	static Color getColorForType(int type) {
		switch (type) {
			case 1: return Color.orange;
			case 2: return Color.yellow;
			case 3: return Color.red;
			case 4: return new Color(140, 160, 255);
			case 5: return new Color(170, 0, 192);
			case 6: return Color.cyan;
			case 7: return NOISE_COLOR;
			default: return UNKNOWN_COLOR;
		}
	}

	protected void drawTrace(Graphics g, int x1, int y1, int w, int h) {
		CdmaMeasurement m = (CdmaMeasurement)getMeasurement();
		int yTop = getYTop();
		int range = getYBottom() - yTop;
		// The range check keeps the scaling below from dividing by zero.
		if (m == null || w <= 0 || h <= 0 || range == 0) {
			return;
		}
		int unit = getUnitBarWidth();
		int[] widths = m.getChannelWidths();
		int[] types = m.getChannelTypes();
		int slot = 0;
		for (int i = 0; i < xPts.length; i++) {
			// Clear the anchors first so markers skip bars that are not drawn on this paint.
			xPts[i] = Marker.NOT_DRAWN;
		}
		// A channel covers widths[bar] slots, so drawing stops once the slots run out, even if
		// bars remain.
		for (int bar = 0; bar < m.getNumBars() && bar < NUM_SLOTS && slot < NUM_SLOTS; bar++) {
			int power = relative ? m.getRelBarPower(bar) : m.getAbsBarPower(bar);
			// Maps power to a pixel offset from the top: power yTop gives 0 and power yBottom
			// gives h. For example, with yTop 0, yBottom -100, h 200 and power -25, y is
			// (-25)*200/(-100) = 50. Out-of-range powers are clamped to the plot.
			int y = (power - yTop) * h / range;
			y = Math.max(0, Math.min(h, y));
			int x = x1 + slot * unit;
			// The minus 1 leaves a one-pixel gap between neighbouring bars; a bar is never
			// narrower than 1 px.
			int barW = Math.max(widths[bar] * unit - 1, 1);
			g.setColor(getColorForType(types[bar]));
			g.fillRect(x, y1 + y, barW, h - y);
			xPts[bar] = x + barW / 2;
			yPts[bar] = y1 + y;
			slot += widths[bar];
		}
		drawThresholdLine(g, relative ? m.getCdpTraceThreshold() : m.getAbsCdpTraceThreshold(), x1, y1, w, h);
		Marker[] markers = getMarkers();
		for (int i = 0; markers != null && i < markers.length; i++) {
			markers[i].paint(this, g, xPts, yPts);
		}
	}
}
