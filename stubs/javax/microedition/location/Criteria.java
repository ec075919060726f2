/*
 * Stand-in for the phone's Location API (JSR-179), which no registry serves: see LocationProvider.
 */
package javax.microedition.location;

public class Criteria {

    private int horizontalAccuracy;
    private int verticalAccuracy;

    public void setHorizontalAccuracy(int accuracy) {
        horizontalAccuracy = accuracy;
    }

    public void setVerticalAccuracy(int accuracy) {
        verticalAccuracy = accuracy;
    }
}
