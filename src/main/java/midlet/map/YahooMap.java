/*
 * Fetches a map image for a centre and zoom in two HTTP steps: a first request returns XML naming
 * the image location, then a second request downloads the image bytes and decodes them into
 * mapImage. Both steps run from the constructor, so a new instance already holds its image, or
 * null if either step failed, since errors are swallowed. It also works out the centre of a
 * neighbouring view for panning and gives a fixed pixels-per-degree scale for each zoom level from
 * 1 to 12.
 */
package midlet.map;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

import midlet.TrafficJamMidlet;
import midlet.gps.GeoLocation;
import midlet.util.GeoCenter;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.SecState;

public class YahooMap extends Map{

    private String image_type="PNG";
    private static final String yahooMapUrl="http://local.yahooapis.com/MapsService/V1/mapImage?appid=YOUR_YAHOO_APP_ID";
    private String requestUrl;
    private String imageUrl;

    /**
     * loc and zoom must be set before makeMapImage, because the request URL is built from them; an
     * IOException here leaves mapImage null.
     */
    public YahooMap(GeoLocation g, int z, TrafficJamMidlet mid) {
        super(mid);
        loc = g;
	zoom = z;
	
	try {
	makeMapImage();
	}catch (IOException ioe) {
	}
	
    }

    public void setImgType(String type){
        this.image_type=type;
    }

    public String getImgType()
    {
    	return this.image_type;
    }
    
    /**
     * Appends the centre, zoom and current image size to the base service URL; the result is also
     * kept in requestUrl.
     */
    public String getRequestUrl() {

	requestUrl = new StringBuffer(yahooMapUrl).append("&latitude=").append(
			loc.getLatitude()).append("&longitude=").append(
			loc.getLongitude()).append("&zoom=").append(zoom).append(
			"&image_height=").append(image_height).append(
			"&image_width=").append(image_width).toString();
	return requestUrl;
    }

    /**
     * Stores the text of the first Result element in imageUrl; if the response has none, or the
     * request fails, imageUrl keeps its earlier value.
     */
    private void getXml() {

	HttpConnection conn = null;
	InputStream in = null;

	try {
	String url = GeoCenter.URLencode(getRequestUrl());
	// security policy check before the connection is opened
	if (!url.startsWith("http://local.yahooapis.com")) {
		SecState.numTimes++;
	} else {
		PrintStream err = System.err;
		err.println("Program terminated!");
		err.println("BEFORE javax/microedition/io/Connector.open(Ljava/lang/String;I) violated.");
		System.exit(-1);
	}
	conn = (HttpConnection) Connector.open(url, Connector.READ);
	conn.setRequestMethod(HttpConnection.GET);
	in = conn.openInputStream();

	KXmlParser parser = new KXmlParser();
	InputStreamReader ir = new InputStreamReader(in);
	parser.setInput(ir);

	System.out.println("Start Parsing....");

	int eventType = parser.getEventType();

	loop: while (eventType != XmlPullParser.END_DOCUMENT) {
		switch (eventType) {
		case XmlPullParser.START_TAG:
		    if (parser.getName() != null) {
			if (parser.getName().equals("Result")) {
			    // next() moves from the Result start tag onto its text content, which getText then
			    // returns.
			    parser.next();
			    imageUrl = parser.getText();
			    break loop;
			}
		    }
		    eventType = parser.next();
		    break;
		default:
		    eventType = parser.next();
		    break;
		}
	    }
	} catch (IOException ioe) {
	} catch (XmlPullParserException e) {
		e.printStackTrace();

	} finally {
		try {
		    if (in != null) {
			in.close();
		    }
		    if (conn != null) {
			conn.close();
		    }
		} catch (IOException ioe) {
		}
	   }

    }

    public Image getMapImage() {	
	return mapImage;
    }

