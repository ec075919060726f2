/*
 * Form for reporting a new jam, or for updating the description of an existing one; a null
 * JamObject selects the new-report layout. A new report takes its position from one of three
 * sources: GPS coordinates in read-only fields, an address resolved by GeoCoder on a background
 * thread, or a pick from several address matches. Each path fills a JamObject with position,
 * description and user id, and adds a phone number when UserProfile has one. It then starts a
 * CommunicationThread in REPORT or UPDATE mode and shows an alert. itemStateChanged rebuilds the
 * form when the search type changes.
 */
package midlet.gui;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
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
import midlet.TrafficJamMidlet;
import midlet.UserProfile;
import midlet.gps.GeoException;
import midlet.gps.GeoLocation;
import midlet.util.GeoCenter;
import midlet.util.GeoCoder;

public class ReportGUI extends Form implements CommandListener, ItemStateListener {
	private final TrafficJamMidlet midlet;
	
	private Command backCommand = new Command("Back", Command.BACK, 1),
					reportCommand = new Command("Report", Command.ITEM, 2),
					updateCommand = new Command("Update", Command.ITEM, 2),
					getCoordinatesCommand = new Command("Refresh Position", Command.ITEM, 2);
	private JamObject jamObject;
	/**
	 * Filled by the address lookup; locationGroup lists its entries in the same order, so a
	 * selected index maps straight back into it.
	 */
	private Vector possibleLocations;
	/**
	 * Stays null until a lookup returns several matches; once set, Report uses the chosen entry
	 * instead of the search type.
	 */
	private ChoiceGroup locationGroup;
	private TextField userField,cityF,streetF;
	private TextField descriptionField;
	private ChoiceGroup typeGroup;
	private StringItem latitudeField, longitudeField, header;
	
	private String phoneNumber;
	
	public ReportGUI(TrafficJamMidlet tMidlet,JamObject o) {	
		super("Report Jam");
		midlet = tMidlet;
		jamObject = o;
		
		// Update mode has only the Update and Back commands, and only the description can be
		// edited; the position is shown as text.
		if (o != null) { //Jam-Update		
			addCommand(this.updateCommand);
			header = new StringItem("Update data:\n","Please update the descrpition for the selected jam:");
			append(header);			
			userField = new TextField("User_ID",String.valueOf(o.getUser_id()),10,TextField.ANY);
			descriptionField = new TextField("Description",o.getDescription(),50,TextField.ANY);
			latitudeField = new StringItem("Latitude: ", String.valueOf(o.getLatitude()));
			longitudeField = new StringItem("Longitude: ", String.valueOf(o.getLongitude()));
		}
		else { //new Jam
			addCommand(reportCommand);
			addCommand(getCoordinatesCommand);
			header = new StringItem("Provide data:\n","Please enter your jam data and provide" +
					" your current posisition either by hand or by GPS via the menu:");
			//Light impl of form layout via appending items
			header.setLayout(StringItem.LAYOUT_CENTER);
			append(header);
			userField = new TextField("User_ID","1",10,TextField.ANY);
			descriptionField = new TextField("Description","Enter a description here",30,TextField.ANY);
			cityF = new TextField("City","",10,TextField.ANY);
			streetF = new TextField("Street","",10,TextField.ANY);
			
			// City and street are created with a 10-character limit and then widened to 50; the
			// device may cap this lower.
			cityF.setMaxSize(50);
			streetF.setMaxSize(50);
			
			latitudeField = new StringItem("Latitude: ", "");
			longitudeField = new StringItem("Longitude: ", "");
			
			// "GPS Location" is appended first, so it starts selected, which matches the GPS
			// layout built below.
			typeGroup = new ChoiceGroup("Search Type:", ChoiceGroup.EXCLUSIVE);
			typeGroup.append("GPS Location", null);
			typeGroup.append("Address", null);
			append(typeGroup);
			
			try {
				// On failure the exception message goes into both fields, so a later Report finds
				// non-numeric text and asks for a position.
				GeoLocation loc = GeoCenter.getLocation();
				latitudeField.setText(""+loc.getLatitude());
				longitudeField.setText(""+loc.getLongitude());
			} catch (GeoException ge) {
				latitudeField.setText(ge.getMessage());
				longitudeField.setText(ge.getMessage());
			}	
		}
		
		addCommand(backCommand);
		
		setItemStateListener(this);
		setCommandListener(this);
		
		// Both modes end with latitude, longitude and description in this order.
		latitudeField.setLayout(StringItem.LAYOUT_LEFT);
		longitudeField.setLayout(StringItem.LAYOUT_LEFT);
		
		append(latitudeField);
		append(longitudeField);
		append(descriptionField);
	}

