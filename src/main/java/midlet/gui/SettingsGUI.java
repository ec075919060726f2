/*
 * Shows the stored user profile as an editable form and writes it back on Save. The constructor
 * copies each UserProfile value into a field or selects the matching choice entry. Save maps the
 * entries back to profile constants, passes all seven values to UserProfile.writeSettings in one
 * call, then shows a short alert before a new MainGUI. Cancel goes to a new MainGUI without
 * writing anything.
 */
package midlet.gui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import midlet.TrafficJamMidlet;
import midlet.UserProfile;
import midlet.gps.GeoProvider;

public class SettingsGUI extends Form implements CommandListener {
    
    private final TrafficJamMidlet midlet;
    private Command backCommand, saveCommand;
    private ChoiceGroup anonymousChoice, gpsMethodChoice, menuStyleChoice;
    /**
     * Set and read only inside Save.
     */
    private boolean  sendNumber;
    private TextField lastNameField, firstNameField, searchRadiusField, phoneNumberField;
    
    public SettingsGUI(TrafficJamMidlet tMidlet) {
        super("Settings");//create a form
        midlet=tMidlet;//store a reference to the current midlet
        backCommand= new Command("Cancel", Command.CANCEL, 1);//set back command
        saveCommand= new Command("Save", Command.OK, 1);
        
        lastNameField=new TextField("Last name", UserProfile.getUserLastName(), 20, TextField.ANY);
        firstNameField=new TextField("First name", UserProfile.getUserFirstName(), 20, TextField.ANY);
        phoneNumberField= new TextField("Phone number", UserProfile.getPhoneNumber(), 20, TextField.ANY);
        // Limited to 5 characters, so any entry that parses fits in an int.
        searchRadiusField=new TextField("Search radius(km)", String.valueOf(UserProfile.getSearchRadius()) , 5, TextField.NUMERIC);
        
        this.addCommand(backCommand);//add the command
        this.addCommand(saveCommand);
        
        // Index 0 is YES and 1 is NO; Save reads them back by index, so the order of these appends
        // carries the stored meaning.
        anonymousChoice=new ChoiceGroup("Provide phone number?", Choice.EXCLUSIVE);
        anonymousChoice.append("YES", null);
        anonymousChoice.append("NO", null);
        if(UserProfile.isSendNumber()) anonymousChoice.setSelectedIndex(0, true);
        else anonymousChoice.setSelectedIndex(1, true);
        
        gpsMethodChoice=new ChoiceGroup("Preferred GPS connection method:", Choice.EXCLUSIVE);
        gpsMethodChoice.append("Internal device", null);
        gpsMethodChoice.append("External device", null);
        // Any stored method other than GEO_INTERNAL selects External device.
        if(UserProfile.getPreferredConnectionMethod() == GeoProvider.GEO_INTERNAL)
            gpsMethodChoice.setSelectedIndex(0, true);
        else
            gpsMethodChoice.setSelectedIndex(1, true);
        
        menuStyleChoice=new ChoiceGroup("Menu Style:", Choice.EXCLUSIVE);
        menuStyleChoice.append("Tiled",null);
        menuStyleChoice.append("Scrolling", null);
        
        // Tiled corresponds to GUI_MODE_NORMAL; any other stored style shows as Scrolling, and
        // Save then writes it back as GUI_MODE_ANIMATED.
        if(UserProfile.getMenuStyle()== MainGUI.GUI_MODE_NORMAL)
            menuStyleChoice.setSelectedIndex(0, true);
        else
            menuStyleChoice.setSelectedIndex(1, true);
        
        this.append(lastNameField);
        this.append(firstNameField);
        this.append(phoneNumberField);
        this.append(searchRadiusField);
        this.append(anonymousChoice);
        this.append(gpsMethodChoice);
        this.append(menuStyleChoice);
        
        this.setCommandListener(this);//add a command listener
    }
    
    public void commandAction(Command c, Displayable s) {
        if(c == backCommand) {//user hit return back to main menu
            midlet.display.setCurrent(new MainGUI(midlet));
        }else if(c == saveCommand) {//write the settings to the storage and return to main
            //convert the user's selections to the stored setting values
            if(anonymousChoice.getSelectedIndex()==0) sendNumber=true;
            else sendNumber=false;
            int gpsMethod = 0, menuStyle = 0;
            // Index 0 maps to GEO_INTERNAL and index 1 to GEO_EXTERNAL.
            if(gpsMethodChoice.getSelectedIndex() == 0) gpsMethod= GeoProvider.GEO_INTERNAL;
            else if(gpsMethodChoice.getSelectedIndex() == 1) gpsMethod=GeoProvider.GEO_EXTERNAL;
            
            if(menuStyleChoice.getSelectedIndex() == 0) menuStyle=MainGUI.GUI_MODE_NORMAL;
            else menuStyle=MainGUI.GUI_MODE_ANIMATED;
            
            int searchRadius = UserProfile.getSearchRadius();//a cleared field keeps the saved radius
            try {
                // An empty field throws NumberFormatException here, so the radius read from the
                // profile above is written back unchanged.
                searchRadius = Integer.parseInt(searchRadiusField.getString());
            }catch(NumberFormatException nfe) {
            }
            // First name is passed before last name, although the form shows last name first.
            UserProfile.writeSettings(sendNumber,  firstNameField.getString(), lastNameField.getString(), phoneNumberField.getString(),searchRadius , gpsMethod, menuStyle);
            Alert alert=new Alert(null, "Settings saved ..", null, AlertType.INFO);
            alert.setTimeout(500);
            // The alert shows for 500 ms and is followed by a new MainGUI, which is built after
            // writeSettings has run.
            midlet.display.setCurrent(alert, new MainGUI(midlet));
        }//end if
    }//end copmmandAction
    
}//end class
