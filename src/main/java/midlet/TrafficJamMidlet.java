/*
 * MIDlet entry point that fetches the Display and exposes it through the public display field,
 * which the worker threads use to switch screens. startApp loads the saved profile and shows a
 * one-second splash alert before the main GUI. pauseApp and destroyApp both save the profile. The
 * screen size setters must be called before MapThread computes a zoom.
 */
package midlet;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import midlet.gui.MainGUI;

public class TrafficJamMidlet extends MIDlet {

    public static Image backgroundLogo;
    public static Image jamLogo;

    public Display display = null;
    private boolean started;
    private int screenHeight;
    private int screenWidth;

    protected void destroyApp(boolean b) {
        UserProfile.writeRecordStore();
    }

    protected void pauseApp() {
        UserProfile.writeRecordStore();
    }

    public void setScreenHeight(int height) {
        screenHeight = height;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenWidth(int width) {
        screenWidth = width;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    protected void startApp() throws MIDletStateChangeException {

        display = Display.getDisplay(this);
        // Runs on every startApp, including a resume after pauseApp, so settings are reloaded from
        // the store that was just written.
        UserProfile.init();
        if (!started) {
            try {
                // If the image cannot be loaded, jamLogo stays null and the splash alert is shown
                // without an image.
                jamLogo = Image.createImage("/jam.png");
            } catch (IOException ioe) {
            }

            Alert alert = new Alert(null, " Traffic jamming\n Copyright by Example Ltd\n Loading.....", jamLogo, null);
            alert.setTimeout(1000);
            display.setCurrent(alert, new MainGUI(this));
            started = true;
        }
    }

    /**
     * Calls destroyApp itself because notifyDestroyed does not invoke it, so the profile is saved
     * before exit.
     */
    public void exitMidlet() {
        destroyApp(false);
        notifyDestroyed();
    }
}
