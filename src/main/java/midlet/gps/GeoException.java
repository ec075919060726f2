/*
 * An exception that carries one of the status constants below along with its message, so callers
 * can tell a temporary loss of GPS from an unsupported or failed provider.
 */
package midlet.gps;

/**
 * this exception class has a "status" field that can be one of: GEO_NOT_INIT, GEO_NOT_SELECTED,
 * GEO_OUT_OF_SERVICE, GEO_METHOD_NOT_SUPPORTED and GEO_UNKNOWN. The status is set based on the
 * problem occured in locating the geographical location. It's best not to set the status, unless
 * needed, as default value (this.GEO_UNKNOWN) will be used!
 *
 * @see: GeoLocation class
 */
public class GeoException extends Exception {

    // error statuses
    public static final int GEO_NOT_INIT=0; // provider instance could not be created/proper inits were not done while creation!
    public static final int GEO_NOT_SELECTED=1; // proper geo provider was not selected!
    public static final int GEO_OUT_OF_SERVICE=2; // geo prover is out of service, GPS not avaliable
    public static final int GEO_METHOD_NOT_SUPPORTED=3; // geo provider mechanism not supported, etc.
    public static final int GEO_UNKNOWN=4; 

    /**
     * Every constructor delegates to the (int,String) one, so this initializer is always
     * overwritten; GEO_UNKNOWN arrives through the message-only constructor.
     */
    private int status=GeoException.GEO_UNKNOWN;

    public GeoException(int status) {
        this(status,"GeoException");
    }

    public GeoException(String msg) {
        this(GeoException.GEO_UNKNOWN,msg);
    }

    /**
     * Same as the (int,String) constructor with the arguments swapped.
     */
    public GeoException(String msg,int status) {
        this(status,msg);
    }

    public GeoException(int status,String msg) {
        super(msg);
        this.status=status;
    }

    /**
     * Status can change after construction, and nothing checks that it stays within 0 to 4.
     */
    public void setStatus(int status) {
        this.status=status;
    }

    public int getStatus() {
        return status;
    }
    
}
