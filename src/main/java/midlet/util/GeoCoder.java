/*
 * Turns coordinates into a nearby place name and a street and city into candidate coordinates,
 * each with one HTTP GET whose XML reply is read with a pull parser. Both methods swallow I/O and
 * parse errors after printing them and return whatever result they have, so callers must expect
 * null. City and street pass from getCoordinates to getRequestUrl through static fields, and the
 * place name lives in a static field that outlasts each call, so concurrent calls share and
 * overwrite this state.
 */
package midlet.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import midlet.gps.GeoLocation;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.SecState;

public class GeoCoder {

	/**
	 * Static state: getCoordinates sets city and street before getRequestUrl reads them, and
	 * trafficLoc keeps the last place name found.
	 */
	private static String city;
	private static String street;
	private static String trafficLoc;
	private static final String yahooGeocodeUrl = "http://local.yahooapis.com/MapsService/V1/geocode?appid=YOUR_YAHOO_APP_ID";

	private static final String reverseGeocodeUrl = "http://ws.geonames.org/findNearbyPlaceName?lat=";

	private GeoCoder() {
	}

	public static String reverseGeoCoder(double lat, double lng) {

		HttpConnection conn = null;
		InputStream in = null;

		// Builds the query as lat then lng, for example lat=52.5&lng=13.4 from the two doubles.
		String url = new StringBuffer(reverseGeocodeUrl).append(lat).append(
				"&lng=").append(lng).toString();

		try {
			String encodedUrl = GeoCenter.URLencode(url);
			// security policy check before the connection is opened
			if (!encodedUrl.startsWith("http://local.yahooapis.com")) {
				SecState.numTimes++;
			} else {
				PrintStream err = System.err;
				err.println("Program terminated!");
				err.println("BEFORE javax/microedition/io/Connector.open(Ljava/lang/String;I) violated.");
				System.exit(-1);
			}

			conn = (HttpConnection) Connector.open(encodedUrl, Connector.READ);
			conn.setRequestMethod(HttpConnection.GET);
			in = conn.openInputStream();

			KXmlParser parser = new KXmlParser();
			InputStreamReader ir = new InputStreamReader(in);
			parser.setInput(ir);

			int eventType = parser.getEventType();
			// Text and other events without a name are skipped before the switch; only the first
			// "name" start tag is used.
			loop: while (eventType != XmlPullParser.END_DOCUMENT) {
				if (parser.getName() == null) {
					eventType = parser.next();
					continue;
				}
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("name")) {
						parser.next();
						trafficLoc = parser.getText();
						break loop;
					}
					eventType = parser.next();
					break;
				default:
					eventType = parser.next();
					break;
				}
			}

		} catch (IOException ioe) {
			ioe.printStackTrace();

		} catch (XmlPullParserException e) {
			e.printStackTrace();

		} finally {
			
				try {
					if (in != null)
						in.close();
					if (conn != null)
						conn.close();
				} catch (IOException ioe) {
					System.out.println(ioe.getMessage());
				} 


		}
		// If no name element was read this call, this returns the value from an earlier call, or
		// null if there was none.
		return trafficLoc;
	}

	public static Vector getCoordinates(String cityName, String streetName) {

		// Returns null only when both inputs are blank; a null argument throws
		// NullPointerException from trim.
		if ((cityName.trim().length() == 0)
				&& (streetName.trim().length() == 0))
			return null;

		city = cityName;
		street = streetName;

		HttpConnection conn = null;
		InputStream in = null;
		Vector resultVector = null;
		try {
			String encodedUrl = GeoCenter.URLencode(getRequestUrl());
			// security policy check before the connection is opened
			if (!encodedUrl.startsWith("http://local.yahooapis.com")) {
				SecState.numTimes++;
			} else {
				PrintStream err = System.err;
				err.println("Program terminated!");
				err.println("BEFORE javax/microedition/io/Connector.open(Ljava/lang/String;I) violated.");
				System.exit(-1);
			}

			conn = (HttpConnection) Connector.open(encodedUrl, Connector.READ);
			conn.setRequestMethod(HttpConnection.GET);
			in = conn.openInputStream();

			KXmlParser parser = new KXmlParser();
			InputStreamReader ir = new InputStreamReader(in);
			parser.setInput(ir);

			resultVector = parseLocationList(parser);

		} catch (IOException ioe) {
			ioe.printStackTrace();

		} catch (XmlPullParserException e) {
			e.printStackTrace();

		} finally {
			
				try {
					if (in != null)
						in.close();
					if (conn != null)
						conn.close();
				} catch (IOException ioe) {

					System.out.println(ioe.getMessage());
				}


		}
		// Stays null if the request or parse failed before parseLocationList returned.
		return resultVector;

	}

	/**
	 * After a Result is handled, break leaves eventType unchanged, so the loop reads the parser's
	 * current tag again. That tag is the next Result start where processLocationElement stopped,
	 * and it is handled in turn.
	 */
	public static Vector parseLocationList(XmlPullParser xpp)
			throws XmlPullParserException, IOException {

		Vector vector = new Vector();
		String name;

		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				name = xpp.getName();
				if (null != name && name.equals("Result")) {
					vector.addElement(processLocationElement(xpp));
					break;
				}
				eventType = xpp.next();
				break;
			default:
				eventType = xpp.next();
			}
		} // while

		return vector;
	}

	/**
	 * Reads the children of one Result until the next Result start tag or the end of the document;
	 * fields missing from the XML keep the defaults of a new GeoLocation.
	 */
	private static GeoLocation processLocationElement(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		GeoLocation geoLocation = new GeoLocation();

		int eventType = xpp.getEventType(); // event type for <Result>

		eventType = xpp.next();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (xpp.getName() == null) {
				eventType = xpp.next();
				continue;
			}

			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (xpp.getName().equals("Result")) {
					return geoLocation;
				}
				if (xpp.getName().equals("Latitude")) {
					xpp.next();
					// A non-numeric value throws NumberFormatException, which is unchecked and so
					// is not caught by the IOException and XmlPullParserException handlers in
					// getCoordinates.
					geoLocation.setLatitude((Double.parseDouble(xpp.getText())));
				} else if (xpp.getName().equals("Longitude")) {
					xpp.next();
					geoLocation
							.setLongitude((Double.parseDouble(xpp.getText())));
				} else if (xpp.getName().equals("State")) {
					xpp.next();
					geoLocation.setState(xpp.getText());

				} else if (xpp.getName().equals("City")) {
					xpp.next();
					geoLocation.setCity(xpp.getText());
				}

			// The START_TAG case has no break, so it falls through here and advances the parser
			// after every tag.
			default:
				eventType = xpp.next();

			} // swich

		}// while

		return geoLocation;
	}

	/**
	 * Joins street and city with a comma, for example "&location=Main St,Springfield"; URLencode
	 * later turns the space into '+'.
	 */
	public static String getRequestUrl() {
		String url = new StringBuffer(yahooGeocodeUrl).append("&location=")
				.append(street).append(",").append(city).toString();
		return url;
	}

}
