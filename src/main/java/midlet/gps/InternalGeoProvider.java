/*
 * Gets positions through the device's Location API. The constructor only checks that a Criteria
 * can be created and then announces the provider. Each getLocation call builds fresh criteria from
 * the accuracy and asks a matching LocationProvider for one fix.
 */
package midlet.gps;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;
import javax.microedition.midlet.MIDlet;

public class InternalGeoProvider extends GeoProvider {

    public InternalGeoProvider(MIDlet midlet,double accuracy) throws GeoException {
        this.midlet=midlet;
        this.accuracy=accuracy;
        try {
            // Created only as a probe; any Exception it raises is reported as
            // GEO_METHOD_NOT_SUPPORTED.
            new Criteria();
        }
        catch (Exception e) {
            throw new GeoException(GeoException.GEO_METHOD_NOT_SUPPORTED,
                        "Location API not supported.");
        }
        Alert alert=new Alert("Location services ..",
                        "Loaded.",
                        null,
                        AlertType.INFO);
        Display display=Display.getDisplay(midlet);
        // Shows the alert, then returns to the screen that was showing.
        display.setCurrent(alert,display.getCurrent());
    }

    public GeoLocation getLocation() throws GeoException {
        Criteria cr=new Criteria();
        cr.setHorizontalAccuracy((int) accuracy);
        cr.setVerticalAccuracy((int) accuracy);
        
        try {
            LocationProvider lp = LocationProvider.getInstance(cr);
            // null: no provider meets the accuracy asked for
            if (lp == null)
                throw new GeoException("problem in finding location.");
            // Blocks for up to 10 seconds waiting for a fix; a timeout surfaces as
            // LocationException and becomes a GeoException with status GEO_UNKNOWN.
            Location loc=lp.getLocation(10);
            Coordinates coords=loc.getQualifiedCoordinates();
            GeoLocation ret=new GeoLocation();
            // Altitude is NaN when the fix has none, and it is copied unchanged.
            ret.setAltitude(coords.getAltitude());
            ret.setLatitude(coords.getLatitude());
            ret.setLongitude(coords.getLongitude());
            return ret;
        }
        catch (LocationException le) {
            throw new GeoException("problem in finding location.");
        }
        catch (InterruptedException ie) {
            throw new GeoException("location finding interuppted.");
        }
    }
    
}
