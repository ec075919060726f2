/*
 * Stand-in for the Bluetooth GPS receiver, a device that no registry serves: a program on
 * BlueCove's emulated Bluetooth stack (bluecove-emu) that offers a serial-port (btspp) service and
 * keeps sending an NMEA $GPRMC sentence for a fixed position, the first at once, then about once a
 * second, to the phone that connects. Its position comes from the command line:
 * java -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistry=true gpsdevice.GpsReceiver LAT LON
 * (degrees; south and west negative). With bluecove.emu.rmiRegistry=true it also hosts the
 * emulated air, which other JVMs reach on loopback through bluecove-emu's RMI registry.
 */
package gpsdevice;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public class GpsReceiver {

    private static final UUID SERIAL_PORT = new UUID(0x1101);

    public static void main(String[] args) throws IOException {
        serve(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
    }

    /**
     * Offers the service on this thread's Bluetooth stack and serves one phone at a time, like a
     * serial port, until the stack shuts down.
     */
    public static void serve(double latitude, double longitude) throws IOException {
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) MicroeditionConnector
                .open("btspp://localhost:" + SERIAL_PORT + ";name=GPS receiver");
        System.out.println("GPS receiver ready at " + latitude + "," + longitude);
        while (true) {
            send(notifier.acceptAndOpen(), latitude, longitude);
        }
    }

    private static void send(StreamConnection conn, double latitude, double longitude) {
        try {
            OutputStream out = conn.openOutputStream();
            while (true) {
                out.write(rmc(new Date(), latitude, longitude).getBytes("US-ASCII"));
                out.flush();
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException e) {
            // the phone went away
        } finally {
            try {
                conn.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * One RMC sentence: time, status A, latitude ddmm.mmmm, longitude dddmm.mmmm, speed and
     * course 0, date, and the checksum of the characters between $ and *.
     */
    static String rmc(Date time, double latitude, double longitude) {
        SimpleDateFormat format = new SimpleDateFormat("HHmmss,'A,'", Locale.ROOT);
        SimpleDateFormat date = new SimpleDateFormat(",'0.0,0.0,'ddMMyy',,'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        String body = "GPRMC," + format.format(time)
                + degrees(latitude, 2) + (latitude < 0 ? ",S," : ",N,")
                + degrees(longitude, 3) + (longitude < 0 ? ",W" : ",E") + date.format(time);
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum ^= body.charAt(i);
        }
        return String.format(Locale.ROOT, "$%s*%02X\r\n", body, sum);
    }

    private static String degrees(double value, int digits) {
        value = Math.abs(value);
        int whole = (int) value;
        return String.format(Locale.ROOT, "%0" + digits + "d%07.4f", whole, (value - whole) * 60);
    }
}
