/*
 * Text screen for writing a message of up to 160 characters about one jam and handing it to a
 * MessageThread; Back builds a fresh MainGUI.
 */
package midlet.gui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import midlet.JamObject;
import midlet.MessageThread;
import midlet.TrafficJamMidlet;

public class MessageGUI extends TextBox implements CommandListener{
	private final TrafficJamMidlet midlet;
	private Command backCommand = new Command("Back", Command.BACK, 1);
	private Command messageCommand = new Command("Send message", Command.OK, 1);
	private JamObject jamObject;
	
	public MessageGUI (TrafficJamMidlet midlet, JamObject jamObject) {
		super("Compose message",null, 160, TextField.ANY);
		
		this.midlet = midlet;
		this.jamObject = jamObject;
		
	    addCommand(backCommand);
	    addCommand(this.messageCommand);
	    setCommandListener(this);
	}

	public void commandAction(Command c, Displayable s) {
		if (c == backCommand) {
			midlet.display.setCurrent(new MainGUI(midlet));
		}
		else if (c == this.messageCommand) {
			// The thread starts before the alert is shown; the alert has no timeout, so it stays
			// until it is dismissed or replaced.
			String messageString = this.getString();
			MessageThread thread = new MessageThread(midlet,jamObject, messageString);
			System.out.println("Send a message to the originator of the info");
			thread.start();
			Alert alert = new Alert(null,"Sending message...",null,AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(alert);
		}
	}

}
