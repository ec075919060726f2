/*
 * Runs one XML-RPC exchange with the jam server on its own thread, choosing request, update,
 * delete or report from the mode given at construction. run dispatches to one private method,
 * which fills the params vector in the order the remote handler expects and calls xmlrpc.execute.
 * The result then becomes a 1.5-second alert that leads back to the main menu, and a jam list or a
 * reported jam also goes to a MapThread. Each instance owns its own params vector and
 * client, so one instance serves one start. Errors are only printed, so the user sees no message
 * and the current screen stays.
 */
package midlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import midlet.gps.GeoLocation;
import midlet.gui.MainGUI;
import midlet.gui.RequestGUI;
import midlet.util.JamListParser;
import midlet.util.PhoneBook;

import org.kxml2.io.KXmlParser;
import org.kxmlrpc.XmlRpcClient;
import org.xmlpull.v1.XmlPullParserException;

public class CommunicationThread extends Thread {

    // MODI
    public static final int REQUEST = 0;
    public static final int UPDATE = 1;
    public static final int DELETE = 2;
    public static final int REPORT = 3;
    /**
     * Every mode sends to this one endpoint; only the remote method name passed to execute
     * differs.
     */
    private static final String serverUrl = "http://rpc.example:8080/bossRpc/surfer";

    private TrafficJamMidlet midlet;
    private JamObject jamObject;
    private XmlRpcClient xmlrpc;
    private int mode;
    private Vector params;
    /**
     * The if statements auto-unbox this, so the server reply must be a Boolean; a null or another
     * type ends in an exception that run only prints.
     */
    private Boolean status;
    private String result;
    private Alert alert;


    /**
     * Only stores the arguments and builds the client; no network traffic happens until start runs
     * run on the new thread.
     */
    public CommunicationThread(TrafficJamMidlet midlet, JamObject jamObject, int mode) {
        this.midlet = midlet;
        this.jamObject = jamObject;
        this.mode = mode;
        this.xmlrpc = new XmlRpcClient(serverUrl);
        this.params = new Vector();
    }


