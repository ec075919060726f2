/*
 * Drives GPS Selection through both methods and checks the latitude that the Request Jam and
 * Report Jam forms then show. For the external method a receiver serves from a second Bluetooth
 * emulator stack on its own thread, found by the phone's stack over the shared in-process air. The
 * internal method reads a fix file whose path sits in the location.fix property, and setFix
 * rewrites it between refreshes. select writes the profile with the chosen method and taps icon 0.
 */
package midlet.gps;

import java.io.File;
import java.io.FileWriter;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import gpsdevice.GpsReceiver;
import midlet.Phone;
import midlet.UserProfile;
import midlet.gui.DeviceSelectionGUI;
import midlet.gui.MainGUI;
import midlet.gui.ReportGUI;
import midlet.gui.RequestGUI;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * GPS Selection with both methods. The phone and the GPS receiver stand-in are two devices on
 * bluecove-emu's in-process air, each with a stack of its own; the phone's is the default stack
 * of every thread of the MIDlet. The tests run in the order of their names: the first selects
 * nothing, the second finds no receiver in range, the third starts one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GpsTest {

    /**
     * One file for all tests; its path is registered once in setup.
     */
    private static File fix;

    @BeforeClass
    public static void phoneStack() throws Exception {
        EmulatorTestsHelper.useThreadLocalEmulator();
        // Makes this thread's stack the default for every thread, so the MIDlet's threads use the
        // phone's stack and not the receiver's.
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        fix = File.createTempFile("location", ".fix");
        fix.deleteOnExit();
        System.setProperty("location.fix", fix.getPath());
    }

    private static void setFix(String text) throws Exception {
        // FileWriter replaces the whole file, so each fix stands alone.
        FileWriter writer = new FileWriter(fix);
        writer.write(text);
        writer.close();
    }

    private static void select(int method) throws Exception {
        // Written before the tap so that the selection reads the new method; radius 50 and
        // send-number on.
        UserProfile.writeSettings(true, "", "", "", 50, method, MainGUI.GUI_MODE_NORMAL);
        // Icon 0, top left, opens GPS Selection.
        Phone.tapIcon(Phone.menu(), 0);
    }

    /** Opens Request Jam (2) or Report Jam (3) from the menu and reads the form's latitude. */
    private static String latitudeOn(int menuIcon, MainGUI menu) throws Exception {
        Phone.tapIcon(menu, menuIcon);
        // Any icon but 2 is taken for the report form.
        Class<? extends Form> screen = menuIcon == 2 ? RequestGUI.class : ReportGUI.class;
        // Item 2 holds the latitude text.
        return item(Phone.waitFor(screen), 2);
    }

    private static String item(Form form, int index) {
        return ((StringItem) form.get(index)).getText();
    }

    @Test
    public void a_beforeAnySelectionTheFormsSayGpsNotSelected() throws Exception {
        assertEquals("GPS Not Selected", latitudeOn(3, Phone.menu()));
        Phone.command("Report");   // the error text is no position
        Phone.alert("No position provided");
        // OK on the alert returns to the report form.
        Phone.command("OK");
        Phone.waitFor(ReportGUI.class);
        Phone.command("Back");
        assertEquals("GPS Not Selected", latitudeOn(2, Phone.waitFor(MainGUI.class)));
        RequestGUI request = Phone.waitFor(RequestGUI.class);
        Phone.command("Request");   // nothing to send, and no map to show
        Phone.command("Show Position");
        // Without a position Show Position leaves the request form on screen.
        assertSame(request, Phone.current());
        Phone.command("Refresh Position");
        Phone.alert("GPS Not Selected");
    }

    @Test
    public void b_externalWithNoReceiverInRange() throws Exception {
        // No receiver is started in this test, so the search finds none.
        select(GeoProvider.GEO_EXTERNAL);
        Phone.alert("Searching for bluetooth devices ..");
        Phone.alert("No devices available");
        Phone.command("OK");
        Phone.waitFor(MainGUI.class);
    }

    @Test
    public void c_externalReadsTheReceiver() throws Exception {
        // An array, so the Runnable can hand the name back to the test thread.
        final String[] receiverName = new String[1];
        EmulatorTestsHelper.runNewEmulatorStack(new Runnable() {
            public void run() {
                try {
                    receiverName[0] = LocalDevice.getLocalDevice().getFriendlyName();
                    // Serves latitude -33.8568 and longitude 151.2153, read back at 922 and 925.
                    GpsReceiver.serve(-33.8568, 151.2153);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        select(GeoProvider.GEO_EXTERNAL);
        DeviceSelectionGUI devices = Phone.waitFor(DeviceSelectionGUI.class);
        // The first device listed is the receiver started above.
        assertEquals(receiverName[0], ((ChoiceGroup) devices.get(0)).getString(0));
        Phone.command("Cancel");
        // Cancelling leaves no GPS service, so the selection runs again below.
        Phone.alert("GPS Service Not Available.");
        Phone.command("OK");

        Phone.tapIcon(Phone.waitFor(MainGUI.class), 0);
        Phone.waitFor(DeviceSelectionGUI.class);
        Phone.command("Select");
        Phone.alert("Please wait ..");
        Phone.alert("Loaded.");
        Phone.command("OK");
        // The latitude reaches the form with the same digits the receiver sent.
        assertEquals("-33.8568", latitudeOn(2, Phone.waitFor(MainGUI.class)));
        Phone.command("Back");
        assertEquals("-33.8568", latitudeOn(3, Phone.waitFor(MainGUI.class)));
        // Item 3 is the longitude on the report form.
        assertEquals("151.2153", item((Form) Phone.current(), 3));
    }

    @Test
    public void d_internalReadsTheLocationApi() throws Exception {
        // Written before selecting, as the internal method reads the fix at once and answers
        // "Loaded.".
        setFix("52.52,13.405\n");
        select(GeoProvider.GEO_INTERNAL);
        Phone.alert("Loaded.");
        Phone.command("OK");
        assertEquals("52.52", latitudeOn(3, Phone.waitFor(MainGUI.class)));
        Phone.command("Back");
        assertEquals("52.52", latitudeOn(2, Phone.waitFor(MainGUI.class)));
        setFix("48.137,11.575\n");
        Phone.command("Refresh Position");
        // Refresh reads the file again, so the form shows the new fix.
        assertEquals("48.137", item((Form) Phone.current(), 2));
        System.setProperty("location.accuracy", "50");   // no device as fine as the 10 metres asked for
        Phone.command("Refresh Position");
        Phone.alert("GPS data cannot be determined...\nPlease check if your GPS device is connected.");
        // Cleared so later refreshes and tests get fixes again.
        System.clearProperty("location.accuracy");
        Phone.command("OK");
        Phone.waitFor(RequestGUI.class);
        // With the file gone there is no fix, and refresh shows the same error.
        fix.delete();
        Phone.command("Refresh Position");
        Phone.alert("GPS data cannot be determined...\nPlease check if your GPS device is connected.");
    }
}
