/*
 * Keeps the listeners of one value-like object in add order and calls each one's valueChanged when
 * the owner fires a change. A static recording mode, shared by every instance, can also be
 * switched on. While it is on, each add is logged with its time and a captured stack trace, and
 * each remove deletes the matching log entries. getRecordingLog then groups the surviving entries
 * by value label to report listeners still attached. startRecording must come before the adds of
 * interest, because adds made earlier are never logged.
 */
package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.Arrays;
import britevan.util.Comparator;
import britevan.util.LogManager;
import britevan.util.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

/**
 * Delegate class to encapsulate the operation of an <code>Actuator</code> when
 * model change occurs.
 */
public class ValueChangeSupport
{
    // Manages the list of listeners and calls their valueChanged()
    // methods when the value changes

    private static final Logger logger = LogManager.getLogger(ValueChangeSupport.class);

    /**
     * The owning object is used only for labels in log text and as the identity key in the
     * recording log. Listeners receive the ValueInterface passed to fireValueChanged, not this
     * object.
     */
    private Object value;

    /**
     * Duplicates are kept, so a listener added twice is called twice per change.
     */
    private Vector listeners = new Vector();
    
    /**
     * This log is shared by every instance and stays null until startRecording first runs.
     */
    private static Vector listenerLog;
    
    private static boolean recording;
    
    /**
     * With a limit of 15, the warning appears on the 16th add and on every add after that.
     */
    private static int listenerCountWarningThreshold = 15;
    
    public ValueChangeSupport(Object value)
    {
        this.value = value;
    }
    
    public void addValueListener(ValueListener valueListener)
    {
        // A null listener is only logged with a stack trace; it is still added to the list below.
        if (valueListener == null)
        {
            logger.error("null valueListener", new Exception("stack trace"));
        }
        
        listeners.addElement(valueListener);
        int count = listeners.size();
        if (count > listenerCountWarningThreshold)
        {
            logger.warn("suspiciously high listener count for value '"
            + getValueLabel(value) + "' (" + count + ")");
        }
        if (recording)
        {
            logAdd(value, valueListener);
        }
    }
    
    public void removeValueListener(ValueListener valueListener)
    {
        // Vector.removeElement drops only the first matching entry, so one copy of a listener
        // added twice stays attached.
        boolean removed = listeners.removeElement(valueListener);
        
        // The missing-listener warning is written only when debug logging is enabled.
        if (!removed && logger.isDebugEnabled())
            logger.warn("removeElement can't find ValuListener "+
                    getValueLabel(value));
        if (recording)
            logRemove(value, valueListener);
    }
    
    public boolean hasListener(ValueListener valueListener)
    {
        return listeners.contains(valueListener);
    }
    
    public int getNumListeners()
    {
        return listeners.size();
    }
    
