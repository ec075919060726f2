/*
 * Prompts for the 1-based number of a jam in the points vector and opens DetailsGUI for it. The
 * window passed in as cWin is where Back leads, and it is also handed to DetailsGUI as its own
 * Back target.
 */
package midlet.gui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import midlet.JamObject;
import midlet.TrafficJamMidlet;

public class InfoPromptGUI extends Form implements CommandListener {

  private final TrafficJamMidlet midlet;

  private Vector points;
  private StringItem header;
  private Displayable currentWin;
  private JamObject jamObject;

  private Command backCommand = new Command("Back", Command.BACK, 1);
  private Command gInfoCommand = new Command("Get info", Command.BACK, 2);

  private TextField index;

  public InfoPromptGUI(TrafficJamMidlet tMidlet, Vector points, Displayable cWin) {
    super("Request Jam");
    this.midlet = tMidlet;
    this.points = points;
    this.currentWin = cWin;
    addCommand(backCommand);
    addCommand(gInfoCommand);
    setCommandListener(this);

    header = new StringItem(null, "Insert the index of the selected traffic jam : ");
    header.setLayout(StringItem.LAYOUT_CENTER);
    append(header);

    // Allows at most 5 characters; with the ANY constraint, letters can be typed and are only
    // rejected when parsed.
    index = new TextField("Index : ", "", 5, TextField.ANY);
    append(index);


  }

  public void commandAction(Command command, Displayable displayable) {
    if (command == backCommand) {
      midlet.display.setCurrent(currentWin);
    } else if (command == gInfoCommand) {
      try {
        // Integer.valueOf throws NumberFormatException for empty or non-numeric text, so this ends
        // in the catch below.
        int in = Integer.valueOf(this.index.getString()).intValue();

        // Converts the 1-based input to a vector index: "3" reads element 2, while 0 or a number
        // above the size throws ArrayIndexOutOfBoundsException.
        this.jamObject = (JamObject) points.elementAt(in - 1);
      } catch (RuntimeException e) { // no number, or no jam with that index: the prompt stays
        return;
      }
      DetailsGUI dg = new DetailsGUI(jamObject, midlet, currentWin);
      midlet.display.setCurrent(dg);
    }
  }
}
