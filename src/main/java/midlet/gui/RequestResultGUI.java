/*
 * Lists the jams a request returned, one exclusive choice entry per JamObject, and acts on the
 * selected one. Entry i in the list is element i of the vector, so every command takes
 * getSelectedIndex as the vector index. Commands pass the jam on: a DELETE CommunicationThread,
 * ReportGUI for update, MessageGUI after a phone number check, a traffic MapThread given the whole
 * list, or DetailsGUI. Back returns to the screen passed in at construction.
 */
package midlet.gui;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import midlet.CommunicationThread;
import midlet.JamObject;
import midlet.MapThread;
import midlet.TrafficJamMidlet;
import midlet.gps.GeoLocation;
import midlet.util.PhoneBook;

/**This is a window that shows the result of a request JAM action.*/
public class RequestResultGUI extends List implements CommandListener {
    
    private Command backCommand,deleteCommand,updateCommand,
                            messageCommand,showInMapCommand, showDetails;
    private TrafficJamMidlet midlet;
    /**
     * The jams being shown; may be null or empty, in which case the list holds only a placeholder
     * entry.
     */
    private Vector vector;
    /**
     * The jam last acted on; each command sets it again from the current selection before using
     * it.
     */
    private JamObject currentObject;
    private Displayable currentWin;//the current window. Used to redirect back, on cancel action
    
    /**
     * Builds one entry per jam, labelled Jam ID i+1 so the first jam shows as 1, with its
     * coordinates, description and whether a phone number is present.
     */
    public RequestResultGUI(TrafficJamMidlet m, Vector v, Displayable cWin) {
        super("List Jams", Choice.EXCLUSIVE);
        vector=v;
        midlet=m;
        currentWin=cWin;
        
        backCommand= new Command("Back", Command.BACK,1);//set back command
        deleteCommand= new Command("Delete", Command.OK,1);//create the delete command
        updateCommand= new Command("Update", Command.OK,1);//create the update command
        messageCommand=new Command("Send message", Command.BACK, 1);
        showInMapCommand=new Command("Show in Map", Command.ITEM, 1);
        showDetails=new Command("Show Details", Command.ITEM, 1);
        
        //add commands
        this.addCommand(backCommand);
        this.addCommand(deleteCommand);
        this.addCommand(updateCommand);
        this.addCommand(messageCommand);
        this.addCommand(showInMapCommand);
        this.addCommand(showDetails);
        
        
        if (vector != null && vector.size()>0) {
            if (vector.size()>0) {
                for (int i=0;i<vector.size();i++) {
                    
                    JamObject jamObject =(JamObject) vector.elementAt(i);
                    String phoneNumberProvided;
                    
                    
                    // Contact shows NO for both a null and an empty phone number, the same test
                    // the message command applies.
                    if (jamObject.getPhoneNumber()==null ||jamObject.getPhoneNumber().length()==0 )
                        phoneNumberProvided="NO";
                    else
                        phoneNumberProvided="YES";
                    
                    this.append("Jam ID: "+(i+1)+
                            "\nLat: "+String.valueOf(jamObject.getLatitude())+
                            "\nLong:"+String.valueOf(jamObject.getLongitude())+
                            "\nDescription: "+jamObject.getDescription()+
                            "\nContact?: "+phoneNumberProvided, null);
                }
            }
        } else {
            // Placeholder entry only; commandAction ignores every command but Back when there are
            // no jams, so this entry is never used as a vector index.
            this.append("No items found...", null);
            
        }
        
        this.setCommandListener(this);
    }
    
    /**
     * Back always works; every other command needs at least one jam, since it indexes the vector
     * by the selected list entry.
     */
    public void commandAction (Command c, Displayable d) {
        if(c == backCommand) {//the command for returning back to the preceding window
            midlet.display.setCurrent(currentWin);
        }else if(vector == null || vector.size() == 0) {//only "No items found...": no jam to act on
        }else if(c == deleteCommand){//delete selected jam
            currentObject= (JamObject) vector.elementAt(RequestResultGUI.this.getSelectedIndex());
            CommunicationThread t = new CommunicationThread(midlet,currentObject,CommunicationThread.DELETE);
            // The delete runs on its own thread and this list stays on screen unchanged.
            t.start();
        }else if(c == updateCommand){
            currentObject= (JamObject) vector.elementAt(RequestResultGUI.this.getSelectedIndex());
            midlet.display.setCurrent(new ReportGUI(midlet,currentObject));
        }else if(c == messageCommand) {
            currentObject= (JamObject) vector.elementAt(RequestResultGUI.this.getSelectedIndex());
            if(currentObject.getPhoneNumber()==null||currentObject.getPhoneNumber().length()==0) {
                Alert alert = new Alert("", "No contact informations provided", null, AlertType.ERROR);
                // The alert closes after 1500 ms and returns to this list, which setCurrent names
                // as the next screen.
                alert.setTimeout(1500);
                midlet.display.setCurrent(alert, this);
            } else {
                // call For Message
                if(PhoneBook.checkNumber( currentObject.getPhoneNumber() )){
                    // Reached only when PhoneBook.checkNumber accepts the stored number; otherwise
                    // the alert below is shown.
                    System.out.println("Send a message to the originator");
                    midlet.display.setCurrent(new MessageGUI(midlet,currentObject));
                }else {
                    Alert alert = new Alert("", "This phone number is not allowed", null, AlertType.ERROR);
                    alert.setTimeout(1500);
                    midlet.display.setCurrent(alert, this);
                }//endif
            }//end if
        }else if(c == showInMapCommand) {
            currentObject= (JamObject) vector.elementAt(RequestResultGUI.this.getSelectedIndex());
            // Built from the jam's coordinates alone, with 0 and null for the other GeoLocation
            // arguments; the whole jam vector goes to MapThread with it.
            GeoLocation geoLocation=new GeoLocation(0,currentObject.getLatitude(), currentObject.getLongitude(),null,0);
            MapThread mt= new MapThread(midlet, this, geoLocation, 6, MapThread.TRAFFIC_INFO, vector);
            mt.start();
        }else if(c == showDetails) {
            currentObject=(JamObject)vector.elementAt(RequestResultGUI.this.getSelectedIndex());
            DetailsGUI tDetail=new DetailsGUI(currentObject, midlet, this);
            midlet.display.setCurrent(tDetail);
        }//end if
    }
    
}//end class
