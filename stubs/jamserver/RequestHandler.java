/*
 * The jam server stand-in's handler (see JamServer): the four calls of CommunicationThread, on jams
 * kept in memory while the server runs. requestJam answers every jam it holds as the XML that
 * JamListParser reads; the MIDlet filters them by its own search radius.
 */
package jamserver;

import java.util.ArrayList;
import java.util.List;

public class RequestHandler {

    private static final List<String[]> jams = new ArrayList<String[]>();
    private static int lastId;

    // the fields of a jam, in the order of the calls' parameters
    private static final String[] TAGS = {"latitude", "longitude", "user", "description", "phone", "id"};

    public byte[] requestJam(String latitude, String longitude) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<jams>\n");
        synchronized (jams) {
            for (String[] jam : jams) {
                xml.append("<jam>");
                for (int i = TAGS.length - 1; i >= 0; i--) {
                    if (jam[i].length() > 0) {
                        xml.append('<').append(TAGS[i]).append('>').append(escape(jam[i]))
                                .append("</").append(TAGS[i]).append('>');
                    }
                }
                xml.append("</jam>\n");
            }
        }
        return xml.append("</jams>\n").toString().getBytes("UTF-8");
    }

    public boolean reportJam(String latitude, String longitude, String user_id, String description, String phone) {
        synchronized (jams) {
            jams.add(new String[]{latitude, longitude, user_id, description, phone, String.valueOf(++lastId)});
        }
        return true;
    }

    public boolean updateJam(String latitude, String longitude, String user_id, String description, String phone,
                             int jam_id) {
        synchronized (jams) {
            int i = indexOf(jam_id);
            if (i >= 0) {
                jams.set(i, new String[]{latitude, longitude, user_id, description, phone, String.valueOf(jam_id)});
            }
            return i >= 0;
        }
    }

    public boolean deleteJam(int jam_id) {
        synchronized (jams) {
            int i = indexOf(jam_id);
            if (i >= 0) {
                jams.remove(i);
            }
            return i >= 0;
        }
    }

    private static int indexOf(int jam_id) {
        for (int i = 0; i < jams.size(); i++) {
            if (jams.get(i)[5].equals(String.valueOf(jam_id))) {
                return i;
            }
        }
        return -1;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
