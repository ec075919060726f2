/*
 * Caches maps in one static table shared by all callers, keyed by a number derived from location
 * and zoom, so a view already fetched can be reused.
 */
package midlet.map;

import java.util.Hashtable;

import midlet.gps.GeoLocation;

public class MapPool {

	private static Hashtable mapTable;

	static {
		mapTable = new Hashtable();
	}

	private MapPool() {
	}

	public static void addMap(Map m) {
		mapTable.put(new Long(getHashCode(m.getLocation(), m.getZoom())), m);
	}

	public static Map requestMap(GeoLocation location, int zoom) {
		return (Map) mapTable.get(new Long(getHashCode(location, zoom)));
	}

	public static void clearPool() {
		mapTable.clear();
	}

	/**
	 * The key is the String hash of locHash*zoom, so different pairs can share a key and a later
	 * addMap replaces the earlier entry; with zoom 0 every location yields the same key.
	 */
	private static long getHashCode(GeoLocation loc, int zoom) {
		int locHash = loc.hashCode();
		return String.valueOf(locHash * zoom).hashCode();
	}

}// class
