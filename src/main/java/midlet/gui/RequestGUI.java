/*
 * Builds a form where the user picks a position, either the GPS fix shown in two read-only text
 * items or a city and street resolved through GeoCoder, and then sends a jam request for it or
 * opens a map of it. The type choice swaps which input items the form shows. Request and Show
 * Position then branch three ways on shared state: first a list of matches left by an earlier
 * lookup, then the Address choice, then the GPS text. Address lookups run on a new thread that
 * fills possibleLocations and, when several places match, puts a choice list of them on the form
 * for the next command to read. Requests go out through a CommunicationThread carrying a JamObject
 * with only latitude and longitude set, and maps go out through a MapThread.
 */
package midlet.gui;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import midlet.CommunicationThread;
import midlet.JamObject;
import midlet.MapThread;
import midlet.TrafficJamMidlet;
import midlet.UserProfile;
import midlet.gps.GeoException;
import midlet.gps.GeoLocation;
import midlet.util.GeoCenter;
import midlet.util.GeoCoder;

/**This is the request window, which composes and sends requests on a jam 
 * information update */
public class RequestGUI extends Form implements CommandListener, ItemStateListener {
    
    /**
     * Supplies the shared display that every screen change in this form goes through.
     */
    private final TrafficJamMidlet midlet;
    /**
     * Set from the parsed GPS text or from the single geocoded match just before a request is
     * built; the map branches do not read these two fields.
     */
    private double latitude;
    private double longitude;
    private Command backCommand,requestCommand, showInMapCommand, getCoordinatesCommand;
    private TextField cityF, streetF;//street intersection/city field
    private TextField radiusField;//the radius off the JAM's location in which the search will take place (km)
    private StringItem latitudeField, longitudeField, header;//current logged user`s GPS location fileds
    /**
     * typeGroup index 0 means GPS and 1 means Address. locationGroup stays null until a lookup
     * finds more than one match and is never reset here, so from then on Request and Show Position
     * use its selection instead of typeGroup.
     */
    private ChoiceGroup typeGroup, locationGroup;//[current position,specified position]
    /**
     * Matches from the latest GeoCoder lookup, in GeoCoder's order; locationGroup entries are
     * appended in the same order, so the selected entry index picks the GeoLocation out of this
     * vector.
     */
    private Vector possibleLocations;
    
    /**
     * Builds the GPS layout first (header, type choice, coordinates, radius); the city and street
     * fields are created here but only shown once Address is chosen.
     */
    public RequestGUI(TrafficJamMidlet tMidlet) {
        super("Request Jam");
        midlet=tMidlet;
        backCommand= new Command("Back",Command.BACK,1);//set back command
        requestCommand= new Command("Request", Command.ITEM,2);
        showInMapCommand=new Command("Show Position", Command.ITEM, 2);
        getCoordinatesCommand=new Command("Refresh Position", Command.ITEM,2);

        this.addCommand(backCommand);//add the command
        this.addCommand(requestCommand);
        this.addCommand(showInMapCommand);
        this.addCommand(getCoordinatesCommand);
        
        this.setCommandListener(this);//add a command listener
        this.setItemStateListener(this);
        
        header=new StringItem("Provide postition data:", "\nEither enter your position by hand OR "
                + " get the position by GPS or by address over the menu:");
        header.setLayout(Item.LAYOUT_CENTER);
        this.append(header);
        
        latitudeField=new StringItem("Latitude: ","");
        longitudeField=new StringItem("Longitude: ","");
        latitudeField.setLayout(Item.LAYOUT_LEFT);
        longitudeField.setLayout(Item.LAYOUT_LEFT);
        cityF= new TextField("City, State", "", 10, TextField.ANY);
        streetF=new TextField("Street", "", 10, TextField.ANY);
        //retrieve the search radius value from the default storage
        radiusField=new TextField("Search radius(km)", String.valueOf(UserProfile.getSearchRadius()),10,TextField.NUMERIC);
        
        // commandAction and itemStateChanged test these indexes, so the order of the two appends
        // must stay GPS first, Address second.
        typeGroup=new ChoiceGroup("Request by:", Choice.EXCLUSIVE);
        typeGroup.append("GPS Location", null);
        typeGroup.append("Address", null);
        
        // Widens the city and street fields from the 10 characters given at construction to 50.
        cityF.setMaxSize(50);
        streetF.setMaxSize(50);
        this.append(typeGroup);
        this.append(latitudeField);
        this.append(longitudeField);
        this.append(radiusField);
        
        // Reads a fix once at construction. On GeoException the message text stands in both
        // coordinate items, and if that text is not a number a GPS Request or Show Position
        // returns without action until Refresh Position succeeds.
        try {
            GeoLocation loc= GeoCenter.getLocation();
            latitudeField.setText(""+loc.getLatitude());
            longitudeField.setText(""+loc.getLongitude());
        }catch(GeoException ge) {
            latitudeField.setText(ge.getMessage());
            longitudeField.setText(ge.getMessage());
        }//end try
        
    }
    
