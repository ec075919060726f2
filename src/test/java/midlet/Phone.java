/*
 * Test helper: runs the MIDlet in MicroEmulator inside the test JVM, as org.microemu.app.Headless
 * sets it up (--rms memory, --appclassloader system), and works its screens the way a user does:
 * keys and taps go through the emulator's event queue, soft keys through the display's command
 * dispatch.
 */
package midlet;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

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

    /** Presses the key of a game action (Canvas.LEFT, Canvas.FIRE, ...) on the current canvas. */
    public static void key(int gameAction) throws InterruptedException {
        int code = ((Canvas) current()).getKeyCode(gameAction);
        display().keyPressed(code);
        display().keyReleased(code);
        Thread.sleep(300);
    }

    public static void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        Thread.sleep(300);
    }

    /** Presses the soft key with that label on the current screen. */
    public static void command(String label) throws Exception {
        Displayable current = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(current)) {
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, current);
                return;
            }
        }
        fail("no command " + label + " on " + current);
    }
}