	public void commandAction(final Command c, Displayable s) {
		if (c == backCommand) {
			midlet.display.setCurrent(new MainGUI(midlet));
		}
		else if (c == updateCommand) {
			// Update changes only the description and phone number of the existing JamObject; its
			// position and user id are sent as they were.
			phoneNumber = UserProfile.getPhoneNumber();
			jamObject.setDescription(descriptionField.getString());
			if(phoneNumber!=null){
				jamObject.setPhoneNumber(phoneNumber);
				System.out.println("Phone Number: "+phoneNumber);
			}
			// update request
			CommunicationThread t = new CommunicationThread(midlet,this.jamObject,CommunicationThread.UPDATE);
			t.start();
			Alert alert = new Alert(null,"Event is updated...",null,AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			midlet.display.setCurrent(alert);
		}
		else if (c == reportCommand) {
			GeoLocation selectedLocation = null;
			// A fresh JamObject is built on each Report press, so nothing from an earlier attempt
			// carries over.
			jamObject = new JamObject();
			
			// for long location
			if(locationGroup != null)
				selectedLocation = (GeoLocation)possibleLocations.elementAt(locationGroup.getSelectedIndex());
			// for address
			else if(typeGroup.getSelectedIndex() == 1)
			{
				// finding the selected location 
				Thread t = new Thread(new Runnable(){
				private GeoLocation geoLocation = null;
				public void run() {
					// The lookup runs on its own thread, so commandAction returns at once. On this
					// path selectedLocation stays null, and the shared report step below is
					// skipped.
					possibleLocations = GeoCoder.getCoordinates(cityF.getString(), streetF.getString());
					if(possibleLocations != null && possibleLocations.size() != 0){
						if(possibleLocations.size() > 1)
						{
							// several matches: let the user pick one
							deleteAll();
				 			// The whole form, header and description included, is replaced by the
				 			// list, and the thread returns without reporting. The user picks a
				 			// match and presses Report again, which then takes the locationGroup
				 			// branch.
				 			locationGroup = new ChoiceGroup("Possible locations:", ChoiceGroup.EXCLUSIVE);
				 			for(int i=0;i<possibleLocations.size();i++){
				 				geoLocation = (GeoLocation)possibleLocations.elementAt(i);
				 				locationGroup.append("City: " + geoLocation.getCity() + "\nState: " + geoLocation.getState(), null);
				 			}
				 			append(locationGroup);
				 			return;
				 		}else
				 		{
				 			// only one long geolocaion
				 			geoLocation = (GeoLocation)possibleLocations.elementAt(0);
				 			// generates jamObject
							phoneNumber = UserProfile.getPhoneNumber();
							jamObject.setLatitude(geoLocation.getLatitude());
							jamObject.setLongitude(geoLocation.getLongitude());
							jamObject.setDescription(descriptionField.getString());
							// Integer.parseInt throws NumberFormatException if the user id text is
							// not a number.
							jamObject.setUser_id(Integer.parseInt(userField.getString()));
							if(phoneNumber != null){
								jamObject.setPhoneNumber(phoneNumber);
							}
							// sends the request to the server
							CommunicationThread t = new CommunicationThread(midlet,jamObject,CommunicationThread.REPORT);
							t.start();
							Alert alert = new Alert(null,"Processing update...",null,AlertType.INFO);
							if( c == reportCommand)
								alert = new Alert(null,"Event is reported...",null,AlertType.INFO);
							alert.setTimeout(Alert.FOREVER);
							midlet.display.setCurrent(alert);
							
						}
				 	}else
				 	{
				 		// Reached when the lookup returns null or no matches.
				 		Alert al = new Alert("The Given address is wrong");
	 					al.setTimeout(Alert.FOREVER);
	 					midlet.display.setCurrent(al);
				 	}					
			 	}
				});
				// sends the request
				t.start();				
			}else{

				String los = longitudeField.getText();
				String las = latitudeField.getText();
				try {
					selectedLocation = new GeoLocation(0,Double.parseDouble(las),Double.parseDouble(los),null,0);
				} catch (RuntimeException e) {
					// no number: the GPS error (or nothing) stands in the fields
					los = "";
				}
				// Empty text, or text that failed to parse (the catch resets los), shows the alert
				// and returns. setCurrent(al, this) brings the form back once the alert is
				// dismissed.
				if(los.length()==0 || las.length()==0){
					Alert al = new Alert(null,"No position provided",null,AlertType.INFO);
					al.setTimeout(Alert.FOREVER);
					midlet.display.setCurrent(al,this);
					return;
				}
			}
			//if location is selected report the jam
			if(selectedLocation != null){
				phoneNumber = UserProfile.getPhoneNumber();
				jamObject.setLatitude(selectedLocation.getLatitude());
				jamObject.setLongitude(selectedLocation.getLongitude());
				jamObject.setDescription(descriptionField.getString());
				jamObject.setUser_id(Integer.parseInt(userField.getString()));
				if(phoneNumber != null)
					jamObject.setPhoneNumber(phoneNumber);
				// new report request
				CommunicationThread t = new CommunicationThread(midlet,jamObject,CommunicationThread.REPORT);
				t.start();
				Alert alert = new Alert(null,"Reporting jam...",null,AlertType.INFO);
				alert.setTimeout(Alert.FOREVER);
				midlet.display.setCurrent(alert);
			}
		}
		else if(c == this.getCoordinatesCommand){
			try {
				// On failure the fields keep their old text, and the exception status picks one of
				// three alerts.
				GeoLocation loc = GeoCenter.getLocation();
				latitudeField.setText(String.valueOf(loc.getLatitude()));
				longitudeField.setText(String.valueOf(loc.getLongitude()));
			} catch (GeoException ge) {
				Alert al = null;
				if (ge.getStatus() == GeoException.GEO_OUT_OF_SERVICE) {
					al = new Alert(null,"GPS out of service",null,AlertType.INFO);
				}
				else if(ge.getStatus() == GeoException.GEO_NOT_INIT){
					al = new Alert(null,"GPS Not Selected",null,AlertType.INFO);
				}
				else {
					al = new Alert("Error:\n","GPS data cannot be determined...\nPlease check if your GPS device is connected.",null,AlertType.ERROR);
				}
				al.setTimeout(Alert.FOREVER);
				midlet.display.setCurrent(al);
			}
		}
	}

	/**
	 * Rebuilds the form in a fixed order for the chosen type: GPS shows the coordinate fields,
	 * Address shows city and street. Header, type choice and description appear in both. Changes
	 * to other items are ignored.
	 */
	public void itemStateChanged(Item item) {
		if(item==typeGroup){
			if(typeGroup.getSelectedIndex() == 0){
				this.deleteAll();
				append(header);
				append(typeGroup);
				append(latitudeField);
				append(longitudeField);
			}
			else{
				this.deleteAll();
				append(header);
				append(typeGroup);
				append(cityF);
				append(streetF);
			}
			append(descriptionField);
		}
	}

}
