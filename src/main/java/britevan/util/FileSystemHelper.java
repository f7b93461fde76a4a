package britevan.util;

import java.io.File;
import java.util.Vector;

/**
 * Files and storage devices. Device 0 is the PCMCIA card and device 1 the CompactFlash card, each
 * mounted under /mnt on the instrument; off the instrument there are no cards and files live in
 * the local directory (britevan.localDirectory, by default britevan under the user's home).
 */
public class FileSystemHelper
{
    /**
     * The array is indexed by device type: 0 for PCMCIA and 1 for CompactFlash.
     */
    private static final String[] DEVICE_MOUNTS = { "/mnt/pcmcia", "/mnt/cf" };

    public static String getLocalDirectory()
    {
        // The britevan.localDirectory property, when set, replaces the default under the home
        // directory.
        return System.getProperty("britevan.localDirectory",
            System.getProperty("user.home") + File.separator + "britevan");
    }

    /**
     * The directory saved settings and other files go under, ending with a separator.
     */
    public static String getBaseDirectory()
    {
        return getLocalDirectory() + File.separator;
    }

    /**
     * The mount point of a card when it is present, otherwise null.
     */
    public static String determineDevice(int deviceType)
    {
        // Off the instrument, or for an unknown device type, no card is reported.
        if (!RuntimeConfiguration.isEmbedded() || deviceType < 0 || deviceType >= DEVICE_MOUNTS.length)
            return null;
        File mount = new File(DEVICE_MOUNTS[deviceType]);
        String[] contents = mount.list();
        // A mount point that is empty or cannot be read counts as having no card.
        return (contents != null && contents.length > 0) ? mount.getPath() : null;
    }

    /**
     * The files on a device with the extension; null when the device is absent.
     */
    public static String[] getDeviceFileList(int deviceType, String extension, boolean keepExtension)
    {
        String device = determineDevice(deviceType);
        return (device == null) ? null : getFileList(device, extension, keepExtension);
    }

    /**
     * The names of the files in directory ending in extension, with the extension cut off unless
     * keepExtension is set; null when the directory cannot be read.
     */
    public static String[] getFileList(String directory, String extension, boolean keepExtension)
    {
        String[] all = new File(directory).list();
        if (all == null)
            return null;
        Vector names = new Vector();
        for (int i = 0; i < all.length; i++)
        {
            // The match is case-sensitive. For example, with ".txt", "a.txt" becomes "a" unless
            // the extension is kept.
            if (all[i].endsWith(extension))
                names.addElement(keepExtension ? all[i] : all[i].substring(0, all[i].length() - extension.length()));
        }
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }

    /**
     * The choices of what to do when a file being saved exists, indexed by the stored setting.
     */
    public static String[] getFileExistsOptions()
    {
        // The stored setting is an index into this array, so reordering it changes the meaning of
        // saved settings.
        return new String[] { Text.Prompt, Text.Overwrite, Text.Auto_Incr, Text.Timestamp, Text.Append };
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static boolean removeDirectory(String directory)
    {
        return remove(new File(directory));
    }

    private static boolean remove(File file)
    {
        // listFiles gives null for a plain file, which is where the recursion stops.
        File[] children = file.listFiles();
        if (children != null)
        {
            // Failures on children are not reported directly. A directory that is still not empty
            // then fails its own delete, and that failure is what gets returned.
            for (int i = 0; i < children.length; i++)
                remove(children[i]);
        }
        return file.delete();
    }
}
