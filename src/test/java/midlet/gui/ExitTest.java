package midlet.gui;

import javax.microedition.rms.RecordStore;

import midlet.Phone;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A JVM of its own: the profile is fresh, nothing has been saved yet. */
public class ExitTest {

    @Test
    public void exitOnAFreshProfileWritesItAndDestroysTheMidlet() throws Exception {
        Phone.tapIcon(Phone.menu(), 5);
        assertNull(Phone.midlet());
        RecordStore store = RecordStore.openRecordStore("settings", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
