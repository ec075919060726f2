/*
 * Abstract base and factory for location sources. createGeoProvider picks InternalGeoProvider or
 * ExternalGeoProvider from an integer method code and passes on a desired accuracy, and callers
 * then use only getLocation. The shorter overloads default to the internal method and an accuracy
 * of 10.
 */
package midlet.gps;

import javax.microedition.midlet.MIDlet;

/**
 * escapes the details of underlying mechanism for locating the geographical
 * location for the request client and presents a unified way to get the
 * current geographical (origin) location. From a developer perspective, this
 * is just the amount of code like:
 * <p>
 * GeoProvider gp=GeoProvider.createGeoProvider(midlet's instance);
 * <p>
 * GeoLocation gl=gp.getLocation();
 * <p> double lat=gl.getLatitude();
 * <p> double lon=gl.getLongitude();
 * 
 */
public abstract class GeoProvider {

    // provider types
    public static final int GEO_INTERNAL=0; // uses LocationAPI <- default
    public static final int GEO_EXTERNAL=1; // uses external GPS device

    /**
     * Set by the subclass constructors and used to reach the Display.
     */
    protected MIDlet midlet;

    /**
     * InternalGeoProvider truncates this to whole meters for its Criteria, so 10.9 becomes 10.
     */
    protected double accuracy;

    /**
     * creates a provider object by the GeoProvider factory method, using the
     * default (internal) location finding mechanism.
     */
    public static GeoProvider createGeoProvider(MIDlet midlet) throws GeoException {
        return GeoProvider.createGeoProvider(midlet,GeoProvider.GEO_INTERNAL);
    }

    public static GeoProvider createGeoProvider(MIDlet midlet,int method) throws GeoException {
        return GeoProvider.createGeoProvider(midlet,method,10);
    }

    /**
     * This call can block: the external provider does its whole Bluetooth search and device
     * selection before returning. An unknown method code gives a GeoException with status
     * GEO_UNKNOWN.
     */
    public static GeoProvider createGeoProvider(MIDlet midlet,int method,double accuracy) throws GeoException {
        switch(method) {
        case GEO_INTERNAL:
            return new InternalGeoProvider(midlet,accuracy);
        case GEO_EXTERNAL:
            return new ExternalGeoProvider(midlet,accuracy);
        default:
            throw new GeoException("Not implemented.");
        }
    }

    /**
     * method to be overriden for getting the real geographical location details.
     * @return the current geographical location
     * @throws GeoException
     */
    public abstract GeoLocation getLocation() throws GeoException;
    
}
