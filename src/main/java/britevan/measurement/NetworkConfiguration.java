package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.util.Text;

import java.io.IOException;

/**
 * The instrument's network settings: DHCP on or off, host name, IP address, net mask and gateway.
 * Read from the server with getNetworkConfig (answered by setNetworkConfig) and written back by
 * sending setNetworkConfig; each address is the long label of its Value.
 */
public class NetworkConfiguration
{
    private final Value dhcpEnabled = Value.createValue(Text.DHCP, 0);
    /**
     * These values stay at 0. The text of each setting lives in its long label.
     */
    private final Value hostname = new Value(Text.Sys_Name, 0);
    private final Value ipAddress = new Value(Text.IP_Address, 0);
    private final Value subnetMask = new Value(Text.Net_Mask, 0);
    private final Value gateway = new Value(Text.Gateway, 0);

    /** Reads the current network settings from the server. */
    public static NetworkConfiguration create() throws IOException
    {
        try
        {
            Command reply = MeasurementFactory.instance().getCommandProcessor().call(
                new Command("getNetworkConfig"), "setNetworkConfig");
            NetworkConfiguration config = new NetworkConfiguration();
            // Anything but "1", a missing property included, counts as DHCP off.
            config.dhcpEnabled.setValue("1".equals(reply.getProperty("dhcp")) ? 1 : 0);
            config.hostname.setLongLabel(reply.getProperty("hostName"));
            config.ipAddress.setLongLabel(reply.getProperty("ipAddress"));
            config.subnetMask.setLongLabel(reply.getProperty("subnetMask"));
            config.gateway.setLongLabel(reply.getProperty("gateway"));
            return config;
        }
        catch (CommandTimeoutException e)
        {
            // Both checked failures become IOException, so callers handle one type.
            throw new IOException("No network configuration from server: " + e.getMessage());
        }
        catch (InterruptedException e)
        {
            throw new IOException("Interrupted reading the network configuration");
        }
    }

    /** Sends the settings to the server, which applies them at the next restart. */
    public void saveChanges() throws IOException
    {
        Command command = new Command("setNetworkConfig");
        // Sent as 0 or 1, the form create() reads back.
        command.addProperty("dhcp", dhcpEnabled.intValue());
        command.addProperty("hostName", hostname.getLongLabel());
        command.addProperty("ipAddress", ipAddress.getLongLabel());
        command.addProperty("subnetMask", subnetMask.getLongLabel());
        command.addProperty("gateway", gateway.getLongLabel());
        // Sent without waiting for a reply, so a refused setting is not reported here.
        MeasurementFactory.instance().getCommandProcessor().send(command);
    }

    public Value getDhcpEnabled()
    {
        return dhcpEnabled;
    }

    public void setDhcpEnabled(boolean enabled)
    {
        dhcpEnabled.setValue(enabled ? 1 : 0);
    }

    public Value getHostname()
    {
        return hostname;
    }

    public Value getIpAddress()
    {
        return ipAddress;
    }

    public Value getSubnetMask()
    {
        return subnetMask;
    }

    public Value getGateway()
    {
        return gateway;
    }
}
