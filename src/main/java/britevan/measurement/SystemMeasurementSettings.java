/*
 * Holds the instrument-wide settings of the "system" topic as one shared instance, built on first
 * use by instance() and dropped by clearInstance(). The constructor registers all fifteen
 * actuators and then calls refresh() once. Callers read or change them through the getters. A few
 * helpers turn list values into what other code needs: a storage device type, or whether the user
 * picks file names. The send methods set a file name and then send it, while the set methods only
 * change the local value.
 */
package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.util.Text;

/**
 * Singleton with the instrument-wide settings: distance units, where and how screens and data
 * are saved, print scheme, knob type, backlight dimming and the amplifier capacity display.
 */
public class SystemMeasurementSettings extends MeasurementSettings
{
    /**
     * Each actuator here uses this topic, and the constructor passes it to the superclass.
     */
    public static final String TOPIC_SYSTEM = "system";

    /**
     * The two values of the dtfUnits list.
     */
    public static final int VALUE_METERS = 0;
    public static final int VALUE_FEET = 1;

    /** Auto-name value with which the user picks the file name (SystemScreen: 0 enables naming). */
    public static final int VALUE_AUTONAME_USER = 0;

    /**
     * Created lazily by instance() and set back to null by clearInstance().
     */
    private static SystemMeasurementSettings instance;

    private final ListActuator dtfUnits = new ListActuator(TOPIC_SYSTEM, "dtfUnits", Text.Feet_slash_Meter,
            new Value[] {Value.createValue(Text.Meters, VALUE_METERS), Value.createValue(Text.Feet, VALUE_FEET)});
    /** 1 prints with a light background. */
    private final ListActuator printScheme = new ListActuator(TOPIC_SYSTEM, "printScheme", Text.Light_n_Background,
            createOnOffValueSet());
    /**
     * On/off choice under the label Include Trace.
     */
    private final ListActuator saveIncludeTrace = new ListActuator(TOPIC_SYSTEM, "includeTrace", Text.Include_n_Trace,
            createOnOffValueSet());
    /**
     * Screens and data each have their own location setting, and both take the 0 to 2 values of
     * createFileLocation().
     */
    private final ListActuator screenFileLocation = createFileLocation("screenFileLocation");
    private final ListActuator dataFileLocation = createFileLocation("dataFileLocation");
    /** Prompt 0, overwrite 1, auto increment 2, timestamp 3, append 4 (data only). */
    private final ListActuator screenFileExists = createFileExists("screenFileExists", false);
    /**
     * Only the data list gets the fifth Append choice, because createFileExists() is called with
     * true for data and false for screens.
     */
    private final ListActuator dataFileExists = createFileExists("dataFileExists", true);
    /**
     * Separate auto-name choices for screens and data, each with values 1 (auto) and 0 (user).
     */
    private final ListActuator screenAutoNameFile = createAutoName("screenAutoName");
    private final ListActuator dataAutoNameFile = createAutoName("dataAutoName");
    /**
     * Both file names start empty and are changed later through the set and send methods.
     */
    private final StringActuator screenFilename = StringActuator.makeStringActuator(TOPIC_SYSTEM, "screenFilename", "", "");
    private final StringActuator dataFilename = StringActuator.makeStringActuator(TOPIC_SYSTEM, "dataFilename", "", "");
    /**
     * The two knob types are shown as "1" and "2" but have the values 0 and 1.
     */
    private final ListActuator rpgType = new ListActuator(TOPIC_SYSTEM, "rpgType", Text.Installed_n_Knob_Type,
            new Value[] {Value.createValue("1", 0), Value.createValue("2", 1)});
    /**
     * Battery and external DC power each keep their own dim time, from the same list of seconds.
     */
    private final ListActuator backlightAutoDimBattery = createBacklightDim("dimBattery", Text.Scr_Save_n_leftBanana_Battery_rightBanana);
    private final ListActuator backlightAutoDimAC = createBacklightDim("dimAC", Text.Scr_Save_n_leftBanana_Ext_DC_rightBanana);
    /**
     * Read by displayAmpCap().
     */
    private final ListActuator ampCap = new ListActuator(TOPIC_SYSTEM, "ampCapEnabled", Text.Amp_Cap, createOnOffValueSet());

    private SystemMeasurementSettings()
    {
        // The topic must be given to the superclass before any actuator is added.
        super(TOPIC_SYSTEM);
        add(dtfUnits);
        add(printScheme);
        add(saveIncludeTrace);
        add(screenFileLocation);
        add(dataFileLocation);
        add(screenFileExists);
        add(dataFileExists);
        add(screenAutoNameFile);
        add(dataAutoNameFile);
        add(screenFilename);
        add(dataFilename);
        add(rpgType);
        add(backlightAutoDimBattery);
        add(backlightAutoDimAC);
        add(ampCap);
        // Runs after every add(), so whatever refresh does covers all fifteen actuators.
        refresh();
    }

    public static SystemMeasurementSettings instance()
    {
        // The first call builds the instance, and so also runs its refresh().
        if (instance == null)
        {
            instance = new SystemMeasurementSettings();
        }
        return instance;
    }