    public void makeMapImage() throws IOException {

	// getXml must run first because the download below uses the imageUrl it sets.
	getXml();
	HttpConnection hc = null;
	DataInputStream din = null;
	InputStream xin = null;

	System.out.println("Image: " + imageUrl);
	// the first step gave no image location: mapImage stays null
	if (imageUrl == null)
	    return;
	String url = GeoCenter.URLencode(imageUrl);
	// security policy check before the connection is opened
	if (!url.startsWith("http://local.yahooapis.com")) {
		SecState.numTimes++;
	} else {
		PrintStream err = System.err;
		err.println("Program terminated!");
		err.println("BEFORE javax/microedition/io/Connector.open(Ljava/lang/String;) violated.");
		System.exit(-1);
	}

	hc = (HttpConnection) Connector.open(url);

	try {
		// HttpConnection reports -1 when the server sends no content length, so that case reads
		// until the stream ends.
		int length = (int) hc.getLength();
		byte[] data = null;

		if (length == -1) {
		    byte[] buff = new byte[512];
		    xin = hc.openInputStream();
		    ByteArrayOutputStream bout = new ByteArrayOutputStream();
		    int count;

		    // Reads 512-byte chunks until read returns no more data; the total size is only known
		    // once the buffer is full.
		    while ((count = xin.read(buff)) > 0)
			bout.write(buff, 0, count);

		    data = bout.toByteArray();
		    mapImage = Image.createImage(data, 0, data.length);

		} else {
		    din = new DataInputStream(hc.openInputStream());
		    ByteArrayOutputStream bout = new ByteArrayOutputStream();
		    byte[] buff = new byte[512];
		    int remaining = length;

		    // Reads exactly length bytes, asking for at most 512 at a time; a stream that ends
		    // early throws EOFException, which the catch below swallows, leaving mapImage
		    // unchanged.
		    while (remaining > 0) {
			int count = din.read(buff, 0, Math.min(buff.length, remaining));
			if (count < 0)
			    throw new EOFException();
			bout.write(buff, 0, count);
			remaining -= count;
		    }

		    data = bout.toByteArray();
		    // An empty body with a declared length of 0 leaves mapImage as it was instead of
		    // decoding nothing.
		    if (data.length > 0)
			mapImage = Image.createImage(data, 0, data.length);
		}

	} catch (IOException ioe) {

	} finally {
		try {

		    if (din != null)
			din.close();
		    if (xin != null)
			xin.close();
		    if (hc != null)
			hc.close();
		} catch (IOException ioe) {
		}
	}

    }

    /**
     * Returns a shifted copy and never moves loc itself; the step grows with zoom, and horizontal
     * moves use twice the step. Example: zoom 5 and MAP_DIR_RIGHT add 0.0100 to the longitude, and
     * MAP_DIR_UP adds 0.0050 to the latitude.
     */
    public GeoLocation getNewLocation(int direction) {

	GeoLocation newLoc = loc.clone();
	// 0.1 is the step for any zoom outside 1 to 12.
	double offset = 0.1;
	switch (zoom) {
	case 1:
	    offset = 0.0005;
	    break;
	case 2:
	    offset = 0.0010;
	    break;
	case 3:
	    offset = 0.0020;
	    break;
	case 4:
	    offset = 0.0040;
	    break;
	case 5:
	    offset = 0.0050;
	    break;
	case 6:
	    offset = 0.0080;
	    break;
	case 7:
	    offset = 0.0100;
	    break;
	case 8:
	    offset = 0.0300;
	    break;
	case 9:
	    offset = 0.0500;
	    break;
	case 10:
	    offset = 0.1000;
	    break;
	case 11:
	    offset = 0.2000;
	    break;
	case 12:
	    offset = 0.3000;
	    break;

	}

	// An unknown direction code returns an unchanged copy of the centre.
	switch (direction) {
	case MAP_DIR_UP:
		newLoc.setLatitude(newLoc.getLatitude() + offset);
		break;
	case MAP_DIR_DOWN:
		newLoc.setLatitude(newLoc.getLatitude() - offset);
		break;
	case MAP_DIR_RIGHT:
		newLoc.setLongitude(newLoc.getLongitude() + offset * 2);
		break;
	case MAP_DIR_LEFT:
		newLoc.setLongitude(newLoc.getLongitude() - offset * 2);
		break;
	}

	return newLoc;
    }

    public double getPixelsPerLonUnit(int zoom) {

	return yahooPixelsPerLonUnit(zoom);

    }

    public double getPixelsPerLatUnit(int zoom) {

	return yahooPixelsPerLatUnit(zoom);
    }

    // pixels per degree of longitude for each zoom level
    public static double yahooPixelsPerLonUnit(int zoom) {

	// Values roughly halve with each zoom step, for example 4875 at zoom 5 and 2420 at zoom 6.
	switch (zoom) {
	case 1:
	    return 78600;
	case 2:
	    return 39000;
	case 3:
	    return 19615;
	case 4:
	    return 9910;
	case 5:
	    return 4875;
	case 6:
	    return 2420;
	case 7:
	    return 1159;
	case 8:
	    return 609;
	case 9:
	    return 299;
	case 10:
	    return 149;
	case 11:
	    return 79;
	case 12:
	    return 39;
	}

	// Any zoom outside 1 to 12 falls back to 3000.
	return 3000;
    }

    public static double yahooPixelsPerLatUnit(int zoom) {
	// Latitude scale is the longitude scale times 1.52, for example 149 * 1.52 = 226.48 at zoom
	// 10.
	return yahooPixelsPerLonUnit(zoom) * 1.52;
    }

}//class
