/*
 * Draws the channel scanner measurement as one bar per channel, with an optional label over each
 * bar, then paints the chart's markers at the bar tops. The base bar chart lays out slots from
 * getSlotCount and getSlotSpacing, and drawTrace places bar i at x + i * (bar width + 2). The xPts
 * and yPts arrays are kept between paints and handed to each marker, so a marker can find the top
 * centre of a bar.
 */
package britevan.gui.spectrum;

import britevan.gui.DecibelStrategy;
import britevan.gui.FrequencyStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.analyzer.BarChart;
import britevan.gui.marker.Marker;
import britevan.measurement.ChannelScannerMeasurement;
import britevan.measurement.ChannelScannerMeasurementSettings;

import java.awt.Color;
import java.awt.Graphics;

/**
 * One bar per scanned channel, its height the channel power. Over each bar the display value
 * setting shows nothing, the channel's frequency or its power.
 */
class ChannelScannerChart extends BarChart {
	private static final NumberFieldStrategy powerStrategy = new DecibelStrategy(1, true);
	private static final NumberFieldStrategy frequencyStrategy = FrequencyStrategy.createWithMaxDecimalPlaces(3);

	private int[] xPts = new int[0];
	private int[] yPts = new int[0];

	protected int getSlotCount() {
		ChannelScannerMeasurement m = (ChannelScannerMeasurement)getMeasurement();
		// With no measurement or no channels one slot is still reported, so the slot count is
		// always at least one.
		return (m == null || m.getNumChannels() < 1) ? 1 : m.getNumChannels();
	}

	protected int getSlotSpacing() {
		return 2;
	}

	protected void drawTrace(Graphics g, int x, int y, int w, int h) {
		ChannelScannerMeasurement m = (ChannelScannerMeasurement)getMeasurement();
		if (m == null || w <= 0 || h <= 0 || getYBottom() == getYTop()) {
			return;
		}
		int count = m.getNumChannels();
		// The point arrays are reallocated only when the channel count changes.
		if (xPts.length != count) {
			xPts = new int[count];
			yPts = new int[count];
		}
		int[] powers = m.getChannelPowerTrace();
		int barWidth = getUnitBarWidth();
		int dispValue = ChannelScannerMeasurementSettings.instance().getDispValue().intValue();
		String[] label = new String[1];
		for (int i = 0; i < count; i++) {
			int barX = x + i * (barWidth + getSlotSpacing());
			// Clamped to 0..h, so a power above the top or below the bottom of the range draws a
			// full or an empty bar inside the plot.
			int barY = Math.max(0, Math.min(h, valueToY(powers[i], h)));
			g.setColor(Color.yellow);
			// The width is at least 1, so bars stay visible even when the unit bar width is 0.
			g.fillRect(barX, y + barY, Math.max(barWidth, 1), h - barY);
			xPts[i] = barX + barWidth / 2;
			yPts[i] = y + barY;
			if (dispValue == ChannelScannerAnalyzer.DISPVALUE_FREQ) {
				label[0] = frequencyStrategy.format(m.getFrequencyForChannel(i));
			} else if (dispValue == ChannelScannerAnalyzer.DISPVALUE_PWR) {
				label[0] = powerStrategy.format(powers[i]);
			} else {
				// With neither label setting, no label is drawn, but the bar and its marker point
				// have already been stored.
				continue;
			}
			g.setColor(Color.cyan);
			drawCenteredStringsBottomJustified(g, barX, y + barY - 2, barWidth, label, y, y + h);
		}
		Marker[] markers = getMarkers();
		for (int i = 0; markers != null && i < markers.length; i++) {
			markers[i].paint(this, g, xPts, yPts);
		}
	}
}
