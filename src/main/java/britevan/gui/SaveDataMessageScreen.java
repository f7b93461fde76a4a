package britevan.gui;

import britevan.measurement.SystemMeasurementSettings;
import britevan.util.FileSystemHelper;
import britevan.util.EventDispatchThread;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shown while the data of a measurement screen is saved to a file; the save starts once the
 * message is up and the screen goes when it is done. The result is shown in the status bar.
 */
public class SaveDataMessageScreen extends MessageScreen implements MessageScreenListener {
    private static final Logger logger = LogManager.getLogger(SaveDataMessageScreen.class);

    /** Codes of the If File Exists options (SystemMeasurementSettings). */
    static final int PROMPT = 0;
    /**
     * Codes without a constant here keep the name and save at once.
     */
    static final int AUTO_INCR = 2;
    static final int TIMESTAMP = 3;
    static final int APPEND = 4;

    private final MeasurementScreen screen;

    public SaveDataMessageScreen(String message, boolean popOnExit, int type, MeasurementScreen screen) {
        super(message, popOnExit, type, 0);
        this.screen = screen;
        addListener(this);
    }

    /** The save starts as soon as the message is shown. */
    public void installScreen(ScreenManager screenManager) {
        super.installScreen(screenManager);
        EventDispatchThread.invokeLater(new Runnable() {
            public void run() {
                exit(EXIT_OK);
            }
        }, "SaveDataMessageScreen.save");
    }

    public void messageScreenExit(int status) {
        if (status != EXIT_OK) return;
        SystemMeasurementSettings settings = SystemMeasurementSettings.instance();
        boolean user = settings.isAutonameDataFileUser();
        // final because the Runnable below reads it.
        final int fileExists = user ? settings.getDataFileExists().intValue() : TIMESTAMP;
        final File file = newFile(settings.getDataDeviceType(), user ? settings.getDataFilename() : "data",
                Text.saveData, fileExists, ".xls");
        whenConfirmed(getScreenManager(), file, fileExists, new Runnable() {
            public void run() {
                // Only Append adds to the file. Every other option writes the file anew.
                save(file, fileExists == APPEND);
            }
        });
    }

    /** The data are taken before the file is opened, so a screen with none leaves the file as it was. */
    private void save(File file, boolean append) {
        try {
            StringWriter data = new StringWriter();
            screen.saveData(new PrintWriter(data));
            FileWriter out = new FileWriter(file, append);
            try {
                out.write(data.toString());
            } finally {
                // Closed in finally, so a failed write does not leave the file open.
                out.close();
            }
            setStatus(Text.Save_Data + ": " + file.getPath());
        } catch (SaveDataUnsupportedException e) {
            setStatus(e.getMessage());
        } catch (IOException e) {
            logger.error("can not save data to " + file, e);
            setStatus(e.getMessage());
        }
    }

    private void setStatus(String s) {
        // Before the screen is installed there is no manager, and the status is dropped.
        if (getScreenManager() != null) getScreenManager().getStatusHandler().setStatus(s);
    }

    /**
     * The file to save in, on the given card when it is present, otherwise in the local directory:
     * the name (a blank one is the default name) as the If File Exists option says. Auto Incr adds
     * the first number no file has yet, Timestamp the date and time; Prompt, Overwrite and Append
     * keep the name.
     */
    static File newFile(int deviceType, String name, String defaultName, int fileExists, String extension) {
        String dir = FileSystemHelper.determineDevice(deviceType);
        // determineDevice gives null when the card is not present.
        if (dir == null) dir = FileSystemHelper.getLocalDirectory();
        new File(dir).mkdirs();
        if (name == null || name.trim().length() == 0) name = defaultName;
        // The name gets yyyyMMdd-HHmmss appended. Two saves in the same second therefore get the
        // same name.
        if (fileExists == TIMESTAMP) name += new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        File file = new File(dir, name + extension);
        // i == 1 forces one step, so Auto Incr always adds a number, even when the bare name is
        // free. With data1.xls and data2.xls present, this gives data3.xls.
        for (int i = 1; fileExists == AUTO_INCR && (i == 1 || file.exists()); i++) {
            file = new File(dir, name + i + extension);
        }
        return file;
    }

    /**
     * Runs the save at once, or, with the Prompt option and the file there, when the user answers
     * Yes to overwriting it.
     */
    static void whenConfirmed(ScreenManager screenManager, File file, int fileExists, final Runnable save) {
        // The file's existence is checked only here, when the save is asked for.
        if (fileExists != PROMPT || !file.exists()) {
            save.run();
            return;
        }
        // Any answer other than Yes leaves the file untouched and saves nothing.
        MessageScreen prompt = new MessageScreen(Text.Overwrite + " " + file.getName() + "?", true, TYPE_YES_NO, 0);
        prompt.addListener(new MessageScreenListener() {
            public void messageScreenExit(int status) {
                if (status == EXIT_OK) save.run();
            }
        });
        // The save then runs later from the prompt's listener, after this method has returned.
        screenManager.pushScreen(prompt);
    }
}
