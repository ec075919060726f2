/*
 * Builds and shows a map screen off the UI thread. In TRAFFIC_INFO mode with zoom -1 it first
 * derives a zoom from how far the jams lie from the centre; in that case data must be a Vector of
 * JamObject. It then reuses a map for the same location and zoom from MapPool, or creates a
 * YahooMap and caches it. Finally it sets a MapGUI with the mode, data and return screen as the
 * current display.
 */
package midlet;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import midlet.gps.GeoLocation;
import midlet.gui.MapGUI;
import midlet.map.Map;
import midlet.map.MapPool;
import midlet.map.YahooMap;

public class MapThread extends Thread {

    public static final int PLAIN_MAP = 0;
    public static final int TRAFFIC_INFO = 1;

    private TrafficJamMidlet midlet;
    private int zoom;
    private GeoLocation loc;
    private int mode;
    private Object data;

    /**
     * The screen passed on to MapGUI, such as a RequestGUI, to go back to.
     */
    private Displayable currentWin;

    public MapThread(TrafficJamMidlet midlet, Displayable cWin, GeoLocation loc, int zoom, int mode, Object data) {
        this.midlet = midlet;
        this.loc = loc;
        this.zoom = zoom;
        this.mode = mode;
        this.data = data;
        currentWin = cWin;
    }


    public void run() {

        try {
            // Only traffic mode with zoom -1 computes a zoom; any other value is used as passed.
            if (mode == TRAFFIC_INFO && zoom == -1) {
                zoom = this.calcZoom();
            }

            // On a cache miss the new map is added to the pool, so a later request with the same
            // location and zoom can reuse it.
            Map map = MapPool.requestMap(loc, zoom);
            if (map == null) {
                map = new YahooMap(loc, zoom, midlet);
                MapPool.addMap(map);
            }
            // A failure while building or showing MapGUI is printed, like the earlier failures
            // that the outer catch prints.
            try {
                midlet.display.setCurrent(new MapGUI(map, midlet, mode, data, currentWin));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    // smallest zoom level at which all jams fit on the screen
    private int calcZoom() {
        // The largest offsets are doubled into full spans, as if loc were centred. Example: jams
        // at most 0.01 lat and 0.02 lon away give spans of 0.02 and 0.04. Each level from 1 upward
        // multiplies these by pixels per unit, and the first level where both fit the screen is
        // returned. If none fits, the result is 12. Screen sizes are read from the midlet, so they
        // must already have been set.
        double x[] = this.getMaxLatLon();
        double lats = x[0] * 2;
        double longs = x[1] * 2;
        int screenWidth = midlet.getScreenWidth();
        int screenHeight = midlet.getScreenHeight();
        double w = 0, h = 0;
        for (int i = 1; i <= 12; ++i) {
            w = longs * YahooMap.yahooPixelsPerLonUnit(i);
            h = lats * YahooMap.yahooPixelsPerLatUnit(i);
            if (w <= screenWidth && h <= screenHeight) {
                return i;
            }
        }
        return 12;
    }


    /**
     * Returns the largest absolute latitude and longitude offset of any jam from loc; both start
     * at 0, so an empty vector gives {0, 0}.
     */
    private double[] getMaxLatLon() {
        double maxLat = 0;
        double maxLon = 0;
        double tmp = 0;
        JamObject jo = null;
        Vector vec = (Vector) data;
        for (int i = 0; i < vec.size(); i++) {
            jo = (JamObject) vec.elementAt(i);
            tmp = Math.abs(loc.getLatitude() - jo.getLatitude());   // latitude
            if (tmp > maxLat) {
                maxLat = tmp;
            }

            tmp = Math.abs(loc.getLongitude() - jo.getLongitude());   // longitude
            if (tmp > maxLon) {
                maxLon = tmp;
            }
        }
        return new double[]{maxLat, maxLon};
    }
}
