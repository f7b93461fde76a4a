package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.Text;

/**
 * Singleton with the two-port insertion loss settings: besides the common loss settings, the
 * optimize mode and the source level, chosen by the instrument or set by the user. The level set
 * by the user is kept apart while the automatic level is used.
 */
public class TwoPortInsertionLossMeasurementSettings extends CommonLossMeasurementSettings
{
    public static final String TOPIC_TWO_PORT = "antInsLoss";

    /**
     * These are the values of sourceLevelAutoManual's two list entries; the listener compares
     * against SOURCE_LEVEL_MANUAL.
     */
    public static final int SOURCE_LEVEL_AUTO = 0;
    public static final int SOURCE_LEVEL_MANUAL = 1;

    private static TwoPortInsertionLossMeasurementSettings instance;

    private final ListActuator optMode = new ListActuator(TOPIC_TWO_PORT, "optMode", Text.Optimize,
            new Value[] {Value.createValue(Text.Normal, 0), Value.createValue(Text.Range, 1)});
    private final ListActuator sourceLevelAutoManual = new ListActuator(TOPIC_TWO_PORT, "srcLevelAuto", "Source Level",
            new Value[] {Value.createValue(Text.Auto, SOURCE_LEVEL_AUTO), Value.createValue(Text.Manual, SOURCE_LEVEL_MANUAL)});
    /**
     * Same range as stashedManualValue, so a stashed level passed on here lies within the range
     * this actuator accepts.
     */
    private final LongActuator sourceLevel = LongActuator.createPower(TOPIC_TWO_PORT, "srcLevel", "Source Level",
            new RangeValidator(-50000L, 0L, 2), "dBm", 1000);
    /**
     * Held under its own "display." topic, apart from sourceLevel, so the user's level is kept
     * while sourceLevel carries the automatic one.
     */
    private final LongActuator stashedManualValue = LongActuator.createPower("display." + TOPIC_TWO_PORT, "srcLevelManual",
            "Source Level", new RangeValidator(-50000L, 0L, 2), "dBm", 1000);

    private TwoPortInsertionLossMeasurementSettings()
    {
        super(TOPIC_TWO_PORT);
        add(optMode);
        add(sourceLevelAutoManual);
        add(sourceLevel);
        add(stashedManualValue);

        // with the manual level chosen, the source gets the level the user set
        ValueListener manualLevel = new ValueListener()
        {
            public void valueChanged(ValueInterface vi)
            {
                if (sourceLevelAutoManual.intValue() == SOURCE_LEVEL_MANUAL)
                    sourceLevel.send(stashedManualValue.longValue());
            }
        };
        // Switching to manual sends the stashed level. Editing the stashed level sends it at once
        // only while manual is chosen; in auto it is just kept.
        sourceLevelAutoManual.addValueListener(manualLevel);
        stashedManualValue.addValueListener(manualLevel);
        refresh();
    }

    /**
     * Created on the first call; later calls return that same object.
     */
    public static TwoPortInsertionLossMeasurementSettings instance()
    {
        if (instance == null)
        {
            instance = new TwoPortInsertionLossMeasurementSettings();
        }
        return instance;
    }

    public ListActuator getOptMode() { return optMode; }
    public ListActuator getSourceLevelAutoManual() { return sourceLevelAutoManual; }
    public LongActuator getSourceLevel() { return sourceLevel; }
    public LongActuator getStashedManualValue() { return stashedManualValue; }
}
