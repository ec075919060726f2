/*
 * Stand-in for the phone's Wireless Messaging API (JSR-120), which no registry serves: see
 * org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

public interface Message {

    void setAddress(String address);
}
