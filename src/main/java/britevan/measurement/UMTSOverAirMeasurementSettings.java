/*
 * Lazily creates one shared set of over-air UMTS settings bound to the topic "umtsOa". On top of
 * the inherited common settings, it adds six long actuators: a metrics reset, two watts-based
 * powers and three ranged powers. Each actuator is exposed through its own getter. clearInstance
 * drops the object, so the next instance() call builds a new one and refreshes it again.
 */
package britevan.measurement;

import britevan.util.Text;

public class UMTSOverAirMeasurementSettings extends CommonUMTSMeasurementSettings
{
    private static UMTSOverAirMeasurementSettings instance = null;
    public static final String TOPIC_UMTS_OA = "umtsOa";

    // "Actuator" names for OA-specific UMTS
    public static final int VALUE_UMTSOA_RESET_METRICS = 1;
    public static final String KEY_UMTSOA_MAX_PA = "ampCap";
    public static final String KEY_UMTSOA_PLT_DOM = "minPltDom";
    public static final String KEY_UMTSOA_PWR_THLD = "maxMp";
    public static final String KEY_UMTSOA_PLT_PWR = "pilotPwr";
    public static final String KEY_UMTSOA_PCCPCH_PWR = "pccpchPwr";
    public static final String KEY_UMTSOA_RESET_METRICS = "resetMetrics";

    private LongActuator resetMetrics =
        new LongActuator(TOPIC, KEY_UMTSOA_RESET_METRICS, Text.Reset_n_Metrics);

    private LongActuator ampCap = LongActuator.createWattsPower(TOPIC,
            KEY_UMTSOA_MAX_PA,
            Text.Max_PA_Pwr,
            "0.1",
            "300");

    private LongActuator pilotDominance = LongActuator.createPower(TOPIC,
            KEY_UMTSOA_PLT_DOM,
            Text.Plt_Dom); // minimum pilot dominance threshold, 0 to 20000

    private LongActuator multipathPower = LongActuator.createPower(TOPIC,
            KEY_UMTSOA_PWR_THLD,
            Text.Mp_Pwr); // 0 to 2000

    private LongActuator pilotPower = LongActuator.createWattsPower(TOPIC,
            KEY_UMTSOA_PLT_PWR,
            Text.CPICH_Pwr,
            "0.1",
            "300");

    private LongActuator pccpchPower = LongActuator.createPower(TOPIC,
            KEY_UMTSOA_PCCPCH_PWR,
            Text.DeltaSymbol_Pccpch_Pwr); // -50000 to 10000

    protected UMTSOverAirMeasurementSettings()
    {
        super(TOPIC_UMTS_OA);

        // All six actuators are added before the validators and increments are set, and refresh
        // runs last, so it sees the complete, configured set.
        add(resetMetrics);
        add(ampCap);
        add(pilotDominance);
        add(multipathPower);
        add(pilotPower);
        add(pccpchPower);

        // Pilot dominance steps by 100 from 0 to 20000, which gives 201 selectable values.
        pilotDominance.setValidator(new RangeValidator(0L, 20000L));
        pilotDominance.setIncrement(100);

        // Multipath power steps by 10 from 0 to 2000, which also gives 201 values.
        multipathPower.setValidator(new RangeValidator(0L, 2000L));
        multipathPower.setIncrement(10);

        // The PCCPCH power range crosses zero: from -50000 to 10000 in steps of 1000 gives 61
        // values.
        pccpchPower.setValidator(new RangeValidator(-50000L, 10000L));
        pccpchPower.setIncrement(1000);

        refresh();
    }

    /**
     * Returns singleton instance
     */
    public static UMTSOverAirMeasurementSettings instance()
    {
        // The first call constructs the settings, and every later call returns that same object
        // until clearInstance resets the field.
        if (instance == null)
        {
            instance = new UMTSOverAirMeasurementSettings();
        }
        return instance;
    }

    /**
     * Clears the static instance
     */
    public static void clearInstance()
    {
        instance = null;
    }

    public LongActuator getResetMetrics()
    {
        return resetMetrics;
    }

    public LongActuator getAmpCap()
    {
        return ampCap;
    }

    public LongActuator getPilotDominance()
    {
        return pilotDominance;
    }

    public LongActuator getMultipathPower()
    {
        return multipathPower;
    }

    public LongActuator getPilotPower()
    {
        return pilotPower;
    }

    public LongActuator getPCCPCHPower()
    {
        return pccpchPower;
    }
}
