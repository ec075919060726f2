/*
 * Shows a centred about text with a single Back command.
 */
package midlet.gui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import midlet.TrafficJamMidlet;

public class InfoGUI extends Form implements CommandListener {

  private final TrafficJamMidlet midlet;

  private Command backCommand = new Command("Back", Command.BACK, 1);

  public InfoGUI(TrafficJamMidlet tMidlet) {
    super("Info");
    this.midlet = tMidlet;
    StringItem about = new StringItem(null,
        "Traffic jamming\nVersion 0.5 BETA\n\nInfo & Support support@jamreport.example\n\nwww.jamreport.example");
    about.setLayout(StringItem.LAYOUT_CENTER);
    append(about);
    addCommand(backCommand);
    setCommandListener(this);
  }

  public void commandAction(Command command, Displayable displayable) {
    // Back is the only command added, so the command is not checked; each press builds a fresh
    // MainGUI rather than returning to an earlier screen.
    midlet.display.setCurrent(new MainGUI(midlet));
  }
}
