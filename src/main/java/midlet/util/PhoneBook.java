/*
 * Keeps the reporters' phone numbers of the last jam list in the record store "phonebook", one
 * number a record, the way UserProfile keeps its settings. A message may only go to a number that
 * is in it.
 */
package midlet.util;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import midlet.JamObject;

public class PhoneBook {

	private static final String STORE = "phonebook";

	private PhoneBook() {
	}

	/**
	 * Replaces the stored numbers with those of the given jams; jams without a number are left
	 * out.
	 */
	public static void writePhoneBookEntries(Vector jams) {
		RecordStore rs = null;
		try {
			try {
				RecordStore.deleteRecordStore(STORE);
			} catch (RecordStoreNotFoundException e) {
			}
			rs = RecordStore.openRecordStore(STORE, true);
			for (int i = 0; i < jams.size(); i++) {
				String number = ((JamObject) jams.elementAt(i)).getPhoneNumber();
				if (number != null && number.length() > 0) {
					byte[] data = number.getBytes();
					rs.addRecord(data, 0, data.length);
				}
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			close(rs);
		}
	}

	public static boolean checkNumber(String number) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(STORE, false);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				if (new String(re.nextRecord()).equals(number))
					return true;
			}
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			close(rs);
		}
		return false;
	}

	private static void close(RecordStore rs) {
		try {
			if (rs != null)
				rs.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}
}
