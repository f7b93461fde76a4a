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
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shown while the data of a measurement screen is saved to a file; the save starts once the
 * message is up and the screen goes when it is done. The result is shown in the status bar.
 */
public class SaveDataMessageScreen extends MessageScreen implements MessageScreenListener {
    private static final Logger logger = LogManager.getLogger(SaveDataMessageScreen.class);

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
        File file = newFile(settings.getDataDeviceType(),
                settings.isAutonameDataFileUser() ? settings.getDataFilename() : "data", ".xls");
        try {
            PrintWriter out = new PrintWriter(new FileWriter(file));
            try {
                screen.saveData(out);
            } finally {
                out.close();
            }
            setStatus(Text.Save_Data + ": " + file.getPath());
        } catch (SaveDataUnsupportedException e) {
            file.delete();
            setStatus(e.getMessage());
        } catch (IOException e) {
            logger.error("can not save data to " + file, e);
            setStatus(e.getMessage());
        }
    }

    private void setStatus(String s) {
        if (getScreenManager() != null) getScreenManager().getStatusHandler().setStatus(s);
    }

    /**
     * A new file named prefix, date and time, on the given card when it is present, otherwise in
     * the local directory.
     */
    static File newFile(int deviceType, String prefix, String extension) {
        String dir = FileSystemHelper.determineDevice(deviceType);
        if (dir == null) dir = FileSystemHelper.getLocalDirectory();
        new File(dir).mkdirs();
        String name = prefix + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        return new File(dir, name + extension);
    }
}
