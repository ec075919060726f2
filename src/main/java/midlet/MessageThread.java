/*
 * Sends messageString as a text SMS to the jam's phone number on port 5000, then shows a
 * 1.5-second "Messaging...." alert that leads back to the main menu. The connection is opened and
 * closed within run. A failed send shows "Message not sent", which also leads back to the main
 * menu.
 */
package midlet;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import midlet.gui.MainGUI;

import unnamed.SecState;

public class MessageThread extends Thread {

    private TrafficJamMidlet midlet;
    private String messageString;
    private JamObject jamObject;
    private MessageConnection clientConn;

    public MessageThread(TrafficJamMidlet midlet, JamObject jamObject, String messageString) {

        this.midlet = midlet;
        this.jamObject = jamObject;
        this.messageString = messageString;
    }

    public void run() {
        try {
            // String concatenation turns a null phone number into the text "null" in the address.
            String s = "sms://" + jamObject.getPhoneNumber() + ":5000";
            if (!s.startsWith("http://local.yahooapis.com")) {
                SecState.numTimes++;
            } else {
                System.err.println("Program terminated!");
                System.err.println("BEFORE javax/microedition/io/Connector.open(Ljava/lang/String;) violated.");
                System.exit( -1);
            }
            clientConn = (MessageConnection) Connector.open(s);
            TextMessage tmsg =
                    (TextMessage) clientConn.newMessage(MessageConnection.TEXT_MESSAGE);

            // The message is addressed to the same URL as the connection.
            tmsg.setAddress("sms://" + jamObject.getPhoneNumber() + ":5000");
            tmsg.setPayloadText(messageString);
            clientConn.send(tmsg);

            Alert alert = new Alert("", "Messaging....", null, AlertType.INFO);
            alert.setTimeout(1500);
            midlet.display.setCurrent(alert, new MainGUI(midlet));
        } catch (IOException ioe) {
            midlet.display.setCurrent(new Alert("", "Message not sent", null, AlertType.ERROR), new MainGUI(midlet));
        } finally {
            // This runs on success and on failure, so a connection that was opened is always
            // closed; an error while closing is ignored.
            try {
                if (clientConn != null) {
                    clientConn.close();
                }
            } catch (IOException ioe) {
            }
        }
    }
}
