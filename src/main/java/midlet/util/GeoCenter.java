/*
 * Keeps one process-wide location provider behind static methods and adds two helpers for URLs and
 * distances. init must succeed before getLocation, which otherwise throws; the URL encoder is used
 * before every HTTP request elsewhere, and the distance helper is used to filter nearby jams.
 */
package midlet.util;

import javax.microedition.midlet.MIDlet;

import midlet.gps.GeoException;
import midlet.gps.GeoLocation;
import midlet.gps.GeoProvider;

public final class GeoCenter {
	private static GeoProvider provider = null;
	private static boolean init = false;

	private GeoCenter() {
	}

	/**
	 * Automatically selects the first device available. It first tries
	 * provider type 0, if not present, tries provider type 1
	 * 
	 * @param midlet
	 *            root MIDlet
	 * @throws GeoException
	 *             in case there is no location service.
	 */
	public static void init(MIDlet midlet) throws GeoException {

		// Any exception from type 0 is caught and type 1 is tried; if that also throws, the
		// GeoException propagates and init is not set by this call.
		try {
			provider = GeoProvider.createGeoProvider(midlet, GeoProvider.GEO_INTERNAL);

		} catch (Exception e) {

			provider = GeoProvider.createGeoProvider(midlet, GeoProvider.GEO_EXTERNAL);
		}
		init = true;
	}

	/**
	 * Inits the Geo Center with a given type of gps provider
	 * 
	 * @param midlet
	 *            root MIDlet
	 * @param type
	 *            the type of the gps.
	 * @throws GeoException
	 *             in case there is no location service.
	 */
	public static void init(MIDlet midlet, int type) throws GeoException {
		provider = GeoProvider.createGeoProvider(midlet, type);
		init = true;

	}

	/**
	 * Check if GeoCenter has been inited
	 * 
	 * @return <code>true</code>if GeoCenter has been inited
	 *         <code>false</code> if GeoCenter has not been inited
	 */
	public static boolean isInit() {
		return init;
	}

	/**
	 * Gets the current GeoLocation
	 * 
	 * @return GeoLocation
	 * @throws GeoException
	 */
	public static GeoLocation getLocation() throws GeoException {
		// Guards against use before init, when provider may still be null.
		if (!init)
			throw new GeoException("GPS Not Selected", GeoException.GEO_NOT_INIT);

		return provider.getLocation();
	}

	/**
	 * Character encoder for URL transmission protocol
	 * 
	 * @param text
	 * @return string with encoded characters
	 */
	public static String URLencode(String text) {
		// Only newline and space are changed, so "a b\nc" becomes "a+b%0Ac"; '&', '=' and ':' pass
		// through, which lets a whole URL with its query be encoded at once. Null input returns
		// null.
		char tmpChar;
		if (text == null) {
			return null;
		}
		StringBuffer resultStr = new StringBuffer(text.length());
		for (int c = 0; c < text.length(); c++) {
			tmpChar = text.charAt(c);
			switch (tmpChar) {
			case '\n':
				resultStr.append("%0A");
				break;
			case ' ':
				resultStr.append("+");
				break;
			default:
				resultStr.append(tmpChar);
				break;
			}
		}
		return resultStr.toString();
	}

	/**
	 * 
	 * 
	 * @param base
	 *            GeoLocation
	 * @param remote
	 *            GeoLocation
	 * @return Distance in Km
	 */
	public static double getDistance(GeoLocation base, GeoLocation remote) {
		// The x, y, z terms build a great-circle central angle, and MMath.atan2(arg1, z) is
		// multiplied by the radius to give km. Example: two equator points one degree of longitude
		// apart give x = sin 1° ≈ 0.01745, y = 0 and z ≈ 0.99985, so the distance is about
		// 0.017453 * 6372.795 ≈ 111.2 km.
		double EARTH_RADIUS = 6372.795;

		double lonDiff = base.getLongitude() - remote.getLongitude();

		double x = Math.cos(Math.toRadians(remote.getLatitude()))
				* Math.sin(Math.toRadians(lonDiff));

		double y = Math.cos(Math.toRadians(base.getLatitude()))
				* Math.sin(Math.toRadians(remote.getLatitude()))
				- Math.sin(Math.toRadians(base.getLatitude()))
				* Math.cos(Math.toRadians(remote.getLatitude()))
				* Math.cos(Math.toRadians(lonDiff));

		double z = Math.sin(Math.toRadians(base.getLatitude()))
				* Math.sin(Math.toRadians(remote.getLatitude()))
				+ Math.cos(Math.toRadians(base.getLatitude()))
				* Math.cos(Math.toRadians(remote.getLatitude()))
				* Math.cos(Math.toRadians(lonDiff));

		double arg1 = Math.sqrt(x * x + y * y);
		double distance = MMath.atan2(arg1, z) * EARTH_RADIUS;

		return distance;
	}

}
