/*
 * Draws vertical marker lines, with arrow icons above and below the chart image, at the OBW start
 * and stop bins and at an IA signal bin. setObw and setIa store bin indices, with -1 meaning no
 * marker, and drawExtras reads them when painting. Pixel positions assume the trace has as many
 * points as the height passed to the constructor.
 */
package britevan.gui.spectrum;

import britevan.gui.ImageIcon;
import britevan.gui.analyzer.SpectralChart;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Spectrogram's display of Occupied Bandwidth (OBW) and Interference Analyzer (IA)
 */
public class Spectrogram extends SpectralChart {

    private final Image arrowIconObwD = ImageIcon.loadImage("images/ObwMarkerD.png",
            new Canvas());
    private final Image arrowIconObwU = ImageIcon.loadImage("images/ObwMarkerU.png",
            new Canvas());

    private final Image arrowIconIaD = ImageIcon.loadImage("images/IaMarker.png",
            new Canvas());
    private final Image arrowIconIaU = ImageIcon.loadImage("images/IaMarkerU.png",
            new Canvas());

    private int obwIndexStart;
    private int obwIndexStop;
    private int signalIndex;
    private int traceLength;

    public Spectrogram(int height) {
        super(height);

        traceLength = height;

        obwIndexStart = -1;
        obwIndexStop = -1;
        signalIndex = -1;
    }

    public void drawExtras(Graphics g) {
        // Only the start index is tested; the stop marker is drawn whenever start is set.
        if (obwIndexStart != -1) {
            drawTracker(g, obwIndexStart, arrowIconObwD, arrowIconObwU);
            drawTracker(g, obwIndexStop, arrowIconObwD, arrowIconObwU);
        }
        if (signalIndex != -1) {
            drawTracker(g, signalIndex, arrowIconIaD, arrowIconIaU);
        }
    }

    public void setObw(int start, int stop) {
        obwIndexStart = start;
        obwIndexStop = stop;
    }

    public void setIa(int index) {
        signalIndex = index;
    }

    public void drawTracker(Graphics g, int index, Image top, Image bottom) {
        // Bin centre: the left edge of the bin plus half a bin width, using integer division. For
        // example, with imageLeft 10, width 500, traceLength 101 and index 20: 10 + 10000/100 +
        // 5/2 = 112.
        int middleX = getImageLeft() + index * getImageWidth() / (traceLength - 1) +
                getImageWidth() / (traceLength - 1) / 2;
        // Centres the icon horizontally on the line.
        int arrowX = middleX - top.getWidth(null) / 2;
        int arrowY = getImageTop();
        int arrowY2 = getImageHeight() + getImageTop();
        // The top icon sits fully above the image; the bottom icon hangs just below it.
        g.drawImage(top, arrowX, arrowY - top.getHeight(null), null);
        g.drawImage(bottom, arrowX, arrowY2, null);
        g.setColor(Color.gray);
        g.drawLine(middleX, arrowY, middleX, arrowY2);
    }
}
