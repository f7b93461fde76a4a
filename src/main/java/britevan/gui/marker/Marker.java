/*
 * Marker keeps a normal position and an optional delta position on a trace's x-axis in a
 * MarkerModel. It reads the trace values at those positions, builds a text description of them and
 * paints the marker onto a graph. The constructor registers one listener on the model's normal,
 * delta and mode values so that every change is passed on to the MarkerListeners, and dispose
 * removes that listener again. setMeasurement has to be called before power levels are read or
 * anything is painted, because those paths use the measurement field. All painting goes through
 * drawMarker, which clamps the positions and then hands each visible part to a Painter.
 */
package britevan.gui.marker;

import britevan.gui.NumberFieldStrategy;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.LongActuator;
import britevan.measurement.TraceMeasurement;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.Icon;

public class Marker
{

    // <editor-fold defaultstate="collapsed" desc=" Instance Variables ">
    private static final Logger logger = LogManager.getLogger(Marker.class);

    /**
     * Sentinel that getTraceValue returns when the x value maps outside the trace; the description
     * shows it as "?".
     */
    private static final int NO_DATA = Integer.MIN_VALUE;
    /**
     * A traceXpts entry equal to this makes paint skip that point.
     */
    public static final int NOT_DRAWN = Integer.MIN_VALUE;

    private MarkerIcon normalIcon;
    private MarkerIcon deltaIcon;
    private TraceAnalyzer analyzer;

    private final Vector markerListeners = new Vector();

    /**
     * Cached normal power level. getPowerLevel refreshes it only while no delta is shown, so a
     * shown delta is compared against the level read before the delta appeared.
     */
    private int lockedNormalValue;

    /** The measurement whose trace the marker reads. */
    private TraceMeasurement measurement;
    
    // whether the delta value is stored relative to the normal value
    private boolean relativeDelta;

    private MarkerModel markerModel;

    /**
     * A single instance is registered on all three model values so that dispose can remove exactly
     * the same object.
     */
    ValueListener markerUpdatedListener;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Constructor ">

