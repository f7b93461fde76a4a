package britevan.measurement;

import britevan.util.FileSystemHelper;
import britevan.util.KeyValuePair;
import britevan.util.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stands in for the instrument's command server in stub mode: a TCP server that reads command
 * lines and answers as the instrument would. It keeps the properties last set for each topic and
 * answers a get with them. It holds no licences, so it reports no licensed option.
 */
public class CommandChannelEmulator
{
    /** Reacts to a command matching the pattern it was added with; a non-null result is sent back. */
    public interface EmulatorCommandListener
    {
        Command processCommand(Command command);
    }

    /**
     * Port 0 lets the system choose; start() then stores the port actually bound.
     */
    private int port;
    private ServerSocket serverSocket;
    private Vector patterns = new Vector();
    private Vector patternListeners = new Vector();
    /**
     * Sockets now being served; each is removed when its serve() ends.
     */
    private Vector clients = new Vector();
    /**
     * Per topic, one set command with every property last set for it.
     */
    private Hashtable topicSettings = new Hashtable();
    /** The first value set of each property: the power-up state that a recall without a name restores. */
    private Hashtable factoryDefaults = new Hashtable();
    private boolean sendSampleMessages;
    private Command networkConfig = new Command("setNetworkConfig");
    /** Saved states by name: each a copy of topicSettings; names in order of saving. */
    private Hashtable savedStates = new Hashtable();
    private Vector savedNames = new Vector();
    /**
     * Name reported as "current" by getStateList.
     */
    private String currentState = "FactoryDefaults";
    /** The time base DAC setting. */
    private String rxDac = "2048";

    public CommandChannelEmulator(int port)
    {
        this.port = port;
        networkConfig.addProperty("dhcp", 1);
        networkConfig.addProperty("hostName", "localhost");
        networkConfig.addProperty("ipAddress", InetAddress.getLoopbackAddress().getHostAddress());
        networkConfig.addProperty("subnetMask", "");
        networkConfig.addProperty("gateway", "");
    }

    /** Opens the port and starts accepting clients. */
    public void start()
    {
        try
        {
            serverSocket = new ServerSocket(port);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Emulator cannot open port " + port + ": " + e);
        }
        // With port 0, this is where the chosen port becomes visible through getPort().
        port = serverSocket.getLocalPort();
        Thread acceptor = new Thread("CommandChannelEmulator")
        {
            public void run()
            {
                acceptClients();
            }
        };
        // Daemon threads do not keep the JVM alive after the program ends.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop()
    {
        try
        {
            // Closing the server socket makes accept() throw, which ends acceptClients. Closing
            // each client ends its readLine loop.
            serverSocket.close();
            for (int i = 0; i < clients.size(); i++)
            {
                ((Socket) clients.elementAt(i)).close();
            }
        }
        catch (IOException e)
        {
        }
    }

    /** The port in use; after start() with port 0, the port the system chose. */
    public int getPort()
    {
        return port;
    }

    /** From now on each client that connects is first sent the settings held for every topic. */
    public void sendSampleMessages()
    {
        sendSampleMessages = true;
    }

    public void addListener(Command pattern, EmulatorCommandListener listener)
    {
        synchronized (patterns)
        {
            patterns.addElement(pattern);
            patternListeners.addElement(listener);
        }
    }

    private void acceptClients()
    {
        while (!serverSocket.isClosed())
        {
            try
            {
                final Socket client = serverSocket.accept();
                clients.addElement(client);
                Thread t = new Thread("CommandChannelEmulator client")
                {
                    public void run()
                    {
                        serve(client);
                    }
                };
                t.setDaemon(true);
                t.start();
            }
            catch (IOException e)
            {
                return;
            }
        }
    }

    private void serve(Socket client)
    {
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            Writer out = new OutputStreamWriter(client.getOutputStream(), "UTF-8");
            // Sent before any command is read. The order of topics is whatever the Hashtable
            // gives.
            if (sendSampleMessages)
            {
                for (Enumeration e = topicSettings.elements(); e.hasMoreElements();)
                {
                    write(out, (Command) e.nextElement());
                }
            }
            String line;
            while ((line = in.readLine()) != null)
            {
                // parse needs at least a name token, so blank lines are skipped.
                if (line.length() == 0)
                {
                    continue;
                }
                // Replies are written in the order process() returns them.
                Vector replies = process(Command.parse(line));
                for (int i = 0; i < replies.size(); i++)
                {
                    write(out, (Command) replies.elementAt(i));
                }
            }
        }
        catch (IOException e)
        {
        }
        finally
        {
            clients.removeElement(client);
        }
    }

