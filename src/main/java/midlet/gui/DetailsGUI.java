/*
 * Shows one reported jam as a centred text block with its description, coordinates and reporter's
 * phone number, and routes the form's commands. Back returns to the screen passed in as mg. Update
 * opens ReportGUI for this jam. Delete starts a CommunicationThread in DELETE mode. Send message
 * opens MessageGUI only when PhoneBook.checkNumber accepts the number.
 */
package midlet.gui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import midlet.CommunicationThread;
import midlet.JamObject;
import midlet.TrafficJamMidlet;
import midlet.util.PhoneBook;

public class DetailsGUI extends Form implements CommandListener {

  private final TrafficJamMidlet midlet;

  private Command backCommand = new Command("Back", Command.BACK, 1);
  private Command updateCommand = new Command("Update", Command.OK, 1);
  private Command deleteCommand = new Command("Delete", Command.OK, 1);
  private Command messageCommand = new Command("Send message", Command.OK, 1);

  private JamObject jamObject;
  private Displayable mapGui;
  private StringItem jamDesc = null;
  private String value = null, address = null;

  private String phoneNumber;

  public DetailsGUI(JamObject jamObject, TrafficJamMidlet midlet, Displayable mg) {
    super("info");
    this.midlet = midlet;
    this.jamObject = jamObject;
    mapGui = mg;

    // With no number, the text shows "Not Available" and messageCommand is never added, so the
    // message branch in commandAction can only run with a real number.
    if (jamObject.getPhoneNumber() == null) {
      phoneNumber = "Not Available";
    } else {
      phoneNumber = jamObject.getPhoneNumber();
      this.addCommand(messageCommand);
    }
    value = "\n Description :- \n " + jamObject.getDescription() + "\n\n Coordinates :- \n " +
            "Lat: " + jamObject.getLatitude() + " \n Lon: " + jamObject.getLongitude() +
            "\n\n Reporter's Telephone Number :- \n " + phoneNumber;

    address = "";

    jamDesc = new StringItem(null, value + address);
    jamDesc.setLayout(StringItem.LAYOUT_CENTER);
    append(jamDesc);

    addCommand(backCommand);

    addCommand(deleteCommand);
    addCommand(updateCommand);

    setCommandListener(this);
  }

  public void commandAction(Command command, Displayable displayable) {
    if (command == backCommand) {
      midlet.display.setCurrent(mapGui);
    } else if (command == updateCommand) {
      System.out.println("Updating item: " + jamObject.getJam_id());
      midlet.display.setCurrent(new ReportGUI(midlet, jamObject));
    } else if (command == deleteCommand) {
      System.out.println("Deleting item: " + jamObject.getJam_id());
      // The delete runs on its own thread, and this form stays on screen; nothing here changes the
      // display afterwards.
      CommunicationThread ct = new CommunicationThread(midlet, jamObject, CommunicationThread.DELETE);
      ct.start();

    } else if (command == messageCommand) {

      if (PhoneBook.checkNumber(phoneNumber)) {
        midlet.display.setCurrent(new MessageGUI(midlet, jamObject));
      } else {

        // A refused number gets an error alert that closes after 1500 ms and then returns to this
        // form, because this is passed as the next displayable.
        final Alert alert = new Alert("", "This phone number is not allowed", null, AlertType.ERROR);
        alert.setTimeout(1500);

        midlet.display.setCurrent(alert, this);

        System.out.println("This phone number is not allowed");
      }
    }
  }
}
