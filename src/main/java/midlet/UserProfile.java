/*
 * Holds the user's settings in static fields and persists them as record 1 of the RMS store
 * "settings". init reads the fields in a fixed order and writeRecordStore writes them in that same
 * order. writeSettings and setSearchRadius change memory only; the values reach the store when the
 * midlet pauses or is destroyed. The field initialisers act as defaults while no record exists.
 */
package midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import midlet.gps.GeoProvider;
import midlet.gui.MainGUI;

public class UserProfile {
    private static RecordStore rs = null;
    private static ByteArrayInputStream bin = null;
    private static DataInputStream din = null;
    private static ByteArrayOutputStream bout = null;
    private static DataOutputStream dout = null;

    private static boolean sendNumber;
    private static String userLastName = "";
    private static String userFirstName = "";
    private static String phoneNumber = "";

    private static int preferredConnectionMethod = GeoProvider.GEO_EXTERNAL;
    private static int menuStyle = MainGUI.GUI_MODE_NORMAL;
    /**
     * A radius of 50 applies until a stored profile is read or writeSettings is called.
     */
    private static int searchRadius = 50;

    private UserProfile() {
    }

    public static void init() {
        try {
            // Passing false means no store is created here; on first launch
            // RecordStoreNotFoundException is caught silently and the defaults stay.
            rs = RecordStore.openRecordStore("settings", false);
            byte[] data = rs.getRecord(1);
            bin = new ByteArrayInputStream(data);
            din = new DataInputStream(bin);
            // The read order must match writeRecordStore exactly. A shorter record throws
            // EOFException, an IOException, after the earlier fields have already been assigned.
            sendNumber = din.readBoolean();
            userLastName = din.readUTF();
            userFirstName = din.readUTF();
            phoneNumber = din.readUTF();
            searchRadius = din.readInt();
            preferredConnectionMethod = din.readInt();
            menuStyle = din.readInt();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // writeRecordStore opens the store again when it writes
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException e) {
            }
        }
    }

    /**
     * Serialises all settings and stores them, replacing record 1 or creating the store on first
     * save.
     */
    public static void writeRecordStore() {

        try {
            bout = new ByteArrayOutputStream();
            dout = new DataOutputStream(bout);
            dout.writeBoolean(sendNumber);
            dout.writeUTF(userLastName);
            dout.writeUTF(userFirstName);
            dout.writeUTF(phoneNumber);
            dout.writeInt(searchRadius);
            dout.writeInt(preferredConnectionMethod);
            dout.writeInt(menuStyle);
        } catch (IOException e) {
        }
        try {
            // overwrite the existing record, or create the store if it is missing
            try {
                byte[] data = bout.toByteArray();
                // A missing store throws RecordStoreNotFoundException, a RecordStoreException, so
                // control falls through to create the store. The first record added to a new store
                // receives id 1, which is what init reads.
                rs = RecordStore.openRecordStore("settings", false);
                rs.setRecord(1, data, 0, data.length);
            } catch (RecordStoreException e) {
                try {
                    byte[] data = bout.toByteArray();
                    rs = RecordStore.openRecordStore("settings", true);
                    rs.addRecord(data, 0, data.length);
                } catch (RecordStoreException e1) {
                }
            }
        } finally {
            // Closes the streams and the record store on every path; errors while closing are
            // ignored.
            try {
                dout.close();
                bout.close();
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e2) {
            }
        }
    }


    /**
     * Only sets the in-memory values. The first name comes before the last name here, while the
     * record stores the last name first.
     */
    public static void writeSettings(boolean sendNumber, String userFirstName, String userLastName,
                                     String phoneNumber, int searchRadius, int preferredConnectionMethod,
                                     int menuStyle) {
        UserProfile.sendNumber = sendNumber;
        UserProfile.userLastName = userLastName;
        UserProfile.userFirstName = userFirstName;
        UserProfile.phoneNumber = phoneNumber;
        UserProfile.searchRadius = searchRadius;
        UserProfile.preferredConnectionMethod = preferredConnectionMethod;
        UserProfile.menuStyle = menuStyle;
    }

    public static void setSearchRadius(int radius) {
        UserProfile.searchRadius = radius;
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    public static int getSearchRadius() {
        return searchRadius;
    }

    public static String getUserFirstName() {
        return userFirstName;
    }

    public static String getUserLastName() {
        return userLastName;
    }

    public static boolean isSendNumber() {
        return sendNumber;
    }

    public static int getPreferredConnectionMethod() {
        return preferredConnectionMethod;
    }

    public static int getMenuStyle() {
        return menuStyle;
    }
}