    /** Construct a Marker for a particular trace view. */
    public Marker(TraceAnalyzer analyzer, MarkerModel markerModel, 
            boolean relativeDelta)
    {
        this.analyzer = analyzer;

        // The index selects the marker's icons; the boolean picks the normal (false) or delta
        // (true) variant.
        normalIcon = MarkerIcon.getIcon(markerModel.getMarkerIndex(), false, analyzer);
        deltaIcon = MarkerIcon.getIcon(markerModel.getMarkerIndex(), true, analyzer);

        this.markerModel = markerModel;
        this.relativeDelta = relativeDelta;

        markerUpdatedListener = new ValueListener()
        {
            public void valueChanged(ValueInterface vi)
            {
                fireMarkerUpdated();
            }
        };
        // Any change to the normal position, delta position or mode fires markerUpdated on every
        // registered MarkerListener.
        markerModel.getNormalValue().addValueListener(markerUpdatedListener);
        markerModel.getDeltaValue().addValueListener(markerUpdatedListener);
        markerModel.getMode().addValueListener(markerUpdatedListener);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" public ">

    public void dispose()
    {
        // Removes the same listener instance the constructor added to each of the three values.
        markerModel.getNormalValue().removeValueListener(markerUpdatedListener);
        markerModel.getDeltaValue().removeValueListener(markerUpdatedListener);
        markerModel.getMode().removeValueListener(markerUpdatedListener);
    }

    public MarkerModel getModel()
    {
        return markerModel;
    }

    protected TraceAnalyzer getAnalyzer()
    {
        return analyzer;
    }

    public boolean isVisible()
    {
        return showingNormal();
    }

    public boolean isDeltaVisible()
    {
        return showingDelta();
    }



    /**
     * Clamps into the analyzer's trace range, e.g. start 100 and stop 200 turn 250 into 200 and 50
     * into 100. If start exceeds stop, the upper check runs last and wins.
     */
    long boundValue(long value)
    {
        long start = getStartValueFromTrace();
        long end = getStopValueFromTrace();

        if (value < start)
        {
            value = start;
        }
        if (value > end)
        {
            value = end;
        }

        return value;
    }

    /**
     * Ensures that the marker values are in the trace's range. Values out of
     * range are moved to the nearest end of the range.
     */
    void boundMarker()
    {
        // The normal value is clamped first, so the absolute delta on the next line is computed
        // from the new normal. With relativeDelta, normal 250 and stored delta +30, the normal
        // becomes 200, the absolute delta 230 clamps to 200 and the stored delta becomes 0.
        setNormalValue(boundValue(getNormalValue()));
        setDeltaValue(boundValue(getAbsoluteDeltaValue()));
    }


//
// Marker Positioning
//


    /**
     * Sets the Active Marker's value.  If a delta marker is active, the delta
     * value is set instead.
     */
    public void setAbsoluteValue(long value)
    {
        // When a delta is shown, only the delta moves; the normal position stays put.
        if (showingDelta())
        {
            setDeltaValue(value);
        }
        else
        {
            setNormalValue(value);
        }
    }

    /** Returns the value of the active marker in question. If a delta is   *
     * active the delta value is returned. */
    public long getAbsoluteValue()
    {
        return showingDelta() ? getAbsoluteDeltaValue() : getNormalValue();
    }

    private long getNormalValue()
    {
        return markerModel.getNormalValue().longValue();
    }

    /** Sets the value of the normal marker. */
    public void setNormalValue(long value)
    {
        setIfChanged(markerModel.getNormalValue(), value);
    }

    /** Sets the ABSOLUTE delta value. */
    public void setDeltaValue(long value)
    {
        // With relativeDelta, the stored value is an offset from the normal: absolute 150 with
        // normal 100 stores 50. getAbsoluteDeltaValue reverses this.
        long delta = value;

        if(relativeDelta)
        {
            delta -= getNormalValue();
        }

        setIfChanged(markerModel.getDeltaValue(), delta);
    }

    /** Returns the absolute delta value. */
    private long getAbsoluteDeltaValue()
    {
        long delta = markerModel.getDeltaValue().longValue();

        if(relativeDelta)
        {
            delta += getNormalValue();
        }
        return delta;
    }

    private void setIfChanged(LongActuator actuator, long value)
    {
        // Skips send when the actuator already holds the value.
        if (actuator.longValue() != value)
        {
            actuator.send(value);
        }
    }
//
// Power
//

    /** gets the absolute Power Level of the active marker */
    int getAbsolutePowerLevel()
    {
        // The delta's own trace value is returned, not its difference from the normal level.
        if (showingDelta())
        {
            return getDeltaPowerLevel();
        }
        return getPowerLevel();
    }

    private int getPowerLevel()
    {
        // The cached level is returned without re-reading the trace, even if the normal position
        // has since moved.
        if (showingDelta())
        {
            // while a delta is shown, use the locked value
            return lockedNormalValue;
        }
        return lockedNormalValue = getTraceValue(getNormalValue());
    }

    /**
     * Returns 0 when no delta is shown; otherwise the delta level minus the normal level, e.g.
     * delta -40 and normal -60 give 20.
     */
    long getRelativeDeltaPowerLevel()
    {
        // A delta position with no data stays NO_DATA, which getDescription shows as "?".
        return showingDelta() ? (getDeltaPowerLevel() == NO_DATA ? NO_DATA : getDeltaPowerLevel() - getPowerLevel()) : 0;
    }

    private int getDeltaPowerLevel()
    {
        return getTraceValue(getAbsoluteDeltaValue());
    }

    private int getTraceValue(long value)
    {
        // The x value is mapped to a trace index. The range check rejects both negative indices
        // and those past the end.
        int index = measurement.getIndexForXValue(value);

        if ((index >= 0) && (index < measurement.getTraceLength()))
        {
            return measurement.getTrace()[index];
        }
        return Marker.NO_DATA;

    }


    public MarkerModel getMarkerModel()
    {
        return this.markerModel;
    }


    public void addMarkerListener(MarkerListener markerListener)
    {
        markerListeners.addElement(markerListener);
    }

    public void removeMarkerListener(MarkerListener markerListener)
    {
        markerListeners.removeElement(markerListener);
    }

    /**
     * Listeners are called in the order they were added.
     */
    private void fireMarkerUpdated()
    {
        for (int i = 0; i < markerListeners.size(); i++)
        {
            MarkerListener listener = (MarkerListener) markerListeners.elementAt(i);
            listener.markerUpdated();
        }
    }

    private long getStartValueFromTrace()
    {
        return analyzer.getTraceStartValue();
    }

    private long getStopValueFromTrace()
    {
        return analyzer.getTraceStopValue();
    }

    private boolean showingNormal()
    {
        return markerModel.showingNormal();
    }

    private boolean showingDelta()
    {
        return markerModel.showingDelta();
    }

    /**
     * After the measurement is replaced, both positions are clamped to the analyzer's trace range.
     */
    public void setMeasurement(TraceMeasurement d)
    {
        measurement = d;
        boundMarker();
    }

    /**
     * Returns an empty string when the normal marker is hidden or there is no analyzer or
     * measurement. Otherwise it builds the marker label, x and level, followed by " (", the delta
     * symbol, a delta x and a signed level difference, and ")". The delta part is left out when
     * the normal level is NO_DATA.
     */
    public String getDescription()
    {
        StringBuffer desc = new StringBuffer(64);

        if (showingNormal() && analyzer != null && analyzer.getMeasurement() != null)
        {
            long normal = getNormalValue();
            long absPower = getPowerLevel();
            
            desc.append(Text.MKR).append(normalIcon.getLabel()).append(": ");
            if (absPower == NO_DATA)
            {
                desc.append( "?" );
            }
            else
            {
                formatValue(desc, normal, analyzer.getYAxisNormalStrategy(), absPower, false);

                if (showingDelta())
                {
                    // The raw stored delta: an offset from the normal when relativeDelta is set,
                    // otherwise an absolute position, and formatted as such.
                    long deltaV = markerModel.getDeltaValue().longValue();
                    long deltaP = getRelativeDeltaPowerLevel();

                    desc.append(" (").append(Text.DELTA_SYMBOL).append(" ");

                    // add a '+' as required ('-' automatically added)
                    if(relativeDelta && deltaV >= 0)
                    {
                       desc.append('+');
                    }
                    formatValue(desc, deltaV, analyzer.getYAxisDeltaStrategy(), deltaP, true);

                    desc.append(")");
                }
            }
        }
        return desc.toString();
    }

    /**
     * Appends the x value using the analyzer's x-axis strategy, then ", " and the level using the
     * given y strategy, or "?" for NO_DATA.
     */
    private void formatValue(StringBuffer buff,
                             long v,
                             NumberFieldStrategy strategy,
                             long p,
                             boolean showPlusSign)

    {

        buff.append(analyzer.getXAxisStrategy().format(v));
        buff.append(", ");

        // NO_DATA is negative, so no '+' ever appears before "?".
        if(showPlusSign && p >= 0) buff.append('+');
        buff.append(p == NO_DATA ? "?" : strategy.format(p));
    }


    /**
     * traceXpts and traceYpts are indexed by trace index and hold screen coordinates already
     * computed for each trace point.
     */
    public void paint(final Component component,
                      final Graphics g,
                      final int[] traceXpts,
                      final int[] traceYpts)
    {
        drawMarker(component, g, new Painter()
            {
                public void paint(final Component component,
                                  final Graphics g,
                                  final long markerValue,
                                  final int traceIndex,
                                  final boolean aDeltaMarker)
                {
                    final int xpt = traceXpts[traceIndex];
                    final int ypt = traceYpts[traceIndex];

                    if (xpt == Marker.NOT_DRAWN)
                    {
                        return;
                    }

                    final Icon useIcon = aDeltaMarker ? deltaIcon : normalIcon;
                    // Offsetting by half the width and by the full height puts the icon's bottom
                    // centre on the trace point.
                    useIcon.paintIcon(component, g, xpt - useIcon.getIconWidth()/2, ypt - useIcon.getIconHeight());
                }
            });
    }

    public void paintUsingVerticalLine(final Component component,
                                       final Graphics g,
                                       final int x,
                                       final int y,
                                       final int w,
                                       final int h,
                
                                       final int graphStartPts,
                                       final int graphStopPts,
                                       final boolean isLinear)
    {
        drawMarker(component, g, new Painter()
            {
                public void paint(final Component component,
                                  final Graphics g,
                                  final long markerValue,
                                  final int traceIndex,
                                  final boolean aDeltaMarker)
                {
                    // Half the width of one point's slot, e.g. w 500 across points 0..99 gives
                    // 500/100/2 = 2. When integer division makes it 0, 1 is used instead.
                    final int fudge = w / (graphStopPts - graphStartPts + 1) / 2;

                    // When the view is not linear, the trace index is converted to the linear
                    // index used for the pixel layout.
                    final int index = isLinear ? traceIndex : measurement.linearizeXValue(traceIndex);
                    // Indices outside the displayed point range are not drawn.
                    if (index < graphStartPts || index > graphStopPts)
                    {
                        return;
                    }

                    // e.g. x 10, fudge 2, index 40 with start 0 and 100 points at w 500 gives 10 +
                    // 2 + 200 = 212.
                    final int xpt = x + (fudge == 0 ? 1 : fudge)
                                    + (index - graphStartPts) * w / (graphStopPts - graphStartPts + 1);

                    final int bottomY = y + h;

                    g.setColor(normalIcon.getColor());

                    if (aDeltaMarker)
                    {
                        g.setColor(deltaIcon.getColor());
                        // The delta line is dashed: 2-pixel segments every 6 pixels, starting 2
                        // pixels below the top.
                        for (int i = y + 2; i < bottomY; i += 6)
                        {
                            g.drawLine(xpt, i, xpt, i + 2);
                        }
                    }
                    else
                    {
                        g.drawLine(xpt, y, xpt, y + h);
                    }

                    final MarkerIcon useIcon = aDeltaMarker ? deltaIcon : normalIcon;
                    // The icon text is drawn at both the top and the bottom edge of the graph.
                    useIcon.paintIconText(component, g, xpt, y, 0);
                    useIcon.paintIconText(component, g, xpt, bottomY, 2);
                }
            });

    }

    /**
     * Positions are clamped before drawing. The normal part is drawn first and the delta part only
     * while a delta is shown.
     */
    private void drawMarker(final Component component, final Graphics g, final Painter painter)
    {
        if (showingNormal() && analyzer != null && analyzer.getMeasurement() != null)
        {
            boundMarker();

            drawMarkerPart(component, g, false, painter);

            if (showingDelta())
            {
                drawMarkerPart(component, g, true, painter);
            }
        }
    }

    private void drawMarkerPart(final Component component, final Graphics g, final boolean aDelta,
                                final Painter painter)
    {
        long mkrFreq = aDelta ? getAbsoluteDeltaValue() : getNormalValue();


        long graphStartFreq = analyzer.getViewStartValue();
        long graphStopFreq = analyzer.getViewStopValue();

        // Markers outside the current view range are skipped.
        if (mkrFreq < graphStartFreq || mkrFreq > graphStopFreq)
        {
            return;
        }

        int traceIndex = measurement.getIndexForXValue(mkrFreq);

        // A negative index means the measurement could not place the value, so a warning is logged
        // and nothing is drawn.
        if (traceIndex < 0)
        {
            logger.warn(new StringBuffer().append("Value ").append(mkrFreq)
                .append(" not found in measurement with getIndexForXValue(), ").append( "most likely the measurement is invalid.").toString());
            return;
        }

        painter.paint(component, g, mkrFreq, traceIndex, aDelta);

    }


    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" private interface Painter ">
    private interface Painter
    {
        /**
         * Called once per visible marker part with its x value, trace index and whether it is the
         * delta part.
         */
        public void paint(final Component component,
                          final Graphics g,
                          final long markerValue,
                          final int traceIndex,
                          final boolean aDeltaMarker);
    }
    // </editor-fold>

}
