/*
 * Stand-in for the kXML-RPC client that the MIDlet was built with; no registry serves it. It hands
 * each call on to the Apache XML-RPC client, so the call really goes over HTTP and the answer comes
 * back as the XML-RPC types (Boolean, Integer, String, byte[] for base64).
 */
package org.kxmlrpc;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class XmlRpcClient {

    private final org.apache.xmlrpc.client.XmlRpcClient client = new org.apache.xmlrpc.client.XmlRpcClient();

    public XmlRpcClient(String url) {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        try {
            config.setServerURL(new URL(url));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(url);
        }
        client.setConfig(config);
    }

    public Object execute(String method, Vector params) throws Exception {
        return client.execute(method, params);
    }
}
