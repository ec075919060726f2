/*
 * Holds the shared state of one map view (centre location, zoom level, pixel size and the fetched
 * image) and leaves fetching the image, panning and the pixel-per-degree scale to subclasses. A
 * subclass fills loc, zoom and mapImage, and callers pass one of the MAP_DIR_* codes to
 * getNewLocation to get the centre of the neighbouring view.
 */
package midlet.map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import midlet.TrafficJamMidlet;
import midlet.gps.GeoLocation;

public abstract class Map {

    public static final int MAP_DIR_UP = 0;
    public static final int MAP_DIR_LEFT = 1;
    public static final int MAP_DIR_RIGHT = 2;
    public static final int MAP_DIR_DOWN = 3;

    protected GeoLocation loc;
    protected TrafficJamMidlet midlet;

    protected Alert alert;
    protected int zoom;
    protected int image_height;
    protected int image_width;
    protected Image mapImage;

    /**
     * Image size starts at the midlet's screen size, so a map fills the screen; setHeight and
     * setWidth only change what the next image request asks for.
     */
    public Map(TrafficJamMidlet midlet) {
        this.midlet = midlet;
        image_height = midlet.getScreenHeight();
        image_width = midlet.getScreenWidth();
    }

    public GeoLocation getLocation()
    {
    	return loc;
    
    }
    
    public abstract GeoLocation getNewLocation(int direction);
    public abstract double getPixelsPerLonUnit(int zoom);
    public abstract double getPixelsPerLatUnit(int zoom);

    public void setLocation(GeoLocation g) {
        loc=g;
    }

    public void setHeight(int h) {
        image_height=h;
    }

    public int getHeight()
    {
    	return this.image_height;
    }
    
    public void setWidth(int w) {
        image_width=w;
    }

    public int getWidth()
    {
    	return this.image_width;
    }
    
    public void setZoom(int z) {
        zoom=z;
    }

    public int getZoom()
    {
    	return this.zoom;
    }
    
    public abstract Image getMapImage();
    
}//class
