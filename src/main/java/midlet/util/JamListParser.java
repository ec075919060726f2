/*
 * Parses an XML jam list into JamObject entries and filters them by distance from a position.
 * processJamList walks the document and hands each jam start tag to processJamElement, which
 * consumes tags up to the next jam start and leaves the parser there for the outer loop.
 * filterJamList then uses GeoCenter.getDistance to keep only entries within a radius in km.
 */
package midlet.util;

import java.io.IOException;
import java.util.Vector;

import midlet.JamObject;
import midlet.gps.GeoLocation;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * Description: This parser reads an input XML file and stores it's contents
 * into an array of objects
 * </p>
 */

public class JamListParser {

	public JamListParser() throws IOException, XmlPullParserException {
	}

	/**
	 * Break keeps eventType unchanged, so the loop re-reads the current tag, which is the next jam
	 * start left by processJamElement.
	 */
	public Vector processJamList(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		Vector vector = new Vector();
		String name;

		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				name = xpp.getName();
				if (null != name && name.equals("jam")) {
					vector.addElement(processJamElement(xpp));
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
	 * Reads child tags until the next jam start tag; id and user must parse as ints and the
	 * coordinates as floats, or a NumberFormatException is thrown.
	 */
	private JamObject processJamElement(XmlPullParser xpp)
			throws XmlPullParserException, IOException {

		JamObject jamObject = new JamObject();

		int eventType = xpp.getEventType(); // event type for <jam>

		eventType = xpp.next();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (xpp.getName() == null) {
				eventType = xpp.next();
				continue;
			}

			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (xpp.getName().equals("jam")) {
					return jamObject;
				}
				if (xpp.getName().equals("id")) {
					xpp.next();
					jamObject.setJam_id(Integer.parseInt(xpp.getText()));
				} else if (xpp.getName().equals("longitude")) {
					xpp.next();
					jamObject.setLongitude(Float.parseFloat(xpp.getText()));
				} else if (xpp.getName().equals("latitude")) {
					xpp.next();
					jamObject.setLatitude(Float.parseFloat(xpp.getText()));

				} else if (xpp.getName().equals("description")) {
					xpp.next();
					jamObject.setDescription(xpp.getText());
				} else if (xpp.getName().equals("user")) {
					xpp.next();
					jamObject.setUser_id(Integer.parseInt(xpp.getText()));
				} else if (xpp.getName().equals("phone")) {
					xpp.next();
					jamObject.setPhoneNumber(xpp.getText());
				}

			// START_TAG falls through to this advance, so every tag moves the parser forward one
			// event.
			default:
				eventType = xpp.next();

			} // swich

		}// while

		return jamObject;
	}

	/**
	 * Keeps jams strictly closer than searchRadius km: with radius 5, a jam 4.9 km away is kept
	 * and one exactly 5.0 km away is dropped. The input vector is left unchanged.
	 */
	public Vector filterJamList(Vector vector, GeoLocation currentPosition,
			int searchRadius) {

		Vector result = new Vector();

		for (int i = 0; i < vector.size(); i++) {

			JamObject currentObject = (JamObject) (vector.elementAt(i));
			GeoLocation jamLocation = new GeoLocation(currentObject
					.getLatitude(), currentObject.getLongitude());

			if (GeoCenter.getDistance(jamLocation, currentPosition) < searchRadius)
				result.addElement(currentObject);

		}

		return result;

	}
}// class
