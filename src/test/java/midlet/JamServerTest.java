/*
 * Runs the MIDlet's request, report, list, update and delete screens against a jam server started
 * once for the class, checking both the alerts on screen and what the server then holds. Setup
 * writes the profile and selects the internal GPS at 52.52,13.405, so every request and report
 * form starts from that position. serverJams fetches the whole list over XML-RPC and parses it
 * with the MIDlet's own JamListParser, and each test finds its jam by a description no other test
 * uses. Request and report end in a System.exit with status -1 after the map, which the tests trap
 * through Phone.
 */
package midlet;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import jamserver.JamServer;
import jamserver.RequestHandler;
import midlet.gui.DetailsGUI;
import midlet.gui.MainGUI;
import midlet.gui.ReportGUI;
import midlet.gui.RequestGUI;
import midlet.gui.RequestResultGUI;
import midlet.util.JamListParser;
import midlet.util.PhoneBook;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.kxml2.io.KXmlParser;
import org.kxmlrpc.XmlRpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The jobs on the jam server stand-in, from the MIDlet's screens. */
public class JamServerTest {

    /**
     * Kept so the class can shut the server down and, in the rejection case, swap its handler
     * mapping.
     */
    private static org.apache.xmlrpc.webserver.WebServer server;

    @BeforeClass
    public static void startServerAndInternalGps() throws Exception {
        server = JamServer.start();
        // Send-number on, radius 50, GPS method 0; the number set here is the one a report must
        // carry.
        UserProfile.writeSettings(true, "Jane", "Doe", "+4917099999", 50, 0, MainGUI.GUI_MODE_NORMAL);
        // Must follow writeSettings: selectInternalGps reads the profile back and rewrites it,
        // keeping these values.
        Phone.selectInternalGps("52.52,13.405");
    }

    @AfterClass
    public static void stopServer() {
        server.shutdown();
    }

    /** A jam server that takes no report. */
    public static class Rejecting extends RequestHandler {
        /**
         * Registered at 424 under the name RequestHandler, so the MIDlet's usual call reaches this
         * handler and every report fails.
         */
        public boolean reportJam(String latitude, String longitude, String user_id, String description, String phone) {
            return false;
        }
    }

    /** The jams that the server holds now, as the MIDlet parses them. */
    static Vector serverJams() throws Exception {
        Vector position = new Vector();
        position.addElement("0");
        position.addElement("0");
        // The answer is XML in bytes; parsing it with the MIDlet's parser gives the jams as the
        // list screen sees them.
        byte[] xml = (byte[]) new XmlRpcClient("http://rpc.example:8080/bossRpc/surfer")
                .execute("RequestHandler.requestJam", position);
        KXmlParser parser = new KXmlParser();
        parser.setInput(new InputStreamReader(new ByteArrayInputStream(xml)));
        return new JamListParser().processJamList(parser);
    }

    /** The jam's index in the list, or -1. */
    static int indexOf(Vector jams, String description) {
        // The first jam with that description wins, and a jam with no description never matches,
        // since the call is made on the argument.
        for (int i = 0; i < jams.size(); i++) {
            if (description.equals(((JamObject) jams.elementAt(i)).getDescription())) {
                return i;
            }
        }
        return -1;
    }

    static JamObject serverJam(String description) throws Exception {
        Vector jams = serverJams();
        int i = indexOf(jams, description);
        // Null when absent, which the update and delete tests assert.
        return i < 0 ? null : (JamObject) jams.elementAt(i);
    }

    /** A list screen with the jams of the server, the selection on the one with that description. */
    static RequestResultGUI list(String description) throws Exception {
        Vector jams = serverJams();
        // The current screen is passed as the one the list returns to.
        RequestResultGUI list = new RequestResultGUI(Phone.midlet(), jams, Phone.current());
        list.setSelectedIndex(indexOf(jams, description), true);
        return Phone.show(list);
    }

    @Test
    public void requestByGpsPositionFillsThePhoneBookThenStopsAtTheMap() throws Exception {
        // The two jams lie about 1 km and several hundred km from the fix, yet both numbers are
        // expected in the phone book after a 10 km request.
        new RequestHandler().reportJam("52.53", "13.41", "7", "near", "+4930111");
        new RequestHandler().reportJam("48.137", "11.575", "8", "far", "+4989222");
        // Icon 2, top right, opens Request Jam.
        Phone.tapIcon(Phone.menu(), 2);
        RequestGUI request = Phone.waitFor(RequestGUI.class);
        assertEquals("52.52", ((StringItem) request.get(2)).getText());
        ((TextField) request.get(4)).setString("10");
        assertEquals(-1, Phone.commandEndingInExit("Request"));
        assertEquals(10, UserProfile.getSearchRadius());
        assertTrue(PhoneBook.checkNumber("+4930111"));
        assertTrue(PhoneBook.checkNumber("+4989222"));
        // A number that no jam carries stays out of the phone book.
        assertFalse(PhoneBook.checkNumber("+4900000000"));

        // a cleared radius keeps the last one
        Phone.tapIcon(Phone.show(new MainGUI(Phone.midlet())), 2);
        request = Phone.waitFor(RequestGUI.class);
        ((TextField) request.get(4)).setString("");
        assertEquals(-1, Phone.commandEndingInExit("Request"));
        // An empty field leaves the radius saved by the first request.
        assertEquals(10, UserProfile.getSearchRadius());
    }

