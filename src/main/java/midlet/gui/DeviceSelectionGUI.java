/*
 * Lists the given names as an exclusive choice group; getSelectedIndex returns the chosen
 * position, which matches the index in the array passed in, or -1 when the array was empty.
 */
package midlet.gui;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

public class DeviceSelectionGUI extends Form {

  private ChoiceGroup groupList;

  public DeviceSelectionGUI(String[] list) {

    super("Active devices: ");
    groupList = new ChoiceGroup("Select device:", Choice.EXCLUSIVE);

    for (int i = 0; i < list.length; i++) {
      groupList.append(list[i], null);
    }

    append(groupList);
  }

  public int getSelectedIndex() {
    return groupList.getSelectedIndex();
  }
}
