/*
 * Test helper: runs the MIDlet in MicroEmulator inside the test JVM, as org.microemu.app.Headless
 * sets it up (--rms memory, --appclassloader system), and works its screens the way a user does:
 * keys and taps go through the emulator's event queue, soft keys through the display's command
 * dispatch.
 */
package midlet;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import midlet.gui.MainGUI;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

public class Phone {

    private static Common emulator;

    /** Starts the MIDlet, the first time with a new emulator, later again in the same one. */
    public static TrafficJamMidlet start() throws Exception {
        if (emulator == null) {
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            emulator = (Common) field.get(new Headless());
            emulator.initParams(new ArrayList<Object>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                    "midlet.TrafficJamMidlet")), new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION,
                    true, false), J2SEDevice.class);
        }
        emulator.initMIDlet(true);
        return midlet();
    }

    /** Starts the MIDlet and returns its main menu after the splash alert. */
    public static MainGUI menu() throws Exception {
        start();
        waitFor(Alert.class);
        return waitFor(MainGUI.class);
    }

    /** Taps the icon at that place of the tiled menu: 0 to 2 on top, 3 to 5 below. */
    public static void tapIcon(MainGUI menu, int icon) throws InterruptedException {
        int col = icon % 3, row = icon / 3;
        int w = menu.getWidth(), h = menu.getHeight();
        // the small tiles of 48 pixels, spread as MainGUI spreads them
        int dx = (w - 3 * 48) / 4, dy = (h - 2 * 48) / 3;
        tap(dx + col * (dx + 48) + 24, dy + 10 + row * (dy + 48) + 24);
    }

    /**
     * GPS Selection from the menu with the internal method, the Location API stand-in's fix at
     * that position; the profile's other settings are left as they are.
     */
    public static void selectInternalGps(String latitudeCommaLongitude) throws Exception {
        File fix = File.createTempFile("location", ".fix");
        fix.deleteOnExit();
        FileWriter writer = new FileWriter(fix);
        writer.write(latitudeCommaLongitude + "\n");
        writer.close();
        System.setProperty("location.fix", fix.getPath());
        UserProfile.writeSettings(UserProfile.isSendNumber(), UserProfile.getUserFirstName(),
                UserProfile.getUserLastName(), UserProfile.getPhoneNumber(), UserProfile.getSearchRadius(),
                0, MainGUI.GUI_MODE_NORMAL);
        tapIcon(menu(), 0);
        alert("Loaded.");
        command("OK");
        waitFor(MainGUI.class);
    }

    /** The status of the System.exit that trapExit stopped, or null. */
    public static volatile Integer exitStatus;

    /**
     * Makes System.exit throw a SecurityException instead of ending the JVM, so that a test
     * survives the security policy's stop; releaseExit undoes it.
     */
    public static void trapExit() {
        exitStatus = null;
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
    }

    public static void releaseExit() {
        System.setSecurityManager(null);
    }

    /** Waits up to 20 seconds for the trapped System.exit and returns its status. */
    public static int exited() throws InterruptedException {
        for (int i = 0; i < 400 && exitStatus == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull("no System.exit", exitStatus);
        return exitStatus;
    }

    /** Presses the soft key with System.exit trapped and returns the status of the exit it leads to. */
    public static int commandEndingInExit(String label) throws Exception {
        trapExit();
        try {
            command(label);
            return exited();
        } finally {
            releaseExit();
        }
    }

    /** The running MIDlet, or null once it has been destroyed. */
    public static TrafficJamMidlet midlet() {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        return midlet instanceof TrafficJamMidlet ? (TrafficJamMidlet) midlet : null;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Waits up to 20 seconds for a screen of that type. */
    public static <T> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Displayable current = current();
            if (type.isInstance(current)) {
                return type.cast(current);
            }
            Thread.sleep(50);
        }
        fail("no " + type.getSimpleName() + " on screen, but " + current());
        return null;
    }

    /** Sets the screen and waits until it shows. */
    public static <T extends Displayable> T show(T screen) throws InterruptedException {
        midlet().display.setCurrent(screen);
        for (int i = 0; i < 400 && current() != screen; i++) {
            Thread.sleep(50);
        }
        return screen;
    }

    /** Waits for an alert with that text. */
    public static Alert alert(String text) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Displayable current = current();
            if (current instanceof Alert && text.equals(((Alert) current).getString())) {
                return (Alert) current;
            }
            Thread.sleep(50);
        }
        fail("no alert " + text + ", but " + current());
        return null;
    }

    /** Presses the key of a game action (Canvas.LEFT, Canvas.FIRE, ...) on the current canvas. */
    public static void key(int gameAction) throws InterruptedException {
        int code = ((Canvas) current()).getKeyCode(gameAction);
        DisplayAccess display = display();   // the same one after a key that ends the MIDlet
        display.keyPressed(code);
        display.keyReleased(code);
        Thread.sleep(500);   // the scrolling menu ignores keys while it moves
    }

    public static void tap(int x, int y) throws InterruptedException {
        DisplayAccess display = display();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        Thread.sleep(300);
    }

    /** The soft key with that label on the current screen, or null. */
    public static Command findCommand(String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(current())) {
            if (((Command) c).getLabel().equals(label)) {
                return (Command) c;
            }
        }
        return null;
    }

    /** Presses the soft key with that label on the current screen. */
    public static void command(String label) throws Exception {
        Displayable current = current();
        Command command = findCommand(label);
        assertNotNull("no command " + label + " on " + current, command);
        display().commandAction(command, current);
    }
}