    public static void clearInstance()
    {
        // After this, the next instance() call builds a new object and refreshes it again.
        instance = null;
    }

    /** Whether the amplifier capacity results are shown. */
    public static boolean displayAmpCap()
    {
        // Goes through instance(), so calling it may create the singleton.
        return instance().getAmpCap().booleanValue();
    }

    /** 0 the instrument's own storage, 1 the PCMCIA card, 2 the CompactFlash card. */
    private static ListActuator createFileLocation(String key)
    {
        // The values are chosen so that getScreenDeviceType() can subtract one: Internal 0 gives
        // -1, PCMCIA 1 gives 0, CF 2 gives 1.
        return new ListActuator(TOPIC_SYSTEM, key, Text.File_n_Location, new Value[] {
                Value.createValue(Text.Internal, 0),
                Value.createValue(Text.PCMCIA, 1),
                Value.createValue(Text.CF, 2)});
    }

    private static ListActuator createFileExists(String key, boolean append)
    {
        // The array is one longer when append is true, so slot 4 exists only then and is filled
        // only then.
        Value[] values = new Value[append ? 5 : 4];
        values[0] = Value.createValue(Text.Prompt, 0);
        values[1] = Value.createValue(Text.Overwrite, 1);
        values[2] = Value.createValue(Text.Auto_Incr, 2);
        values[3] = Value.createValue(Text.Timestamp, 3);
        if (append)
            values[4] = Value.createValue(Text.Append, 4);
        return new ListActuator(TOPIC_SYSTEM, key, Text.If_File_n_Existsdotdotdot, values);
    }

    /** 1 names files automatically, 0 lets the user name them. */
    private static ListActuator createAutoName(String key)
    {
        // Auto comes first in the list even though its value is 1. Code should test the value, as
        // isAutoname…User() does, and not the position in the list.
        return new ListActuator(TOPIC_SYSTEM, key, Text.User_Filename, new Value[] {
                Value.createValue(Text.Auto, 1),
                Value.createValue(Text.User, VALUE_AUTONAME_USER)});
    }

    /** Seconds without a key press before the backlight dims; 0 never. */
    private static ListActuator createBacklightDim(String key, String label)
    {
        // The values are seconds: 30 s is 30, 1 min is 60, 2 min is 120, 5 min is 300.
        return new ListActuator(TOPIC_SYSTEM, key, label, new Value[] {
                Value.createValue(Text.Off, 0),
                Value.createValue("30 s", 30),
                Value.createValue("1 min", 60),
                Value.createValue("2 min", 120),
                Value.createValue("5 min", 300)});
    }

    public ListActuator getDtfUnits() { return dtfUnits; }
    public ListActuator getPrintSchemeActuator() { return printScheme; }
    public ListActuator getSaveIncludeTraceActuator() { return saveIncludeTrace; }
    public ListActuator getScreenFileLocation() { return screenFileLocation; }
    public ListActuator getDataFileLocation() { return dataFileLocation; }
    public ListActuator getScreenFileExists() { return screenFileExists; }
    public ListActuator getDataFileExists() { return dataFileExists; }
    public ListActuator getScreenAutoNameFile() { return screenAutoNameFile; }
    public ListActuator getDataAutoNameFile() { return dataAutoNameFile; }
    public ListActuator getRPGType() { return rpgType; }
    public ListActuator getBacklightAutoDimBattery() { return backlightAutoDimBattery; }
    public ListActuator getBacklightAutoDimAC() { return backlightAutoDimAC; }
    public ListActuator getAmpCap() { return ampCap; }

    /** The card the screens are saved on (0 PCMCIA, 1 CompactFlash), -1 for internal storage. */
    public int getScreenDeviceType() { return screenFileLocation.intValue() - 1; }
    /**
     * Works the same way for data files, so CF (2) gives 1.
     */
    public int getDataDeviceType() { return dataFileLocation.intValue() - 1; }

    /**
     * True only when the actuator value equals VALUE_AUTONAME_USER (0).
     */
    public boolean isAutonameScreenFileUser() { return screenAutoNameFile.intValue() == VALUE_AUTONAME_USER; }
    public boolean isAutonameDataFileUser() { return dataAutoNameFile.intValue() == VALUE_AUTONAME_USER; }

    /**
     * Returns the current local value, whether or not it has been sent.
     */
    public String getScreenFilename() { return screenFilename.stringValue(); }
    public String getDataFilename() { return dataFilename.stringValue(); }

    /**
     * Changes only the local value; use the send variants to also send it.
     */
    public void setScreenFilename(String name) { screenFilename.setValue(name); }
    public void setDataFilename(String name) { dataFilename.setValue(name); }

    public void sendScreenFilename(String name)
    {
        // The value is set first, so send() carries the new name.
        screenFilename.setValue(name);
        screenFilename.send();
    }

    public void sendDataFilename(String name)
    {
        dataFilename.setValue(name);
        dataFilename.send();
    }
}
