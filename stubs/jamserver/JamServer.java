/*
 * Stand-in for the jam server that CommunicationThread calls at
 * http://rpc.example:8080/bossRpc/surfer; the real one can't be had. An Apache XML-RPC web server
 * on loopback port 8080 serves the handler RequestHandler. Start it with
 * java -cp ... jamserver.JamServer
 */
package jamserver;

import java.net.InetAddress;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;

public class JamServer {

    public static final int PORT = 8080;

    public static WebServer start() throws Exception {
        WebServer server = new WebServer(PORT, InetAddress.getLoopbackAddress());
        PropertyHandlerMapping mapping = new PropertyHandlerMapping();
        mapping.addHandler("RequestHandler", RequestHandler.class);
        server.getXmlRpcServer().setHandlerMapping(mapping);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Jam server listening on loopback port " + PORT);
    }
}
