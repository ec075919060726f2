/*
 * State of the inlined security policy: the checks before each Connector.open count the
 * connections they let pass here.
 */
package unnamed;

public class SecState {

    public static int numTimes;
}