    // XML-RPC enabled Server-Connection
    public void run() {
        try {
            // A mode outside 0..3 matches no case, so the thread ends without contacting the
            // server; REPORT needs no break because it is the last case.
            switch (mode) {
                case REQUEST:
                    this.requestJam();
                    break;
                case UPDATE:
                    this.updateJam();
                    break;
                case DELETE:
                    this.deleteJam();
                    break;
                case REPORT:
                    this.reportJam();
            }
        }
        catch (IOException e) {
            // The three catches all just print the trace, so any failure leaves the current screen
            // as it was and shows the user nothing.
            e.printStackTrace();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the position as two strings and expects the reply as a byte array holding an XML jam
     * list, which is parsed, filtered and shown on a map.
     */
    private void requestJam() throws Exception {
        // create parameter for message
        this.params.addElement(String.valueOf(jamObject.getLatitude()));
        this.params.addElement(String.valueOf(jamObject.getLongitude()));

        // send request with parameters
        byte[] resultArray = (byte[]) xmlrpc.execute("RequestHandler.requestJam", params);

        System.out.println("Result: " + new String(resultArray));

        KXmlParser parser = new KXmlParser();
        // The reader has no explicit charset, so the XML bytes are decoded with the platform
        // default encoding.
        InputStreamReader ir = new InputStreamReader(new ByteArrayInputStream(resultArray));
        parser.setInput(ir);

        // process jams from byte-array -> Vector
        JamListParser jamListParser = new JamListParser();
        Vector vector = jamListParser.processJamList(parser);

        // select jams within the user's search radius
        // Only filteredVector, the jams inside the profile's search radius around the user's
        // position, goes to the map; the full unfiltered vector is written to the phone book
        // below.
        Vector filteredVector = jamListParser.filterJamList(vector, new GeoLocation(jamObject.getLatitude(), jamObject.getLongitude()), UserProfile.getSearchRadius());

        // update phone book
        PhoneBook.writePhoneBookEntries(vector);

        // show map
        GeoLocation geoLocation = new GeoLocation(0, jamObject.getLatitude(), jamObject.getLongitude(), null, 0);

        // Zoom -1 in TRAFFIC_INFO mode makes MapThread compute a zoom that fits all filtered jams.
        // The RequestGUI is handed over as the screen the map returns to.
        MapThread mt = new MapThread(this.midlet, new RequestGUI(midlet), geoLocation, -1, MapThread.TRAFFIC_INFO, filteredVector);
        mt.start();
    }

    /**
     * Sends six parameters in the fixed order noted on each line; unlike the other fields, jam_id
     * goes as an Integer and not as a string.
     */
    private void updateJam() throws Exception {
        // create parameter for message
        this.params.addElement(String.valueOf(jamObject.getLatitude()));   // paramater 0 -> latitude
        this.params.addElement(String.valueOf(jamObject.getLongitude()));   // parameter 1 -> longitude
        this.params.addElement(String.valueOf(jamObject.getUser_id()));   // parameter 2 -> user_id
        this.params.addElement(jamObject.getDescription());     // parameter 3 -> description

        // A missing phone number is sent as an empty string, so parameter 4 is always present and
        // jam_id stays at position 5.
        if (jamObject.getPhoneNumber() != null) {
            this.params.addElement(jamObject.getPhoneNumber());
        } else {
            this.params.addElement("");                           // parameter 4 -> phone-number
        }
        this.params.addElement(new Integer(jamObject.getJam_id())); // parameter 5 -> jam_id

        //   send request with parameters
        status = (Boolean) xmlrpc.execute("RequestHandler.updateJam", params);

        // display info to user
        if (status) {
            result = "OK: Database updated!";
        } else {
            result = "Error: Database NOT updated!";
        }

        // The alert stays for 1500 ms, after which the display switches to a newly built MainGUI.
        alert = new Alert("", result, null, AlertType.INFO);
        alert.setTimeout(1500);
        midlet.display.setCurrent(alert, new MainGUI(midlet));
    }


    /**
     * The jam is identified to the server only by its jam_id, sent as an Integer.
     */
    private void deleteJam() throws Exception {

        // create parameter for message
        params.addElement(new Integer(jamObject.getJam_id()));   // parameter 0 -> jam_id

        //   send request with parameters
        status = (Boolean) xmlrpc.execute("RequestHandler.deleteJam", params);

        // display info to user
        if (status) {
            result = "Item is deleted...";
        } else {
            result = "Item could not be deleted...";
        }

        // show alert and return to main menu
        alert = new Alert("", result, null, AlertType.INFO);
        alert.setTimeout(1500);
        midlet.display.setCurrent(alert, new MainGUI(midlet));
    }


    /**
     * Sends the same first five parameters as updateJam but no jam_id, then shows the result and,
     * if the server took it, the reported jam on a map centred on its own position.
     */
    private void reportJam() throws Exception {

        // create parameter for message
        this.params.addElement(String.valueOf(jamObject.getLatitude()));   // paramater 0 -> latitude
        this.params.addElement(String.valueOf(jamObject.getLongitude()));   // parameter 1 -> longitude
        this.params.addElement(String.valueOf(jamObject.getUser_id()));   // parameter 2 -> user_id
        this.params.addElement(jamObject.getDescription());     // parameter 3 -> description

        if (jamObject.getPhoneNumber() != null) {
            this.params.addElement(jamObject.getPhoneNumber());
        } else {
            this.params.addElement("");                           // parameter 4 -> (emtpy) phone-number
        }

        //   send request with parameters
        status = (Boolean) xmlrpc.execute("RequestHandler.reportJam", params);

        // display info to user
        if (status) {
            result = "OK: Jam reported!";
        } else {
            result = "Error: Jam NOT reported!";
        }

        alert = new Alert("", result, null, AlertType.INFO);
        alert.setTimeout(1500);
        midlet.display.setCurrent(alert, new MainGUI(midlet));
        // a jam that the server did not take is not shown
        if (!status) {
            return;
        }

        // show the reported jam on the map
        Vector v = new Vector();
        // With this single jam at the map centre, getMaxLatLon returns {0, 0}, so calcZoom gets
        // zero spans and returns level 1 (provided the screen sizes are not negative).
        v.addElement(jamObject);

        MapThread mt =
                new MapThread(this.midlet, new RequestGUI(this.midlet), new GeoLocation(jamObject.getLatitude(), jamObject.getLongitude()), -1, MapThread.TRAFFIC_INFO, v);
        mt.start();


    }
}
