/*
 * Stand-in for the phone's SMS radio (JSR-120), which neither MicroEmulator nor a registry has.
 * MicroEmulator's Connector opens "sms://..." through this class; send writes each message, its
 * address and its text, to standard output instead of the air.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    public javax.microedition.io.Connection open(String name) throws IOException {
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            private String address;
            private String text;

            public void setAddress(String address) {
                this.address = address;
            }

            public void setPayloadText(String text) {
                this.text = text;
            }

            public String toString() {
                return "SMS to " + address + ": " + text;
            }
        };
    }

    public void send(Message message) throws IOException {
        System.out.println(message);
    }

    public void close() {
    }
}
