package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.util.RuntimeConfiguration;
import britevan.util.Text;

import java.util.Vector;

/**
 * Singleton with the frequency reference (internal, an external input or the time reference)
 * and the time reference (none or GPS), and the last PPS state reported.
 */
public class TimeFreqRefMeasurementSettings extends MeasurementSettings
{
    public static final String TOPIC_TIME_FREQ_REF = "timeFreqRef";

    private static TimeFreqRefMeasurementSettings instance;

    /** Every frequency reference, with the hardware feature naming its external input. */
    private static final Value[] ALL_FREQ_REFS =
    {
        Value.createValue(Text.Int_Ref, SettingsModel.VALUE_INT_10M),
        Value.createValue(Text.Ext_10MHz, SettingsModel.VALUE_EXT_REF),
        Value.createValue(Text.GPS, SettingsModel.VALUE_USE_TIME_REF),
        Value.createValue(Text.Ext_1966_MHz, 3),
        Value.createValue(Text.Ext_1_point_0MHz, 4),
        Value.createValue(Text.Ext_4_point_95MHz, 5),
        Value.createValue(Text.Ext_13MHz, 6),
        Value.createValue(Text.Ext_15MHz, 7),
        Value.createValue(Text.Ext_2_point_048_MHz, 8),
    };
    /**
     * Matches ALL_FREQ_REFS entry for entry, so both arrays must keep the same length and order;
     * null means the entry is always offered.
     */
    private static final String[] FEATURES =
    {
        null, "10MHz", null, "1966MHz", "1MHz", "495MHz", "13MHz", "15MHz", "2048MHz"
    };

    private final ListActuator timeFreqRef = new ListActuator(TOPIC_TIME_FREQ_REF, "freqRef", Text.Fr_slash_Time_Ref,
            ALL_FREQ_REFS);
    /** 0 no time reference, 1 GPS. */
    private final ListActuator timeRef = new ListActuator(TOPIC_TIME_FREQ_REF, "timeRef", Text.Time_Ref,
            new Value[] {Value.createValue(Text.Off, 0), Value.createValue(Text.GPS, 1)});
    /** Kept on the screen only: 0 no PPS, 1 PPS present, 2 PPS held over. */
    private final LongActuator ppsState = new LongActuator("", "ppsState", "PPS");

    private TimeFreqRefMeasurementSettings()
    {
        super(TOPIC_TIME_FREQ_REF);
        add(timeFreqRef);
        add(timeRef);
        refresh();
    }

    public static TimeFreqRefMeasurementSettings instance()
    {
        if (instance == null)
        {
            instance = new TimeFreqRefMeasurementSettings();
        }
        return instance;
    }

    /** Leaves only the external inputs the hardware has among the frequency references. */
    public void setValidHardwareFeatures()
    {
        // In unit test mode every frequency reference stays in the list.
        if (RuntimeConfiguration.isUnitTestMode())
            return;
        MeasurementFactory factory = MeasurementFactory.instance();
        Vector valid = new Vector();
        for (int i = 0; i < ALL_FREQ_REFS.length; i++)
        {
            if (FEATURES[i] == null || factory.isHardwareFeatureAvailable(FEATURES[i]))
                valid.addElement(ALL_FREQ_REFS[i]);
        }
        // Sized to the references kept, e.g. 3 when only the 10 MHz input is present.
        Value[] values = new Value[valid.size()];
        valid.copyInto(values);
        timeFreqRef.setValueList(values);
    }

    public ListActuator getTimeFreqRef() { return timeFreqRef; }
    public ListActuator getTimeRef() { return timeRef; }
    public LongActuator getPpsState() { return ppsState; }
}