    @Test
    public void reportByGpsPositionStoresTheJamThenStopsAtTheMap() throws Exception {
        // Icon 3, bottom left, opens Report Jam.
        Phone.tapIcon(Phone.menu(), 3);
        ReportGUI report = Phone.waitFor(ReportGUI.class);
        ((TextField) report.get(4)).setString("Stau A100");
        assertEquals(-1, Phone.commandEndingInExit("Report"));
        Phone.alert("OK: Jam reported!");
        JamObject jam = serverJam("Stau A100");
        // The delta absorbs float rounding, seen at 446 where 50.1 comes back as
        // 50.099998474121094.
        assertEquals(52.52, jam.getLatitude(), 1e-5);
        assertEquals(13.405, jam.getLongitude(), 1e-5);
        assertEquals(1, jam.getUser_id());
        // With send-number on, the report carries the profile's number.
        assertEquals("+4917099999", jam.getPhoneNumber());

        // an empty position sends nothing
        int held = serverJams().size();
        Phone.tapIcon(Phone.show(new MainGUI(Phone.midlet())), 3);
        report = Phone.waitFor(ReportGUI.class);
        ((StringItem) report.get(2)).setText("");
        Phone.command("Report");
        Phone.alert("No position provided");
        assertEquals(held, serverJams().size());

        // a report that the server rejects is told, and no map follows
        XmlRpcHandlerMapping taking = server.getXmlRpcServer().getHandlerMapping();
        PropertyHandlerMapping rejecting = new PropertyHandlerMapping();
        rejecting.addHandler("RequestHandler", Rejecting.class);
        server.getXmlRpcServer().setHandlerMapping(rejecting);
        Phone.tapIcon(Phone.show(new MainGUI(Phone.midlet())), 3);
        Phone.waitFor(ReportGUI.class);
        // Trapping means a stray exit is recorded instead of ending the JVM; the null at 433
        // proves that no map and exit followed the rejection.
        Phone.trapExit();
        try {
            Phone.command("Report");
            Phone.alert("Error: Jam NOT reported!");
            Phone.waitFor(MainGUI.class);
            assertNull(Phone.exitStatus);
        } finally {
            Phone.releaseExit();
            // Restored even when an assertion fails, so later tests report to the normal handler.
            server.getXmlRpcServer().setHandlerMapping(taking);
        }
    }

    @Test
    public void listShowsTheJamsAndTheirDetails() throws Exception {
        // An empty number yields "Contact?: NO" in the list and "Not Available" in the details.
        new RequestHandler().reportJam("50.1", "8.6", "3", "listed", "");
        // Starts the MIDlet again, since an earlier test may have ended it.
        Phone.menu();
        RequestResultGUI list = list("listed");
        int i = list.getSelectedIndex();
        // The id shown is the list position plus one, and the coordinates print as the floats 50.1
        // and 8.6 widened to double.
        assertEquals("Jam ID: " + (i + 1) + "\nLat: 50.099998474121094\nLong:8.600000381469727"
                + "\nDescription: listed\nContact?: NO", list.getString(i));
        Phone.command("Show Details");
        Form details = Phone.waitFor(DetailsGUI.class);
        // Greater than 0, not at least 0, so the text must come after some leading words.
        assertTrue(((StringItem) details.get(0)).getText().indexOf("Not Available") > 0);
        Phone.command("Back");
        // Back returns the very list object, not a new one.
        assertEquals(list, Phone.waitFor(RequestResultGUI.class));
    }

    @Test
    public void updateChangesTheJamOnTheServer() throws Exception {
        new RequestHandler().reportJam("51.0", "7.0", "4", "to update", "+4922133");
        Phone.menu();
        list("to update");
        Phone.command("Update");
        ReportGUI update = Phone.waitFor(ReportGUI.class);
        ((TextField) update.get(3)).setString("updated");
        Phone.command("Update");
        Phone.alert("OK: Database updated!");
        Phone.waitFor(MainGUI.class);
        // The jam is found by its new description, and the reporter's id 4 survives the update.
        assertEquals(4, serverJam("updated").getUser_id());

        JamObject gone = new JamObject();
        // No jam with id 9999 exists on the server, so the update fails and no jam named "gone"
        // appears.
        gone.setJam_id(9999);
        gone.setDescription("gone");
        Phone.show(new ReportGUI(Phone.midlet(), gone));
        Phone.command("Update");
        Phone.alert("Error: Database NOT updated!");
        assertNull(serverJam("gone"));
    }

    @Test
    public void deleteRemovesTheJamFromTheServer() throws Exception {
        new RequestHandler().reportJam("49.0", "9.0", "5", "to delete", "");
        Phone.menu();
        list("to delete");
        Phone.command("Show Details");
        Phone.waitFor(DetailsGUI.class);
        Phone.command("Delete");
        Phone.alert("Item is deleted...");
        assertNull(serverJam("to delete"));

        Phone.waitFor(MainGUI.class);
        JamObject gone = new JamObject();
        gone.setJam_id(9999);
        Vector jams = new Vector();
        jams.addElement(gone);
        // A list built here offers the unknown id to Delete, which the server refuses.
        Phone.show(new RequestResultGUI(Phone.midlet(), jams, Phone.current()));
        Phone.command("Delete");
        Phone.alert("Item could not be deleted...");
    }
}
