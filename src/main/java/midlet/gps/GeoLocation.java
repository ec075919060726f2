/*
 * A geographical position: latitude and longitude in degrees, with the altitude, time and speed of
 * a GPS fix where there is one, and the city and state that a geocoder names for it. Two
 * locations with the same latitude and longitude hash alike, so MapPool finds a map again for a
 * new location object at the same place.
 */
package midlet.gps;

import java.util.Calendar;

public class GeoLocation {

    private double altitude;
    private double latitude;
    private double longitude;
    private Calendar time;
    private double speed;
    private String city;
    private String state;

    public GeoLocation() {
    }

    public GeoLocation(double latitude,double longitude) {
        this(0,latitude,longitude,null,0);
    }

    public GeoLocation(double altitude,double latitude,double longitude,Calendar time,double speed) {
        this.altitude=altitude;
        this.latitude=latitude;
        this.longitude=longitude;
        this.time=time;
        this.speed=speed;
    }

    public void setAltitude(double altitude) {
        this.altitude=altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude=latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude=longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city=city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state=state;
    }

    public GeoLocation clone() {
        GeoLocation copy=new GeoLocation(altitude,latitude,longitude,time,speed);
        copy.city=city;
        copy.state=state;
        return copy;
    }

    public int hashCode() {
        long bits=Double.doubleToLongBits(latitude)*31+Double.doubleToLongBits(longitude);
        return (int) (bits^(bits>>>32));
    }
}