    private void write(Writer out, Command command) throws IOException
    {
        out.write(command.toLine());
        out.write('\n');
        out.flush();
    }

    /** The replies to one command: those of matching listeners first, then the instrument's own. */
    Vector process(Command command)
    {
        Vector replies = new Vector();
        // Listeners run while the lock is held, so addListener waits until this command is done.
        synchronized (patterns)
        {
            for (int i = 0; i < patterns.size(); i++)
            {
                if (command.matches((Command) patterns.elementAt(i)))
                {
                    Command reply = ((EmulatorCommandListener) patternListeners.elementAt(i)).processCommand(command);
                    if (reply != null)
                    {
                        replies.addElement(reply);
                    }
                }
            }
        }
        // The built-in answer still comes after the listeners, so one command can get two replies.
        Command reply = answer(command);
        if (reply != null)
        {
            replies.addElement(reply);
        }
        return replies;
    }

    private Command answer(Command command)
    {
        String name = command.getName();
        if ("set".equals(name))
        {
            return store(command);
        }
        else if ("get".equals(name))
        {
            return current(command);
        }
        else if ("getLicenses".equals(name))
        {
            Command reply = new Command("setLicenses");
            // An empty list: no licensed measurement.
            reply.addProperty("meas", "");
            return reply;
        }
        else if ("getHwFeatures".equals(name))
        {
            Command reply = new Command("setHwFeatures");
            reply.addProperty("extRefFreqMask", 0x7F);
            reply.addProperty("dcBiasTeeHw", 0);
            reply.addProperty("dtfFloor", 6000);
            reply.addProperty("rlFloor", 5400);
            reply.addProperty("freqSrcLLimit", 25000000L);
            reply.addProperty("freqSrcULimit", 4000000000L);
            reply.addProperty("freqCalLLimit", 25000000L);
            reply.addProperty("freqCalULimit", 4000000000L);
            reply.addProperty("freqExtLLimit", 100000L);
            reply.addProperty("freqExtULimit", 6000000000L);
            return reply;
        }
        else if ("getVersionInfo".equals(name))
        {
            Command reply = new Command("setVersionInfo");
            reply.addProperty("cmp0", "Emulator");
            reply.addProperty("ver0", "1.0");
            return reply;
        }
        else if ("getSystemId".equals(name))
        {
            Command reply = new Command("getSystemId");
            reply.addProperty("model", "Emulator");
            reply.addProperty("hostId", "localhost");
            reply.addProperty("serialNum", "0");
            return reply;
        }
        else if ("getStateList".equals(name))
        {
            Command reply = new Command("setStateList");
            StringBuffer names = new StringBuffer();
            for (int i = 0; i < savedNames.size(); i++)
            {
                // Only states whose directory still exists are listed, space separated. A name
                // containing a space would read back as several words.
                if (stateDirectory((String) savedNames.elementAt(i)).isDirectory())
                {
                    names.append(names.length() == 0 ? "" : " ").append(savedNames.elementAt(i));
                }
            }
            reply.addProperty("config", names.toString());
            reply.addProperty("current", currentState);
            return reply;
        }
        else if ("save".equals(name))
        {
            // save and recall send no reply.
            save(command.getProperty("config"));
            return null;
        }
        else if ("recall".equals(name))
        {
            recall(command.getProperty("config"));
            return null;
        }
        else if ("getNetworkConfig".equals(name))
        {
            return networkConfig;
        }
        else if ("setNetworkConfig".equals(name))
        {
            // The whole command is kept, including its name, and getNetworkConfig returns it
            // unchanged.
            networkConfig = command;
            return null;
        }
        else if ("getRxDacSetting".equals(name))
        {
            Command reply = new Command("setRxDacSetting");
            reply.addProperty("dac", rxDac);
            return reply;
        }
        else if ("setRxDacSetting".equals(name))
        {
            rxDac = command.getProperty("dac");
            return null;
        }
        else if ("installOption".equals(name))
        {
            // no key is valid: the emulator holds no licences
            Command reply = new Command("installOptionResult");
            reply.addProperty("option", command.getProperty("option"));
            reply.addProperty("result", "refused");
            return reply;
        }
        return null;
    }

    /** Keeps a copy of the settings of every topic under the name. */
    private void save(String stateName)
    {
        synchronized (savedStates)
        {
            // Saving again under an existing name keeps that name's place in the list.
            if (!savedNames.contains(stateName))
            {
                savedNames.addElement(stateName);
            }
            // A copy, so later sets do not change the saved state.
            savedStates.put(stateName, copy(topicSettings));
            // The directory is what marks the state as present for getStateList and recall.
            stateDirectory(stateName).mkdirs();
            currentState = stateName;
        }
    }

