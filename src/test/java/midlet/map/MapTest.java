/*
 * Tests the map screen, its zoom and the screens it leads to, on maps built in the test instead of
 * fetched. PlainMap paints a blue image and stays at one location, jam builds the JamObject list
 * the screens receive, and shot reads back what MapGUI paints as pixels. Actions that would make
 * the program fetch a map or an address run into the security policy. The tests see this through
 * Phone's exit status and an unchanged SecState.numTimes.
 */
package midlet.map;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import midlet.JamObject;
import midlet.MapThread;
import midlet.Phone;
import midlet.TrafficJamMidlet;
import midlet.gps.GeoLocation;
import midlet.gui.DetailsGUI;
import midlet.gui.InfoPromptGUI;
import midlet.gui.MainGUI;
import midlet.gui.MapGUI;
import midlet.gui.RequestGUI;
import midlet.gui.RequestResultGUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.SecState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The map screens behind the security policy, with maps that the test makes itself, and the
 * policy's stop on every map and address lookup that the program would fetch.
 */
public class MapTest {

    /**
     * RGB values without alpha: BLUE fills each PlainMap, and MARK is what the tests expect where
     * a jam or its arrow is drawn.
     */
    private static final int BLUE = 0x0000FF, MARK = 0xDDDDDD;

    /** A map with a plain blue image of the screen's size, at Yahoo's scale. */
    static class PlainMap extends Map {
        /**
         * Sets Map's own location, zoom and image fields directly, so nothing is fetched. The
         * image has the size of image_width by image_height.
         */
        PlainMap(TrafficJamMidlet midlet, GeoLocation location, int zoom) {
            super(midlet);
            loc = location;
            this.zoom = zoom;
            mapImage = Image.createImage(image_width, image_height);
            Graphics g = mapImage.getGraphics();
            g.setColor(BLUE);
            g.fillRect(0, 0, image_width, image_height);
        }

        /**
         * Every direction answers the same location, so a pan never moves away from it.
         */
        public GeoLocation getNewLocation(int direction) {
            return loc;
        }

        /**
         * These are YahooMap's pixels per degree, the scale the tests' pixel offsets are worked
         * out with.
         */
        public double getPixelsPerLonUnit(int zoom) {
            return YahooMap.yahooPixelsPerLonUnit(zoom);
        }

        public double getPixelsPerLatUnit(int zoom) {
            return YahooMap.yahooPixelsPerLatUnit(zoom);
        }

        public Image getMapImage() {
            return mapImage;
        }
    }

    private MainGUI menu;
    private Vector jams = new Vector();

    private JamObject jam(double latitude, double longitude, String description) {
        JamObject jam = new JamObject();
        jam.setLatitude(latitude);
        jam.setLongitude(longitude);
        jam.setDescription(description);
        jams.addElement(jam);
        return jam;
    }

    @Before
    public void start() throws Exception {
        menu = Phone.menu();
        // Paired with releaseExit in release, which JUnit runs after each test even when the test
        // fails.
        Phone.trapExit();
    }

    @After
    public void release() {
        Phone.releaseExit();
    }

