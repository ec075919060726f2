/*
 * Turns a character stream of NMEA sentences into a GeoLocation. decode reads CR-terminated lines
 * and splits them on commas with tokenize. It skips every sentence except $GPRMC and converts that
 * one's fields with decimalLat, decimalLon and getCal. Each call consumes the stream up to and
 * including the first RMC sentence, so repeated calls move forward through the feed.
 */
package midlet.gps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public final class NMEADecoder {

    private NMEADecoder() {
        // shouldn't be instantiated!
    }

    /**
     * reads the NMEA-formatted GPS (RMC only) data sequences from the inut stream and
     * decodes it and returns GeoLocation object!
     */
    public static GeoLocation decode(InputStream in) throws GeoException {

        // A new reader is made on every call and wraps the caller's stream with the platform's
        // default encoding.
        InputStreamReader reader=new InputStreamReader(in);
        StringBuffer buff=new StringBuffer();
        String[] toks=null;
        int ch;

        while(true) {
            do {
                try {
                    // Reads one character at a time up to a CR (0x0D) or end of stream; the LF
                    // after a CR starts the next line and is removed by trim.
                    ch=reader.read();
                    if (ch==-1) {break;}
                    buff.append((char) ch);
                }
                catch(IOException ioe) {
                    throw new GeoException(ioe.getMessage());
                }
            }
            while (ch!=0x0D);

            toks=NMEADecoder.tokenize(buff.toString().trim(),',');

            // End of stream is checked after tokenizing, so a partial last line is discarded; the
            // error has status GEO_UNKNOWN, which stops the ExternalGeoProvider thread.
            if (ch==-1)
                throw new GeoException("GPS connection lost");

            // read till RMC data is avaialble
            if (toks.length>0&&toks[0].equals("$GPRMC")) {
                // RMC fields are: 1 time as hhmmss, 2 status, 3 and 4 latitude and hemisphere, 5
                // and 6 longitude and hemisphere, 7 speed in knots, and 9 date as ddmmyy; status V
                // means there is no valid fix.
                if (toks[2].equals("V")) // invalid data
                    throw new GeoException(GeoException.GEO_OUT_OF_SERVICE,"GPS out of service");
                
                double latitude=decimalLat(toks[3]);
                if (toks[4].equals("S"))
                    latitude*=-1;

                double longitude=decimalLon(toks[5]);
                if (toks[6].equals("W"))
                    longitude*=-1;

                double speed=0;
                if (toks.length>7&&toks[7].length()>0)
                    speed=Double.parseDouble(toks[7])*.5144444; //knots to m/s

                Calendar dt=null;
                if (toks.length>9&&toks[1].length()>0&&toks[9].length()>0)
                    dt=NMEADecoder.getCal(toks[1],toks[9]);
                
                return new GeoLocation(0,latitude,longitude,dt,speed);
            }
            // Drops lines that are not RMC and keeps reading.
            buff=new StringBuffer();
        }
    }

    private static Calendar getCal(String time,String date) {
        // Fields not set below, such as milliseconds, keep the current clock value.
        Calendar dt=Calendar.getInstance();
        dt.setTimeZone(TimeZone.getTimeZone("GMT"));

        // The time 123519 becomes 12, 35 and 19 for hour, minute and second.
        dt.set(Calendar.HOUR_OF_DAY,Integer.parseInt(time.substring(0,2)));
        dt.set(Calendar.MINUTE,Integer.parseInt(time.substring(2,4)));
        dt.set(Calendar.SECOND,Integer.parseInt(time.substring(4,6)));
        dt.set(Calendar.DATE,Integer.parseInt(date.substring(0,2)));
        dt.set(Calendar.MONTH,Integer.parseInt(date.substring(2,4))-1);
        // The two-digit year is read as 2000 plus its value, and the month is shifted down by one
        // to Calendar's zero-based range.
        dt.set(Calendar.YEAR,Integer.parseInt(date.substring(4,6))+2000);
        
        return dt;
    }

    /**
     * Splits on ch, so "$GPRMC,123519,A" yields $GPRMC, 123519 and A, and "A,,B" yields A, an empty
     * token and B; an empty string yields no tokens, because i starts at 1 and the tail is added
     * only when i does not exceed the length.
     */
    private static String[] tokenize(String str,char ch) {
        Vector toks=new Vector();
        int i,j=0;

        for (i=1;i<str.length();i++) {
            if (str.charAt(i)==ch) {
                toks.addElement(str.substring(j,i));
                j=i+1;
            }
        }
        if (i<=str.length()) toks.addElement(str.substring(j,i));

        String[] ret=new String[toks.size()];
        for (i=0;i<ret.length;i++)
            ret[i]=(String)toks.elementAt(i);

        return ret;
    }

    // converts lat=XXYY.ZZZ to decimal value
    private static double decimalLat(String val) {
        double degrees=0,minutes=0;

        // Two degree digits, then minutes: 4807.038 gives 48 + 7.038/60 = 48.1173.
        degrees=Double.parseDouble(val.substring(0,2));
        minutes=Double.parseDouble(val.substring(2,val.length()))/60;

        return degrees+minutes;
    }

    // converts lon=XXXYY.ZZZ to decimal value
    private static double decimalLon(String val) {
        double degrees=0,minutes=0;

        // Three degree digits, then minutes: 01131.000 gives 11 + 31/60 = 11.5167.
        degrees=Double.parseDouble(val.substring(0,3));
        minutes=Double.parseDouble(val.substring(3,val.length()))/60;

        return degrees+minutes;
    }

}
