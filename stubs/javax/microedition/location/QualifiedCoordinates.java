/*
 * Stand-in for the phone's Location API (JSR-179), which no registry serves: see LocationProvider.
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {

    public QualifiedCoordinates(double latitude, double longitude, float altitude) {
        super(latitude, longitude, altitude);
    }
}
