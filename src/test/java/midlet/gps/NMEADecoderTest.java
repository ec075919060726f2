/*
 * Checks NMEADecoder against sentences fed in as bytes. The first RMC sentence gives the position,
 * with its ddmm.mmm fields turned into signed decimal degrees, and empty fields leave that
 * position intact. A void fix or a stream cut off mid-sentence ends in a GeoException, whose
 * status and message the tests compare. The last test checks what GeoProvider answers for a
 * provider code it has no case for.
 */
package midlet.gps;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class NMEADecoderTest {

    private static GeoLocation decode(String sentences) throws GeoException {
        return NMEADecoder.decode(new ByteArrayInputStream(sentences.getBytes()));
    }

    /**
     * fail throws an AssertionError, not a GeoException, so a sentence that decodes escapes the
     * catch and fails the test.
     */
    private static void assertFails(String sentences, int status, String message) {
        try {
            decode(sentences);
            fail("decoded " + sentences);
        } catch (GeoException e) {
            assertEquals(status, e.getStatus());
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void readsTheFirstRmcSentenceIntoSignedDegrees() throws Exception {
        GeoLocation north = decode("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n"
                + "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A\r\n");
        // 4807.038,N is 48 degrees plus 7.038/60 = 48.1173, and 01131.000,E is 11 + 31/60 =
        // 11.51666...
        assertEquals(48.1173, north.getLatitude(), 1e-9);
        assertEquals(11.516666666, north.getLongitude(), 1e-8);
        // S and W make the values negative: 33 + 51.408/60 = 33.8568 and 151 + 12.918/60 =
        // 151.2153.
        GeoLocation south = decode("$GPRMC,081836,A,3351.4080,S,15112.9180,W,000.0,360.0,130998,011.3,E*62\r\n");
        assertEquals(-33.8568, south.getLatitude(), 1e-9);
        assertEquals(-151.2153, south.getLongitude(), 1e-9);
    }

    @Test
    public void emptyFieldsKeepTheFieldsAfterThemInPlace() throws Exception {
        GeoLocation noCourse = decode("$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,,230394,003.1,W*6A\r\n");
        assertEquals(48.1173, noCourse.getLatitude(), 1e-9);
        GeoLocation noSpeed = decode("$GPRMC,123519,A,4807.038,N,01131.000,E,,,230394,,*6A\r\n");
        assertEquals(11.516666666, noSpeed.getLongitude(), 1e-8);
    }

    @Test
    public void reportsNoFixAndTheEndOfTheStream() {
        assertFails("$GPRMC,123519,V,,,,,,,230394,,*6A\r\n", GeoException.GEO_OUT_OF_SERVICE, "GPS out of service");
        // The GSV sentence comes first and the RMC sentence breaks off before its end of line.
        assertFails("$GPGSV,3,1,11*7A\r\n$GPRMC,1235", GeoException.GEO_UNKNOWN, "GPS connection lost");
    }

    @Test
    public void anUnknownProviderCodeIsNotImplemented() {
        try {
            GeoProvider.createGeoProvider(null, 7);
            fail();
        } catch (GeoException e) {
            assertEquals(GeoException.GEO_UNKNOWN, e.getStatus());
            assertEquals("Not implemented.", e.getMessage());
        }
    }
}