    /**
     * The directory of a saved state, where the system screen's Delete States removes it; a state
     * whose directory is gone is no longer listed or recalled.
     */
    private static File stateDirectory(String stateName)
    {
        return new File(FileSystemHelper.getBaseDirectory()
                + Resources.getResources("britevan.system").getString("system.settings.directory"), stateName);
    }

    /** Restores a saved state; without a name (the preset key) the factory defaults. */
    private void recall(String stateName)
    {
        synchronized (savedStates)
        {
            // No name, or a name whose directory is gone, restores the factory defaults.
            Hashtable saved = (stateName == null || !stateDirectory(stateName).isDirectory()) ? null
                    : (Hashtable) savedStates.get(stateName);
            // Copied, so later sets leave the saved state and the defaults untouched.
            topicSettings = copy((saved == null) ? factoryDefaults : saved);
            currentState = (saved == null) ? "FactoryDefaults" : stateName;
        }
    }

    private static Hashtable copy(Hashtable settings)
    {
        Hashtable result = new Hashtable();
        for (Enumeration e = settings.keys(); e.hasMoreElements();)
        {
            String topic = (String) e.nextElement();
            // The toLine/parse round trip gives new Command objects, so the two tables share none.
            result.put(topic, Command.parse(((Command) settings.get(topic)).toLine()));
        }
        return result;
    }

    /** Keeps the properties of a set and echoes the set back, as the instrument confirms it. */
    private Command store(Command set)
    {
        String topic = set.getProperty("topic");
        synchronized (savedStates)
        {
            Command held = (Command) topicSettings.get(topic);
            if (held == null)
            {
                held = Command.makeSetCommand(topic);
            }
            // the instrument derives start and stop from center and span and back: keep the pair set last
            if (set.getProperty("cf") != null || set.getProperty("span") != null)
            {
                // without() returns a new Command, which replaces the held one.
                held = without(held, "start", "stop");
            }
            else if (set.getProperty("start") != null || set.getProperty("stop") != null)
            {
                held = without(held, "cf", "span");
            }
            topicSettings.put(topic, held);
            // Only the first value ever set for each key of a topic is kept as its default.
            Command defaults = (Command) factoryDefaults.get(topic);
            if (defaults == null)
            {
                defaults = Command.makeSetCommand(topic);
                factoryDefaults.put(topic, defaults);
            }
            KeyValuePair[] props = set.getProperties();
            for (int i = 0; i < props.length; i++)
            {
                held.addProperty(props[i].getKey(), props[i].getValue());
                if (defaults.getProperty(props[i].getKey()) == null)
                {
                    defaults.addProperty(props[i].getKey(), props[i].getValue());
                }
            }
        }
        // The set itself is echoed, not the merged settings.
        return set;
    }

    private static Command without(Command command, String key1, String key2)
    {
        Command result = new Command(command.getName());
        KeyValuePair[] props = command.getProperties();
        for (int i = 0; i < props.length; i++)
        {
            if (!props[i].getKey().equals(key1) && !props[i].getKey().equals(key2))
            {
                result.addProperty(props[i].getKey(), props[i].getValue());
            }
        }
        return result;
    }

    /**
     * Answers a get with a set of the topic holding every property last set; a property the get
     * names that was never set, or set empty, is answered with the value the get gives.
     */
    private Command current(Command get)
    {
        String topic = get.getProperty("topic");
        Command reply = Command.makeSetCommand(topic);
        KeyValuePair[] asked = get.getProperties();
        for (int i = 0; i < asked.length; i++)
        {
            // The get's own properties come first, including "topic", so every asked key is
            // answered even if never set.
            reply.addProperty(asked[i].getKey(), asked[i].getValue());
        }
        synchronized (savedStates)
        {
            Command held = (Command) topicSettings.get(topic);
            if (held != null)
            {
                KeyValuePair[] props = held.getProperties();
                for (int i = 0; i < props.length; i++)
                {
                    // E.g. held span="" and the get asks span=5: the reply keeps 5. If the get
                    // does not name span, the reply carries span="".
                    if (props[i].getValue().length() > 0 || get.getProperty(props[i].getKey()) == null)
                    {
                        reply.addProperty(props[i].getKey(), props[i].getValue());
                    }
                }
            }
        }
        return reply;
    }
}
