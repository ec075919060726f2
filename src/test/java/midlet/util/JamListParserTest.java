/*
 * Feeds JamListParser a small XML jam list through kXML and checks the JamObject fields it fills.
 * It then checks that filterJamList keeps, in their order, only the jams whose distance from a
 * point is below a radius in kilometres.
 */
package midlet.util;

import java.io.StringReader;
import java.util.Vector;

import midlet.JamObject;
import midlet.gps.GeoLocation;

import org.junit.Test;
import org.kxml2.io.KXmlParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class JamListParserTest {

    private static JamObject jam(double latitude, double longitude) {
        JamObject jam = new JamObject();
        jam.setLatitude(latitude);
        jam.setLongitude(longitude);
        return jam;
    }

    @Test
    public void parsesEveryJamAndLeavesMissingFieldsUnset() throws Exception {
        KXmlParser parser = new KXmlParser();
        // The first jam is indented across lines and the second is on one line, so whitespace
        // between elements must not break parsing, and &amp; must come back as &.
        parser.setInput(new StringReader("<?xml version=\"1.0\"?>\n<jams>\n"
                + "  <jam>\n    <id>3</id><latitude>52.5</latitude><longitude>-13.25</longitude>\n"
                + "    <description>A &amp; B</description><user>7</user><phone>+49301</phone>\n  </jam>\n"
                + "  <jam><id>4</id><latitude>-1.5</latitude><longitude>2.0</longitude><user>8</user></jam>\n"
                + "</jams>\n"));
        Vector jams = new JamListParser().processJamList(parser);
        assertEquals(2, jams.size());
        JamObject first = (JamObject) jams.elementAt(0), second = (JamObject) jams.elementAt(1);
        assertEquals(3, first.getJam_id());
        assertEquals(52.5, first.getLatitude(), 0);
        assertEquals(-13.25, first.getLongitude(), 0);
        assertEquals("A & B", first.getDescription());
        assertEquals(7, first.getUser_id());
        assertEquals("+49301", first.getPhoneNumber());
        assertEquals(4, second.getJam_id());
        assertEquals(-1.5, second.getLatitude(), 0);
        assertEquals(8, second.getUser_id());
        // Tags that a jam lacks leave those fields null.
        assertNull(second.getDescription());
        assertNull(second.getPhoneNumber());
    }

    @Test
    public void filterKeepsOnlyJamsStrictlyCloserThanTheRadius() throws Exception {
        Vector jams = new Vector();
        // One degree of longitude on the equator is 111.226 km, so near lies 4.9 km and far 5.1 km
        // from (0, 0).
        JamObject here = jam(0, 0), near = jam(0, 4.9 / 111.226), far = jam(0, 5.1 / 111.226);
        jams.addElement(far);
        jams.addElement(here);
        jams.addElement(near);
        JamListParser parser = new JamListParser();
        Vector kept = parser.filterJamList(jams, new GeoLocation(0, 0), 5);
        assertEquals(2, kept.size());
        // The kept jams stay in input order, with far dropped from the front.
        assertEquals(here, kept.elementAt(0));
        assertEquals(near, kept.elementAt(1));
        // The input Vector still holds all three jams, so the filter returns a new one.
        assertEquals(3, jams.size());
        // at distance 0 and radius 0 the jam is not closer than the radius
        assertEquals(0, parser.filterJamList(jams, new GeoLocation(0, 0), 0).size());
    }
}
