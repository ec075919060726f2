/*
 * Stand-in for the phone's Location API (JSR-179), which no registry serves: see LocationProvider.
 * The stand-in's one positioning device answers whatever accuracy is asked for.
 */
package javax.microedition.location;

public class Criteria {

    public void setHorizontalAccuracy(int accuracy) {
    }

    public void setVerticalAccuracy(int accuracy) {
    }
}