    /** What the map screen shows, one RGB value a pixel, row after row. */
    private static int[] shot(MapGUI canvas) {
        Image shot = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(shot.getGraphics());
        int[] rgb = new int[shot.getWidth() * shot.getHeight()];
        // With a scan length equal to the width, pixel (x, y) lands at y * width + x, the index
        // the tests use. Each value carries alpha in its top byte, which the tests mask off.
        shot.getRGB(rgb, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        return rgb;
    }

    @Test
    public void trafficMapMarksTheJamsAndOpensTheirDetails() throws Exception {
        TrafficJamMidlet midlet = Phone.midlet();
        Map map = new PlainMap(midlet, new GeoLocation(50, 8), 5);
        int cx = map.getWidth() / 2, cy = map.getHeight() / 2;
        jam(50, 8, "centre");
        jam(50, 7, "west, off the map");
        jam(50.005, 8, "north");   // 37 pixels up at zoom 5
        MapGUI mapGUI = Phone.show(new MapGUI(map, midlet, MapThread.TRAFFIC_INFO, jams, menu));

        int[] shot = shot(mapGUI);
        int w = mapGUI.getWidth();
        assertEquals(MARK, shot[cy * w + cx] & 0xFFFFFF);
        assertEquals(MARK, shot[(cy - 37) * w + cx] & 0xFFFFFF);
        // The jam one degree west is off the map, so an arrow shows at the left edge of the centre
        // row, while the right edge and the top stay blue.
        assertEquals(MARK, shot[cy * w + 10] & 0xFFFFFF);   // the arrow to the west
        assertEquals(BLUE, shot[cy * w + w - 10] & 0xFFFFFF);
        assertEquals(BLUE, shot[10 * w + cx] & 0xFFFFFF);
        boolean numbered = false;   // the dark digit of a label left of the centre's circle
        for (int x = cx - 20; x < cx - 6; x++) {
            for (int y = cy - 6; y < cy + 8; y++) {
                // BLUE and MARK both have a blue byte of 0x80 or more, so a lower one can only
                // come from the label's dark digit.
                numbered |= (shot[y * w + x] & 0xFF) < 0x80;
            }
        }
        assertTrue(numbered);

        // This point is 7 pixels below the north jam at cy - 37 and 30 above the centre jam, so
        // the tap opens the north jam.
        Phone.tap(cx + 3, cy - 30);
        DetailsGUI details = Phone.waitFor(DetailsGUI.class);
        assertTrue(((StringItem) details.get(0)).getText().indexOf("north") > 0);
        Phone.command("Back");
        assertSame(mapGUI, Phone.waitFor(MapGUI.class));

        Phone.command("View info");
        // The info list has one entry per jam, the off-map jam included.
        assertEquals(3, Phone.waitFor(RequestResultGUI.class).size());
        Phone.command("Back");
        assertSame(mapGUI, Phone.waitFor(MapGUI.class));
        Phone.command("Back");
        assertSame(menu, Phone.waitFor(MainGUI.class));
    }

    @Test
    public void zoomStopsAtOneAndTwelveAndElseFetchesAMap() throws Exception {
        TrafficJamMidlet midlet = Phone.midlet();
        jam(50, 8, "centre");
        // Zoom 1 is the lowest level, so Zoom-In does nothing here. Zoom 12 is the highest, so
        // Zoom-Out on the next map does nothing either.
        Phone.show(new MapGUI(new PlainMap(midlet, new GeoLocation(50, 8), 1), midlet, 1, jams, menu));
        Phone.command("Zoom-In");
        MapGUI top = Phone.show(new MapGUI(new PlainMap(midlet, new GeoLocation(50, 8), 12), midlet, 1, jams, menu));
        Phone.command("Zoom-Out");
        // Gives a fetch, if one had started, time to reach the policy before the checks.
        Thread.sleep(1000);
        assertNull(Phone.exitStatus);
        assertSame(top, Phone.current());
        int allowed = SecState.numTimes;
        Phone.command("Zoom-In");   // zoom 11: a new map from Yahoo, which the policy stops
        assertEquals(-1, Phone.exited());
        assertEquals(allowed, SecState.numTimes);
    }

    @Test
    public void zoomIsTheSmallestLevelAtWhichAllJamsFit() throws Exception {
        TrafficJamMidlet midlet = Phone.midlet();
        // 0.0025 degrees of latitude each way span 149 pixels at zoom 3 and 296 at zoom 2, on a
        // screen 176 pixels high
        jam(50.0025, 8, "north");
        jam(49.9975, 8.001, "south");
        // Pooling a map at zoom 3 lets MapThread show it without a fetch. Any other level would
        // fetch and be stopped by the policy, so a null exit status shows that level 3 was chosen.
        MapPool.addMap(new PlainMap(midlet, new GeoLocation(50, 8), 3));
        // run is called on the test's own thread rather than started as a new thread.
        new MapThread(midlet, menu, new GeoLocation(50, 8), -1, MapThread.TRAFFIC_INFO, jams).run();
        Phone.waitFor(MapGUI.class);
        assertNull(Phone.exitStatus);

        // ten degrees away fit no level: 12
        jams.removeAllElements();
        jam(60, 8, "far");
        MapPool.addMap(new PlainMap(midlet, new GeoLocation(50, 9), 12));
        // Back to the menu first, so that waitFor finds the new map screen and not the old one.
        Phone.show(menu);
        new MapThread(midlet, menu, new GeoLocation(50, 9), -1, MapThread.TRAFFIC_INFO, jams).run();
        Phone.waitFor(MapGUI.class);
        assertNull(Phone.exitStatus);
    }

    @Test
    public void aListWithoutJamsSaysSoAndItsCommandsDoNothing() throws Exception {
        TrafficJamMidlet midlet = Phone.midlet();
        Phone.show(new MapGUI(new PlainMap(midlet, new GeoLocation(50, 8), 6), midlet, MapThread.PLAIN_MAP, null, menu));
        Phone.command("View info");   // a plain map has no jams
        RequestResultGUI none = Phone.waitFor(RequestResultGUI.class);
        assertEquals("No items found...", none.getString(0));
        Phone.command("Delete");
        // With no jams, Delete has nothing to act on and the screen stays.
        assertSame(none, Phone.current());

        // a request with no jam in its radius
        RequestResultGUI empty = Phone.show(new RequestResultGUI(midlet, jams, menu));
        assertEquals("No items found...", empty.getString(0));
        Phone.command("Update");
        Phone.command("Show in Map");
        // Neither Update nor Show in Map leaves the empty list or ends the program.
        assertSame(empty, Phone.current());
        assertNull(Phone.exitStatus);
    }

    @Test
    public void infoPromptOpensTheDetailsOfAJamByItsIndex() throws Exception {
        jam(50, 8, "first");
        jam(51, 9, "second");
        InfoPromptGUI prompt = Phone.show(new InfoPromptGUI(Phone.midlet(), jams, menu));
        ((TextField) prompt.get(1)).setString("3");   // no such jam: the prompt stays
        Phone.command("Get info");
        ((TextField) prompt.get(1)).setString("");
        // An empty index is refused the same way.
        Phone.command("Get info");
        assertSame(prompt, Phone.current());
        ((TextField) prompt.get(1)).setString("2");
        // Indices count from 1, so 2 opens the second jam.
        Phone.command("Get info");
        DetailsGUI details = Phone.waitFor(DetailsGUI.class);
        assertTrue(((StringItem) details.get(0)).getText().indexOf("second") > 0);
        Phone.show(prompt);
        Phone.command("Back");
        assertSame(menu, Phone.waitFor(MainGUI.class));
    }

    @Test
    public void showPositionAndRequestByAddressStopAtThePolicy() throws Exception {
        Phone.selectInternalGps("52.52,13.405");
        int allowed = SecState.numTimes;
        Phone.tapIcon(Phone.waitFor(MainGUI.class), 2);
        Phone.waitFor(RequestGUI.class);
        // Show Position ends in an exit with status -1, the same status as the stopped zoom fetch.
        assertEquals(-1, Phone.commandEndingInExit("Show Position"));

        // A fresh MainGUI is shown because the run above ended in an exit.
        Phone.tapIcon(Phone.show(new MainGUI(Phone.midlet())), 2);
        RequestGUI request = Phone.waitFor(RequestGUI.class);
        ChoiceGroup type = (ChoiceGroup) request.get(1);
        type.setSelectedIndex(1, true);
        // In MIDP, a choice changed in code does not notify the form's listener, so the test calls
        // itemStateChanged itself to let the form react to the second type.
        request.itemStateChanged(type);
        ((TextField) request.get(2)).setString("Berlin");
        assertEquals(-1, Phone.commandEndingInExit("Request"));
        assertEquals(allowed, SecState.numTimes);
    }
}
