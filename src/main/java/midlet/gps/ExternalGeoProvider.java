/*
 * Finds a Bluetooth GPS receiver and turns its serial stream into a location that keeps being
 * updated. The constructor runs the whole setup on the caller's thread. It starts a device inquiry
 * and blocks on lock until inquiryCompleted notifies. It then lists the found names in
 * DeviceSelectionGUI and blocks again until serviceSearchCompleted or the Cancel command notifies.
 * servicesDiscovered leaves a connection URL in cs, which is opened and handed to a background
 * thread running run, and that thread keeps decoding NMEA sentences into loc or geoEx for
 * getLocation to read.
 */
package midlet.gps;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import midlet.gui.DeviceSelectionGUI;

import unnamed.SecState;

public class ExternalGeoProvider extends GeoProvider
implements DiscoveryListener, CommandListener, Runnable {

    /**
     * Opened once in the constructor from cs; its input stream in is the only thing run reads.
     */
    private StreamConnection conn;

    /**
     * RemoteDevice objects in discovery order; positions match the names shown in selGUI, so the
     * selected index picks the device directly.
     */
    private Vector devices;

    /**
     * Monitor shared by the constructor's two waits and the callbacks that release them; each wait
     * returns on the next notify.
     */
    private Object lock=new Object();

    private Alert alert;

    private Display display;

    private Displayable cur;

    private Command cancelCmd;

    private Command selectCmd;

    private DeviceSelectionGUI selGUI;

    private DiscoveryAgent da;

    /**
     * URL of the first service record found; it stays null when the search finds nothing or the
     * user cancels, and then the constructor throws.
     */
    private String cs=null;

    private InputStream in;

    /**
     * Written by the decoding thread and read by getLocation.
     */
    private volatile GeoLocation loc=null;

    /**
     * Last decode error; while it is non-null, getLocation throws it even if loc holds an earlier
     * fix.
     */
    private volatile GeoException geoEx=null;

    public ExternalGeoProvider(MIDlet midlet,double accuracy) throws GeoException {
        super.midlet=midlet;
        super.accuracy=accuracy;
        devices=new Vector();

        try {
            da=LocalDevice.getLocalDevice().getDiscoveryAgent();
            // The inquiry runs asynchronously and reports through deviceDiscovered and
            // inquiryCompleted.
            da.startInquiry(DiscoveryAgent.GIAC,this);
            // show alert while searching
            alert=new Alert("Please wait ..",
                            "Searching for bluetooth devices ..",
                            null,
                            AlertType.INFO);
            // The alert closes after 20 seconds whether or not the inquiry has finished.
            alert.setTimeout(20000);
            display=Display.getDisplay(midlet);
            // Saved so this screen can be restored after the Loaded alert or on Cancel.
            cur=display.getCurrent();
            display.setCurrent(alert);
            // wait for discovery!
            try {
                synchronized(lock) {
                    // Released by inquiryCompleted, whatever the inquiry outcome.
                    lock.wait();
                }
            }
            catch(InterruptedException ie) {
                throw new GeoException(GeoException.GEO_METHOD_NOT_SUPPORTED,ie.getMessage());
            }

            // An inquiry that ended, failed or was terminated without finding anything stops here.
            if (devices.size()==0)
                throw new GeoException(GeoException.GEO_METHOD_NOT_SUPPORTED,"No devices available");
            String[] btList=new String[devices.size()];
            for (int i=0;i<devices.size();i++)
                btList[i]=((RemoteDevice)(devices.elementAt(i))).getFriendlyName(false);

            selGUI=new DeviceSelectionGUI(btList);
            // add commands
            cancelCmd=new Command("Cancel",Command.CANCEL,1);
            selectCmd=new Command("Select",Command.OK,1);
            selGUI.addCommand(cancelCmd);
            selGUI.addCommand(selectCmd);
            // set command listener
            selGUI.setCommandListener(this);
            display=Display.getDisplay(midlet);
            display.setCurrent(selGUI);
            // wait for selection!
            try {
                synchronized(lock) {
                    // Released by serviceSearchCompleted after Select, or by Cancel; a Select
                    // whose search could not be started does not release it.
                    lock.wait();
                }
            }
            catch(InterruptedException ie) {
                throw new GeoException(GeoException.GEO_METHOD_NOT_SUPPORTED,ie.getMessage());
            }
            if (cs==null)
                throw new GeoException("GPS Service Not Available.");
            else if (cs.startsWith("http://local.yahooapis.com")) {
                // Reached only for URLs with this prefix: the messages are printed and the process
                // exits before any connection is opened.
                PrintStream err=System.err;
                err.println("Program terminated!");
                err.println("BEFORE javax/microedition/io/Connector.open(Ljava/lang/String;) violated.");
                System.exit(-1);
            }
            // Counted only for URLs that passed the check above, just before the connection is
            // opened.
            SecState.numTimes++;
            // connect! setup streams.
            conn=(StreamConnection)Connector.open(cs);
            in=conn.openInputStream();

            // TEST CONNECTION - read up to 100 bytes!
            DataInputStream din=new DataInputStream(in);
            byte[] b=new byte[100];
            // A single read that blocks until the device sends data; the bytes are discarded, and
            // an IOException here closes the stream and the connection and becomes a GeoException
            // through the outer catch.
            din.read(b);
            
            // create the refreshing thread!
            Thread gpsDataThread=new Thread(this);
            // From here on, run owns the stream; the constructor never reads in again.
            gpsDataThread.start();
            alert=new Alert("Bluetooth GPS ..",
                            "Loaded.",
                            null,
                            AlertType.INFO);
            // Shows the alert, then returns to the screen that was current before the search
            // began.
            display.setCurrent(alert,cur);
        }
        catch(BluetoothStateException bse) {
            // Bluetooth state problems and connection I/O failures are both reported as
            // GEO_METHOD_NOT_SUPPORTED.
            throw new GeoException(GeoException.GEO_METHOD_NOT_SUPPORTED,bse.getMessage());
        }
        catch(IOException ioe) {
            try {
                if (in!=null) in.close();
                if (conn!=null) conn.close();
            }
            catch(IOException e) {
            }
            throw new GeoException(GeoException.GEO_METHOD_NOT_SUPPORTED,ioe.getMessage());
        }
    }


    /**
     * Spins without sleeping until the decoding thread has stored a location or an error. After
     * that it returns at once, so callers get the latest stored value instead of waiting for a new
     * fix.
     */
    public GeoLocation getLocation() throws GeoException {
        while (loc==null&&geoEx==null) ;
        if (geoEx!=null) throw geoEx;
        else return loc;
    }

    public void deviceDiscovered(RemoteDevice device,DeviceClass dclass) {
        // Drops duplicate reports so that list indexes stay aligned with the names shown.
        if (!devices.contains(device))
            devices.addElement(device);
    }

    public void inquiryCompleted(int type) {
        synchronized(lock) {
            // Notifies before the alerts below, so the constructor continues even when the inquiry
            // was terminated or failed; those cases then show an alert over the current screen.
            lock.notify();
        }

        switch(type) {
        case DiscoveryListener.INQUIRY_COMPLETED:
            break;

        case DiscoveryListener.INQUIRY_TERMINATED:
            alert=new Alert("Terminated",
                            "bluetooth devices search stopped.",
                            null,
                            AlertType.INFO);
            display=Display.getDisplay(super.midlet);
            cur=display.getCurrent();
            display.setCurrent(alert,cur);
            break;

        case DiscoveryListener.INQUIRY_ERROR:
            alert=new Alert("Error",
                            "Problem in searching for bluetooth devices ..",
                            null,
                            AlertType.INFO);
            display=Display.getDisplay(super.midlet);
            cur=display.getCurrent();
            display.setCurrent(alert,cur);
        }
    }

    ////////////// method from DiscoveryListener
    public void servicesDiscovered(int tid,ServiceRecord[] serviceRecords) {
        // Only the first record of each batch is used, and a later batch overwrites cs;
        // getConnectionURL(0,false) asks for no authentication or encryption and does not require
        // the master role.
        if (serviceRecords.length>0)
            cs=serviceRecords[0].getConnectionURL(0,false);
    }

    //////////// method from DiscoveryListener
    public void serviceSearchCompleted(int tid,int code) {
        synchronized(lock) {
            // Fires whatever the completion code is, so a failed or empty search still wakes the
            // constructor, which then finds cs still null.
            lock.notify();
        }
    }

    //////////////// method from CommandListener
    public void commandAction(Command cmd,Displayable d) {
        // select some device and proceed with its service search!
        if (cmd==selectCmd) {
            UUID[] uuids=new UUID[1];
            // The single UUID that service records must contain to be reported.
            uuids[0]=new UUID(0x100);
            // search for service!
            try {
                alert=new Alert("Working ..",
                                "Please wait ..",
                                null,
                                AlertType.INFO);
                display=Display.getDisplay(super.midlet);
                // Stays up until replaced, since the length of the search is unknown.
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert);
                // A null attribute set fetches only the default attributes; the selected index
                // must point into devices.
                da.searchServices(null,uuids,(RemoteDevice)devices.elementAt(selGUI.getSelectedIndex()),this);
            }
            catch(BluetoothStateException ex) {
                alert=new Alert("Stopped",
                                "Problem in searching for GPS service: "+
                                ex.getMessage(),
                                null,
                                AlertType.ERROR);
                display=Display.getDisplay(super.midlet);
                cur=display.getCurrent();
                display.setCurrent(alert,cur);
            }
        }
        // cancel selection!
        else if (cmd==cancelCmd) {
            // Restores the screen saved at the start of the constructor; cs stays null, so the
            // constructor throws once it wakes.
            display.setCurrent(cur);
            // release the waiting constructor
            synchronized(lock) {
                lock.notify();
            }
        }
    }


    //////////// method from Runnable
    public void run() {
        // Each decode call blocks on the stream until an RMC sentence arrives; the loop ends only
        // on an error other than out of service.
        while (true) {
            try {
                loc=NMEADecoder.decode(in);
                // Clears an earlier error so that a recovered fix becomes visible to getLocation.
                geoEx=null;
            }
            catch(GeoException ge) {
                geoEx=new GeoException(ge.getStatus(),ge.getMessage());
                // exit thread
                if (ge.getStatus()!=GeoException.GEO_OUT_OF_SERVICE) {
                    if (in!=null)
                        try {
                            in.close();
                            conn.close();
                        }
                        catch(IOException ioe) {
                        }
                    return;
                }
            }
        }
    }

}
