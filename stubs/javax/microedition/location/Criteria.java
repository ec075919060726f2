/*
 * Stand-in for the phone's Location API (JSR-179), which no registry serves: see LocationProvider.
 * Of the criteria, the stand-in's one positioning device looks at the horizontal accuracy alone.
 */
package javax.microedition.location;

public class Criteria {

    int horizontalAccuracy;

    public void setHorizontalAccuracy(int accuracy) {
        horizontalAccuracy = accuracy;
    }

    public void setVerticalAccuracy(int accuracy) {
    }
}
