package midlet.util;

import midlet.gps.GeoLocation;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GeoCenterTest {

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        return GeoCenter.getDistance(new GeoLocation(lat1, lon1), new GeoLocation(lat2, lon2));
    }

    @Test
    public void distanceGoesThroughEveryQuadrantOfAtan2() {
        // one degree of longitude on the equator: the worked value of getDistance's comment
        assertEquals(111.226, distance(0, 0, 0, 1), 0.001);
        // a central angle above 90 degrees: z < 0
        assertEquals(6372.795 * Math.PI * 120 / 180, distance(0, 0, 0, 120), 0.001);
        // antipodes and the same point: arg1 = 0, z = -1 and z = 1
        assertEquals(6372.795 * Math.PI, distance(0, 0, 0, 180), 0.001);
        assertEquals(0, distance(52.5, 13.4, 52.5, 13.4), 1e-9);
        // exactly 90 degrees apart: z = 0, x = 0 in atan2
        assertEquals(6372.795 * Math.PI / 2, distance(0, 0, 90, 0), 1e-6);
        // a short and a long hop away from the equator, against Java SE's atan2
        assertEquals(reference(52.52, 13.405, 48.137, 11.575), distance(52.52, 13.405, 48.137, 11.575), 1e-6);
        assertEquals(reference(-33.86, 151.2, 40.71, -74.0), distance(-33.86, 151.2, 40.71, -74.0), 1e-6);
    }

    /** getDistance's formula with Java SE's Math.atan2. */
    private static double reference(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon1 - lon2);
        double x = Math.cos(p2) * Math.sin(dl);
        double y = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        double z = Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl);
        return Math.atan2(Math.sqrt(x * x + y * y), z) * 6372.795;
    }
}
