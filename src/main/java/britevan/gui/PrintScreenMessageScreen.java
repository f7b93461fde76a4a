/*
 * Saves a captured screen image as a PNG file while a message is shown. installScreen queues
 * exit(EXIT_OK), and through the listener the constructor registers, that reaches
 * messageScreenExit. messageScreenExit names the file from the screen-file settings and hands the
 * save to SaveDataMessageScreen.whenConfirmed, which may first ask before overwriting. save writes
 * the image that compose builds (the screen with the GPS image, if any, below it) and reports the
 * path or the error in the status bar.
 */
package britevan.gui;

import britevan.measurement.SystemMeasurementSettings;
import britevan.util.EventDispatchThread;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Shown while a captured screen image is saved as a PNG file; the save starts once the message
 * is up and the screen goes when it is done. An image of the GPS location window is put below
 * the screen when given.
 */
public class PrintScreenMessageScreen extends MessageScreen implements MessageScreenListener {
    private static final Logger logger = LogManager.getLogger(PrintScreenMessageScreen.class);

    private final MainWindow window;
    private final Image screenImage;
    private final Image gpsImage;
    private final boolean lightBackground;

    public PrintScreenMessageScreen(String message, boolean popOnExit, int type, MainWindow window,
            Image screenImage, Image gpsImage, boolean lightBackground) {
        super(message, popOnExit, type, 0);
        this.window = window;
        this.screenImage = screenImage;
        this.gpsImage = gpsImage;
        this.lightBackground = lightBackground;
        // Without this registration the exit queued by installScreen would never lead to a save.
        addListener(this);
    }

    /** The save starts as soon as the message is shown. */
    public void installScreen(ScreenManager screenManager) {
        super.installScreen(screenManager);
        // Queued rather than run here, so installScreen returns and the message is up before the
        // file is written.
        EventDispatchThread.invokeLater(new Runnable() {
            public void run() {
                exit(EXIT_OK);
            }
        }, "PrintScreenMessageScreen.save");
    }

    public void messageScreenExit(int status) {
        // Any status but EXIT_OK saves nothing.
        if (status != EXIT_OK) return;
        SystemMeasurementSettings settings = SystemMeasurementSettings.instance();
        boolean user = settings.isAutonameScreenFileUser();
        // Without user naming the file is "screen" plus a timestamp, so whenConfirmed runs the
        // save at once; with it, the user's If File Exists option decides.
        int fileExists = user ? settings.getScreenFileExists().intValue() : SaveDataMessageScreen.TIMESTAMP;
        final File file = SaveDataMessageScreen.newFile(settings.getScreenDeviceType(),
                user ? settings.getScreenFilename() : "screen", Text.printScreen, fileExists, ".png");
        // The window serves as the ScreenManager that would show the overwrite prompt.
        SaveDataMessageScreen.whenConfirmed(window, file, fileExists, new Runnable() {
            public void run() {
                save(file);
            }
        });
    }

    private void save(File file) {
        try {
            // On failure the error is logged and its message replaces the path in the status bar.
            ImageIO.write(compose(), "png", file);
            window.getStatusHandler().setStatus(Text.Print_Screen + ": " + file.getPath());
        } catch (IOException e) {
            logger.error("can not save screen to " + file, e);
            window.getStatusHandler().setStatus(e.getMessage());
        }
    }

    /**
     * The result is as wide as the wider image and as tall as both: a 480x272 screen and a 300x200
     * GPS image give 480x472, the GPS image at (0, 272).
     */
    BufferedImage compose() {
        int w = screenImage.getWidth(null);
        int h = screenImage.getHeight(null);
        int gw = gpsImage == null ? 0 : gpsImage.getWidth(null);
        int gh = gpsImage == null ? 0 : gpsImage.getHeight(null);
        BufferedImage image = new BufferedImage(Math.max(w, gw), h + gh, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(lightBackground ? Color.white : Color.black);
        // Filled first so any part not covered by the narrower image shows the light or dark
        // background instead of black pixels from the new image.
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.drawImage(screenImage, 0, 0, null);
        if (gpsImage != null) g.drawImage(gpsImage, 0, h, null);
        g.dispose();
        return image;
    }
}
