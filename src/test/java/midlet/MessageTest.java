package midlet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import midlet.gui.DetailsGUI;
import midlet.gui.MainGUI;
import midlet.gui.MessageGUI;
import midlet.gui.RequestResultGUI;
import midlet.util.PhoneBook;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Messages to a jam's reporter, through the SMS stand-in. */
public class MessageTest {

    /**
     * Id and position keep their defaults; only what messaging reads is set.
     */
    private static JamObject jam(String description, String phone) {
        JamObject jam = new JamObject();
        jam.setDescription(description);
        jam.setPhoneNumber(phone);
        return jam;
    }

    /** Types the text into MessageGUI, sends it and returns what the SMS radio printed. */
    private static String send(String text) throws Exception {
        Phone.waitFor(MessageGUI.class).setString(text);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush, so the printed line reaches the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            Phone.command("Send message");
            Phone.alert("Messaging....");
            Phone.waitFor(MainGUI.class);
        } finally {
            // Restored in finally so a failed wait does not leave the console captured.
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void messagesGoOnlyToNumbersOfTheLastJamList() throws Exception {
        Vector jams = new Vector();
        jams.addElement(jam("listed", "+4930111"));
        jams.addElement(jam("silent", null));
        jams.addElement(jam("unlisted", "+4989222"));
        // Starts the MIDlet first, since the screens below need Phone.midlet().
        MainGUI menu = Phone.menu();
        Vector last = new Vector();
        last.addElement(jams.elementAt(0));
        // Writing deletes the store first, so only this number is allowed, whatever earlier tests
        // stored.
        PhoneBook.writePhoneBookEntries(last);

        RequestResultGUI list = new RequestResultGUI(Phone.midlet(), jams, menu);
        Phone.show(list);
        // No selection is set, so the first entry, the listed jam, is the one messaged.
        Phone.command("Send message");
        assertTrue(send("Stau?").indexOf("SMS to sms://+4930111:5000: Stau?") >= 0);

        // The send ended at the main menu, so the list is shown again.
        Phone.show(list);
        list.setSelectedIndex(1, true);
        Phone.command("Send message");
        Phone.alert("No contact informations provided");
        // After the alert the list is back, ready for the next selection.
        Phone.waitFor(RequestResultGUI.class);
        list.setSelectedIndex(2, true);
        Phone.command("Send message");
        Phone.alert("This phone number is not allowed");

        Phone.show(new DetailsGUI((JamObject) jams.elementAt(0), Phone.midlet(), list));
        Phone.command("Send message");
        assertTrue(send("Danke").indexOf("SMS to sms://+4930111:5000: Danke") >= 0);

        Phone.show(new DetailsGUI((JamObject) jams.elementAt(1), Phone.midlet(), list));
        // Without a number the details screen offers no Send message key at all, unlike the list,
        // which answers with an alert.
        assertNull(Phone.findCommand("Send message"));

        Phone.show(new DetailsGUI((JamObject) jams.elementAt(2), Phone.midlet(), list));
        Phone.command("Send message");
        Phone.alert("This phone number is not allowed");
    }
}
