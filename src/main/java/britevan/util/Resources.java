package britevan.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Display settings read from a property file per name: getResources("a.b.C") reads
 * /a/b/C.properties from the class path. Colours are written #rrggbb, fonts as Font.decode takes
 * them (name-style-size), border configs as a group of keys under one prefix. A missing file or
 * key is logged and a plain default is returned, so a screen still comes up.
 */
public class Resources
{
    private static final Logger logger = LogManager.getLogger(Resources.class);
    /**
     * Each name is read once and then cached for the life of the program.
     */
    private static final Hashtable cache = new Hashtable();

    private final String name;
    private final Properties properties = new Properties();

    private Resources(String name)
    {
        this.name = name;
        // For example, "a.b.C" becomes "/a/b/C.properties". The leading slash makes the path
        // absolute on the class path instead of relative to this package.
        String path = "/" + name.replace('.', '/') + ".properties";
        InputStream in = Resources.class.getResourceAsStream(path);
        if (in == null)
        {
            logger.warn("No resource file " + path);
            // Without a file the properties stay empty, so every lookup logs a warning and returns
            // its default.
            return;
        }
        try
        {
            properties.load(in);
            in.close();
        }
        catch (IOException e)
        {
            // After a read error, whatever was loaded before the error is kept.
            logger.error("Could not read " + path, e);
        }
    }

    public static synchronized Resources getResources(String name)
    {
        Resources res = (Resources) cache.get(name);
        if (res == null)
        {
            res = new Resources(name);
            cache.put(name, res);
        }
        return res;
    }

    /**
     * The value of key, or null if it is missing.
     */
    public String getString(String key)
    {
        String value = properties.getProperty(key);
        if (value == null)
            logger.warn("Key '" + key + "' not found in " + name);
        // Values are trimmed because property files keep trailing spaces, and "12 " would not
        // parse as a number.
        return (value == null) ? null : value.trim();
    }

    public int getInt(String key)
    {
        // A missing or malformed value gives 0.
        return getInt(key, 0);
    }

    private int getInt(String key, int dflt)
    {
        String value = getString(key);
        if (value == null)
            return dflt;
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            logger.error("Key '" + key + "' in " + name + " is not a number", e);
            return dflt;
        }
    }

    /**
     * A colour written #rrggbb; white when missing.
     */
    public Color getColor(String key)
    {
        return getColor(key, Color.white);
    }

    private Color getColor(String key, Color dflt)
    {
        String value = getString(key);
        if (value == null)
            return dflt;
        try
        {
            // Color.decode also accepts 0x and octal forms. Any alpha in the value is ignored.
            return Color.decode(value);
        }
        catch (NumberFormatException e)
        {
            logger.error("Key '" + key + "' in " + name + " is not a colour", e);
            return dflt;
        }
    }

    /**
     * A font written name-style-size, for example SansSerif-bold-12; Dialog 12 when missing.
     */
    public Font getFont(String key)
    {
        String value = getString(key);
        // The fallback font string uses the same name-style-size form as the files.
        return Font.decode(value == null ? "Dialog-plain-12" : value);
    }

    /**
     * The border config under prefix: prefix.color, prefix.background, prefix.thickness,
     * prefix.arc and prefix.inset (the same inset on every side).
     */
    public HydroBorderPainterConfig getBorderConfig(String prefix)
    {
        // The defaults are a gray line, a black fill, thickness 1, arc 0 and inset 2. Each missing
        // key still logs a warning.
        int inset = getInt(prefix + ".inset", 2);
        return new HydroBorderPainterConfig(
            getColor(prefix + ".color", Color.gray),
            getColor(prefix + ".background", Color.black),
            getInt(prefix + ".thickness", 1),
            getInt(prefix + ".arc", 0),
            new Insets(inset, inset, inset, inset));
    }
}
