/*
 * Stand-in for the phone's positioning device behind the Location API (JSR-179), which no registry
 * serves. Its fix comes from a setting: the system property location.fix names a text file that
 * holds "latitude,longitude" in degrees. The file is read at each getLocation, so editing it moves
 * the phone; with no property, no file or no valid line there is no fix and getLocation throws
 * LocationException. The system property location.accuracy gives the device's accuracy in metres
 * (as fine as any when not set): criteria that ask for a finer one find no provider, and
 * getInstance answers null.
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class LocationProvider {

    private LocationProvider() {
    }

    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        int accuracy = Integer.getInteger("location.accuracy", 0).intValue();
        if (criteria.horizontalAccuracy != 0 && criteria.horizontalAccuracy < accuracy) {
            return null;
        }
        return new LocationProvider();
    }

    public Location getLocation(int timeout) throws LocationException, InterruptedException {
        String file = System.getProperty("location.fix");
        if (file == null) {
            throw new LocationException("no location.fix set");
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String[] fix = reader.readLine().split(",");
                return new Location(new QualifiedCoordinates(Double.parseDouble(fix[0].trim()),
                        Double.parseDouble(fix[1].trim()), Float.NaN));
            } finally {
                reader.close();
            }
        } catch (IOException | RuntimeException e) {
            throw new LocationException("no fix: " + e);
        }
    }
}