    public void fireValueChanged(ValueInterface vi)
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("fireValueChanged ( " + vi.getLabel() + "="
            + value.toString()+") "+
                    getValueTopic(value)+":"+getValuePropertyName(value)+
                    " listener count="+listeners.size());
        }
        // size() is read on every pass, so a listener added during firing is also called in the
        // same pass; one that removes itself shifts the rest down, so the same index is read again.
        for (int i = 0; i < listeners.size(); i++)
        {
            Object listener = listeners.elementAt(i);
            ((ValueListener)listener).valueChanged(vi);
            // Suppose the listeners are [A, B, C] and A removes itself at i = 0. Slot 0 now holds
            // B, which differs from A, so i drops to -1 and the loop's increment brings it back to
            // 0, where B is called.
            if (i < listeners.size() && listeners.elementAt(i) != listener)
                i--;
        }
    }

    /*---------------------------------------------------------------------
     * value listener recording
     */
    private static synchronized void logAdd(Object value, ValueListener listener)
    {
        // The new Exception is never thrown; it only captures the call path that led to
        // addValueListener, for the detailed report.
        listenerLog.addElement(new LogElement(System.currentTimeMillis(),
                value,
                new Exception("Stack trace"),
                listener));
    }
    
    /**
     * Matching uses identity on both value and listener. Every matching entry is removed, not just
     * the first, and finding a second match is logged as an error.
     */
    private static synchronized void logRemove(Object value, ValueListener listener)
    {
        boolean gotOne = false;
        LogElement le;
        for (int i = 0; i < listenerLog.size(); i++)
        {
            le = (LogElement)listenerLog.elementAt(i);
            if (le.value == value && le.listener == listener) // no equals(),
                // we want same instance
            {
                if (gotOne)
                {
                    logger.error("Multiple adds of the same listener exist! value="
                    + value + " listener=" + listener);
                }
                // Stepping i back makes the loop check the entry that shifted into the removed
                // slot.
                listenerLog.removeElementAt(i--);
                gotOne = true;
            }
        }
    }
    
    /**
     * Each entry records one logged add that has not yet been matched by a remove.
     */
    private static class LogElement
    {
        final long addTime;
        final Throwable addStackTrace;
        final Object value;
        final ValueListener listener;
        public LogElement(long addTime,
                Object value,
                Throwable addStackTrace,
                ValueListener listener)
        {
            this.addTime = addTime;
            this.value = value;
            this.addStackTrace = addStackTrace;
            this.listener = listener;
        }
    }
    
    public static void startRecording()
    {
        // Each start replaces the log, so entries from any earlier recording are discarded.
        recording = true;
        listenerLog = new Vector();
    }
    
    public static void endRecording()
    {
        // The log is kept for reporting, but removes made after this point no longer prune it.
        recording = false;
    }
    
    public static int getRecordedTotalLiveListeners()
    {
        // Gives the logged adds minus the entries pruned by logged removes.
        return listenerLog.size();
    }
    
    /**
     * Groups entries by label text, not by value identity, so two distinct values with the same
     * label land in one group. When detailed is true, it also appends an XML-like section that
     * lists each group's listeners with their add time and stack trace.
     */
    public static String getRecordingLog(boolean detailed)
    throws CloneNotSupportedException
    {
        if (listenerLog == null)
            return "No recorded data.";
        
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("ValueChangeSupport recorded log report.");
        pw.println("Total live listeners: " + getRecordedTotalLiveListeners());
        pw.println();
        
        pw.println("Values with live listeners, grouped by value label, sorted by listener count");
        pw.println("Summary.");
        pw.println("============================================================================");
        LogElement le;
        // The array is sized for the worst case, in which every entry gets its own group.
        Vector[] logClones = new Vector[listenerLog.size()];
        int lcCount = 0,
        j;
        for (int i = 0; i < listenerLog.size(); i++)
        {
            le = (LogElement)listenerLog.elementAt(i);
            // Each entry is matched against the groups found so far with a linear scan.
            j = searchForValueGroupWithLabel(logClones, lcCount, getValueLabel(le.value));
            System.out.println("label='"+getValueLabel(le.value)+"' j="+j);
            if (j < 0)
            {
                j = lcCount;
                logClones[lcCount++] = new Vector();
            }
            logClones[j].addElement(le);
        }
        // The comparator ranks smaller groups ahead of larger ones.
        Arrays.sort(logClones, 0, lcCount, new VectorCountComparator());
        for (int i = 0; i < lcCount; i++)
        {
            Vector group = logClones[i];
            // The summary row shows only the first entry's listener class. Other classes in the
            // same group appear only in the detailed section.
            le = (LogElement)group.elementAt(0);
            // The columns are the count right-aligned to 3, the label padded to 34 and the
            // listener class padded to 36.
            printPadded(pw, String.valueOf(group.size()), 3, true);
            pw.print(' ');
            printPadded(pw, getValueLabel(le.value), 34, false);
            pw.print(' ');
            printPadded(pw, le.listener.getClass().getName(), 36, false);
            pw.println();
        }
        pw.println();
        pw.println();
        
        if (detailed)
        {
            pw.println("Detail:");
            pw.println("============================================================================");
            pw.println("<detail>");
            for (int i = 0; i < lcCount; i++)
            {
                Vector group = logClones[i];
                le = (LogElement)group.elementAt(0);
                pw.println("  <value name=\"" + getValueLabel(le.value)
                        + "\" listenerCount=\"" + group.size() + "\">");
                for (int k = 0; k < group.size(); k++)
                {
                    le = (LogElement)group.elementAt(k);
                    pw.println("    <listener class=\"" + le.listener.getClass().getName()
                            + "\" addTime=\"" + le.addTime
                            + "\">");
                    pw.println("      <addStack>");
                    le.addStackTrace.printStackTrace(pw);
                    pw.println("      </addStack>");
                    pw.println("    </listener>");
                }
                pw.println("  </value>");
            }
            pw.println("</detail>");
            pw.println();
            pw.println();
        }
        return sw.toString();
    }
    
    /**
     * Compares the label of each group's first entry, since every entry in a group shares that
     * label. Returns -1 when no group matches.
     */
    private static int searchForValueGroupWithLabel(Vector[] groups, int count, String label)
    {
        for (int i = 0; i < count; i++)
        {
            if  (getValueLabel(((LogElement)groups[i].elementAt(0)).value).equals(label))
                return i;
        }
        return -1;
    }
    
    /**
     * The first type test that matches wins. A null value gives "NULL VALUE", and any other type
     * is named by its class.
     */
    private static String getValueLabel(Object value)
    {
        if (value instanceof Value)
        return ((Value)value).getLabel();
        
        if (value instanceof ListActuator)
        return ((ListActuator)value).getLabel();
        
        if (value instanceof FrequencyActuator)
        return ((FrequencyActuator)value).getLabel();
        
        if (value instanceof LongActuator)
        return ((LongActuator)value).getLabel();
        
        if (value == null)
        return "NULL VALUE";
        
        // no other types
        return "UNKNOWN VALUE TYPE("+value.getClass()+")";
    }
    
    /**
     * Plain Value objects have no topic here and report "N/A".
     */
    private static String getValueTopic(Object value)
    {
        if (value instanceof Value)
        return "N/A";
        
        if (value instanceof ListActuator)
        return ((ListActuator)value).getTopic();
        
        if (value instanceof FrequencyActuator)
        return ((FrequencyActuator)value).getTopic();
        
        if (value instanceof LongActuator)
        return ((LongActuator)value).getTopic();
        
        if (value == null)
        return "NULL VALUE";
        
        // no other types
        return "UNKNOWN VALUE TYPE("+value.getClass()+")";
    }
    
    /**
     * As with the topic, a plain Value reports "N/A" for its property name.
     */
    private static String getValuePropertyName(Object value)
    {
        if (value instanceof Value)
        return "N/A";
        
        if (value instanceof ListActuator)
        return ((ListActuator)value).getPropertyName();
        
        if (value instanceof FrequencyActuator)
        return ((FrequencyActuator)value).getPropertyName();
        
        if (value instanceof LongActuator)
        return ((LongActuator)value).getPropertyName();
        
        if (value == null)
        return "NULL VALUE";
        
        // no other types
        return "UNKNOWN VALUE TYPE("+value.getClass()+")";
    }

    /**
     * Example: value "7" with padTo 3 and right set prints "  7". A value longer than padTo is
     * printed whole, without padding.
     */
    private static void printPadded(PrintWriter pw, String value, int padTo, boolean right)
    {
        if (!right)
        	pw.print(value);
        for (int i = padTo-value.length(); i > 0; i--)
        {
            pw.print(' ');
        }
        if (right)
            pw.print(value);
    }
    
    /**
     * Orders groups by the number of log entries they hold.
     */
    private static class VectorCountComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            Vector v1 = (Vector)o1,
                v2 = (Vector)o2;
            int v1Size = v1.size(),
                v2Size = v2.size();
            return v1Size < v2Size ? -1 : (v1Size == v2Size ? 0 : 1);
        }
    }

}