    /**
     * The order of the tests under Request and Show Position sets priority: a shown match list
     * first, then Address mode, then the GPS text.
     */
    public void commandAction(Command c, Displayable s) {
        if(c == backCommand) {//return back to main menu
            midlet.display.setCurrent(new MainGUI(midlet));
        }else if(c==requestCommand) {
            // Uses the match the user picked from the list built by an earlier Address lookup,
            // reading the same index from possibleLocations.
            if(locationGroup != null) {//some results were found
                GeoLocation geoLocation= (GeoLocation)possibleLocations.elementAt(locationGroup.getSelectedIndex());
                JamObject d=new JamObject();
                d.setLatitude(geoLocation.getLatitude());
                d.setLongitude(geoLocation.getLongitude());
                // Sends the request on its own thread and puts up an alert that stays until
                // dismissed, because of Alert.FOREVER.
                CommunicationThread t=new CommunicationThread(midlet, d, CommunicationThread.REQUEST);   
                t.start();//start the Communication thread
                Alert alert=new Alert(null, "Request is processed...", null, AlertType.INFO);
                alert.setTimeout(Alert.FOREVER);
                midlet.display.setCurrent(alert);
            }else if(typeGroup.getSelectedIndex()==1) {
                Thread t=new Thread(new Runnable() {
                    public void run() {
                        possibleLocations=GeoCoder.getCoordinates(cityF.getString(), streetF.getString());
                        // A null result and an empty vector are both handled as no match.
                        if(possibleLocations == null || possibleLocations.size() == 0) {//no results were found
                            Alert al =new Alert(null, "The provided address couldn't be determined.", null, AlertType.INFO);
                            al.setTimeout(Alert.FOREVER);
                            midlet.display.setCurrent(al);//forward user to the previous GUI
                        }else {
                           // With several matches no request is sent yet; the form ends up holding
                           // only the choice list, so the next Request picks one through the first
                           // branch.
                           if(possibleLocations.size() > 1) {//more than one results were found
                                locationGroup=new ChoiceGroup("Possible locations:", Choice.EXCLUSIVE);
                                for(int i=0; i < possibleLocations.size(); i++) {//list all possible locations
                                    RequestGUI.this.deleteAll();//clear previous data
                                    GeoLocation geoLocation=(GeoLocation)possibleLocations.elementAt(i);
                                    locationGroup.append("City: "+geoLocation.getCity()+"\nState: "+geoLocation.getState() , null);
                                    RequestGUI.this.append(locationGroup);
                                }
                            }else {
                               // Exactly one match: it is used directly, the radius is saved and
                               // the request goes out.
                               GeoLocation geoLocation= (GeoLocation)possibleLocations.elementAt(0);
                               latitude=geoLocation.getLatitude();
                               longitude=geoLocation.getLongitude();
                                JamObject d=new JamObject();
                                d.setLatitude(latitude);
                                d.setLongitude(longitude);
                                //write the search radius in the default storage; a cleared field keeps it
                                try {
                                    UserProfile.setSearchRadius(Integer.parseInt(radiusField.getString()));
                                }catch(NumberFormatException nfe) {
                                }
                                CommunicationThread t=new CommunicationThread(midlet,d, CommunicationThread.REQUEST);   
                                t.start();//start the Communication thread
                                Alert alert=new Alert(null, "Request is processed...", null, AlertType.INFO);
                                alert.setTimeout(Alert.FOREVER);
                                midlet.display.setCurrent(alert);
                            }//end if
                        }//end if
                    }
                });
                t.start();
            }else {//send request
                // GPS mode: the coordinates are read back from the text items that the last fix or
                // error message wrote.
                String los=longitudeField.getText();
                String las=latitudeField.getText();
                try {
                    latitude= Double.parseDouble(las);
                    longitude=Double.parseDouble(los);
                }catch(RuntimeException e) {//no number: the GPS error (or nothing) stands in the fields
                    // Clearing los makes the check below return, so a failed parse sends nothing.
                    los="";
                }
                // Also covers empty items: Double.parseDouble("") throws, so empty text reaches
                // this check through the catch.
                if(los.length()==0 || las.length()==0) return;

                JamObject d=new JamObject();
                d.setLatitude(latitude);
                d.setLongitude(longitude);
                //write the search radius in the default storage; a cleared field keeps it
                try {
                    // For example "5" stores 5, while the ten-digit entry 9999999999 overflows
                    // int, throws NumberFormatException and leaves the stored radius unchanged.
                    UserProfile.setSearchRadius(Integer.parseInt(radiusField.getString()));
                }catch(NumberFormatException nfe) {
                }

                CommunicationThread t=new CommunicationThread(midlet,d, CommunicationThread.REQUEST);   
                t.start();//start the Communication thread
                Alert alert=new Alert(null, "Request is processed...", null, AlertType.INFO);
                alert.setTimeout(Alert.FOREVER);
                midlet.display.setCurrent(alert);//forward user to the previous GUI
            }//end if
        }else if(c==showInMapCommand) {//show  current position in the map
            GeoLocation loc = null;
            // Opens a plain map of the match chosen from the list, passing this form and no jam
            // list to MapThread.
            if(locationGroup != null) {
                GeoLocation geoLocation= (GeoLocation)possibleLocations.elementAt(locationGroup.getSelectedIndex());
                MapThread mt= new MapThread(midlet, this, geoLocation, 6, MapThread.PLAIN_MAP, null);
                mt.start();
                Alert alert=new Alert(null, "Request is processed...", null, AlertType.INFO);
                alert.setTimeout(Alert.FOREVER);
                midlet.display.setCurrent(alert);
            }else if(typeGroup.getSelectedIndex()==1) {
                // Captured for the Runnable below, where this would refer to the Runnable itself.
                final Displayable display=this;
                Thread t=new Thread(new Runnable() {
                    public void run() {
                        possibleLocations=GeoCoder.getCoordinates(cityF.getString(), streetF.getString());
                        if(possibleLocations == null || possibleLocations.size() == 0) {//no results were found
                            Alert al =new Alert(null, "The provided address couldn't be determined.", null, AlertType.INFO);
                            al.setTimeout(Alert.FOREVER);
                            midlet.display.setCurrent(al);//forward user to the previous GUI
                        }else {
                            // Several matches: the form is cleared and the filled list is appended
                            // once, so the next Show Position or Request uses the user's pick.
                            if(possibleLocations.size() > 1) {//more than one results were found
                                RequestGUI.this.deleteAll();//clear previous data
                                locationGroup=new ChoiceGroup("Possible locations:", Choice.EXCLUSIVE);
                                for(int i=0; i < possibleLocations.size(); i++) {//list all possible locations
                                    GeoLocation geoLocation=(GeoLocation)possibleLocations.elementAt(i);
                                    locationGroup.append("City: "+geoLocation.getCity()+"\nState: "+geoLocation.getState() , null);
                                }//end for
                                RequestGUI.this.append(locationGroup);
                            }else {
                                // A single match is mapped at once, without the alert the other
                                // map branch shows.
                                GeoLocation geoLocation= (GeoLocation)possibleLocations.elementAt(0);
                                MapThread mt= new MapThread(midlet, display, geoLocation, 7, MapThread.PLAIN_MAP, null);
                                mt.start();
                            }//end if
                        }//end if
                    }
                });
                t.start();
            }else {
                String los=longitudeField.getText();
                String las=latitudeField.getText();
                try {
                    // The GeoLocation is built from the two text items, with 0 and null for its
                    // other arguments; a parse failure leaves loc null and returns below.
                    loc=new GeoLocation(0, Double.parseDouble(las), Double.parseDouble(los),null, 0);
                }catch(RuntimeException e) {//no number: the GPS error (or nothing) stands in the fields
                    los="";
                }
                if(los.length()==0 || las.length()==0) return;
                MapThread mt= new MapThread(midlet, this, loc, 7, MapThread.PLAIN_MAP, null);
                mt.start();
            }//end if
        }else if(c==getCoordinatesCommand) {//retrieve current user's coordinates
            // On success both coordinate items are refreshed. On failure they keep their previous
            // text and an alert reports out-of-service or not-initialised status, with a generic
            // error for any other status.
            try{
                GeoLocation loc = GeoCenter.getLocation();
                latitudeField.setText(String.valueOf(loc.getLatitude()));
                longitudeField.setText(String.valueOf(loc.getLongitude()));
            }catch(GeoException ge) {
                Alert al=null;
                if(ge.getStatus() == GeoException.GEO_OUT_OF_SERVICE)
                    al=new Alert(null, "GPS out of service", null, AlertType.INFO);
                else if(ge.getStatus() == GeoException.GEO_NOT_INIT)
                    al=new Alert(null, "GPS Not Selected", null, AlertType.INFO);
                else
                    al=new Alert("Error:\n","GPS data cannot be determined...\nPlease check if your GPS device is connected.",null, AlertType.ERROR);
                al.setTimeout(Alert.FOREVER);
                midlet.display.setCurrent(al);
            }//end try
        }//end if
    }
    
    /**
     * Rebuilds the form whenever the type choice changes: index 0 shows the coordinate items, any
     * other index shows city and street. The same item objects are appended again, so text already
     * entered survives switching back and forth.
     */
    public void itemStateChanged(Item item) {
        if(item==typeGroup) {
            if(typeGroup.getSelectedIndex()==0) {
                RequestGUI.this.deleteAll();//clear this form
                RequestGUI.this.append(header);
                RequestGUI.this.append(typeGroup);
                RequestGUI.this.append(latitudeField);
                RequestGUI.this.append(longitudeField);
                RequestGUI.this.append(radiusField);
            }else {//request by address
                RequestGUI.this.deleteAll();//clear this form
                RequestGUI.this.append(header);
                RequestGUI.this.append(typeGroup);
                RequestGUI.this.append(cityF);
                RequestGUI.this.append(streetF);
                RequestGUI.this.append(radiusField);
            }//end if
        }//end if
    }
    
}//end class
