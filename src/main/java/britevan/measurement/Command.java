package britevan.measurement;

import britevan.util.KeyValuePair;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A command of the command channel: a name and an ordered list of named properties. On the wire a
 * command is one text line: the name, then each property as a tab, the key, '=' and the value.
 * Backslash, tab and line breaks in keys and values are written as \\, \t, \n and \r.
 */
public class Command
{
    private String name;
    /**
     * KeyValuePairs in insertion order, which is also their order on the wire; addProperty keeps
     * keys unique.
     */
    private Vector properties = new Vector();

    public Command(String name)
    {
        this.name = name;
    }

    /** A "set" command of the given topic; replies to a get are set commands too. */
    public static Command makeSetCommand(String topic)
    {
        Command command = new Command("set");
        // This puts "topic" first in every set command.
        command.addProperty("topic", topic);
        return command;
    }

    public static Command makeGetCommand(String topic)
    {
        Command command = new Command("get");
        command.addProperty("topic", topic);
        return command;
    }

    public String getName()
    {
        return name;
    }

    /** Adds a property, or replaces the value of the property with the same key. */
    public void addProperty(String key, String value)
    {
        // A replaced key keeps its original position in the list.
        for (int i = 0; i < properties.size(); i++)
        {
            KeyValuePair kv = (KeyValuePair) properties.elementAt(i);
            if (kv.getKey().equals(key))
            {
                properties.setElementAt(new KeyValuePair(key, value), i);
                return;
            }
        }
        properties.addElement(new KeyValuePair(key, value));
    }

    public void addProperty(String key, int value)
    {
        addProperty(key, String.valueOf(value));
    }

    public void addProperty(String key, long value)
    {
        addProperty(key, String.valueOf(value));
    }

    /** Returns the value of the property, or null when the command has no such property. */
    public String getProperty(String key)
    {
        for (int i = 0; i < properties.size(); i++)
        {
            KeyValuePair kv = (KeyValuePair) properties.elementAt(i);
            if (kv.getKey().equals(key))
            {
                return kv.getValue();
            }
        }
        return null;
    }

    /** Returns the space separated words of a property; none when the property is missing. */
    public String[] getPropertiesArray(String key)
    {
        String value = getProperty(key);
        if (value == null)
        {
            return new String[0];
        }
        // A run of spaces counts as one separator, so an empty or all-space value gives an empty
        // array.
        StringTokenizer st = new StringTokenizer(value, " ");
        String[] words = new String[st.countTokens()];
        for (int i = 0; i < words.length; i++)
        {
            words[i] = st.nextToken();
        }
        return words;
    }

    public KeyValuePair[] getProperties()
    {
        KeyValuePair[] result = new KeyValuePair[properties.size()];
        properties.copyInto(result);
        return result;
    }

    /**
     * True when this command has the name of the pattern and every property of the pattern with
     * the same value.
     */
    public boolean matches(Command pattern)
    {
        if (!name.equals(pattern.getName()))
        {
            return false;
        }
        // A pattern with no properties matches every command with that name.
        KeyValuePair[] wanted = pattern.getProperties();
        for (int i = 0; i < wanted.length; i++)
        {
            // A property the command lacks gives null, which never equals the wanted value.
            if (!wanted[i].getValue().equals(getProperty(wanted[i].getKey())))
            {
                return false;
            }
        }
        return true;
    }

    /** The command as one line of text, without the line end. */
    public String toLine()
    {
        StringBuffer sb = new StringBuffer(escape(name));
        for (int i = 0; i < properties.size(); i++)
        {
            KeyValuePair kv = (KeyValuePair) properties.elementAt(i);
            // '=' is not escaped. parse splits at the first '=', so a key must not contain '=' but
            // a value may.
            sb.append('\t').append(escape(kv.getKey())).append('=').append(escape(kv.getValue()));
        }
        return sb.toString();
    }

    /** Reads a command from a line written by toLine(). */
    public static Command parse(String line)
    {
        // Tabs inside keys and values are written as \t, so every literal tab here is a separator.
        StringTokenizer st = new StringTokenizer(line, "\t");
        Command command = new Command(unescape(st.nextToken()));
        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            // The split is at the first '='; e.g. "a=b=c" gives key "a" and value "b=c".
            int eq = token.indexOf('=');
            command.addProperty(unescape(token.substring(0, eq)), unescape(token.substring(eq + 1)));
        }
        return command;
    }

    private static String escape(String s)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '\\': sb.append("\\\\"); break;
                case '\t': sb.append("\\t"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String unescape(String s)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // A lone backslash at the end is kept as is. Any other escaped character stands for
            // itself, so "\\\\" gives one backslash.
            if (c == '\\' && i + 1 < s.length())
            {
                c = s.charAt(++i);
                sb.append(c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c);
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public String toString()
    {
        return toLine();
    }
}
