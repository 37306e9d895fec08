// Stand-in for the premium SMS gateway (a billing service, not rebuilt here). MicroEmulator opens
// "sms://" addresses through this class. Unpaid is the only state a run of the game can reach:
// every send fails with an IOException. Only a test's own call to setPaid(true) lets sends through;
// they are then kept in sent as "address text".
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    public static final Vector<String> sent = new Vector<>();
    private static boolean paid;
    private String address;

    public static void setPaid(boolean value) {
        paid = value;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        Connection connection = new Connection();
        connection.address = name.substring("sms://".length());
        return connection;
    }

    /**
     * Ignores type, where WMA throws IllegalArgumentException for an unknown one.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (!paid) {
            throw new IOException("SMS gateway: premium message not paid");
        }
        sent.addElement(address + " " + ((Text) message).text);
    }

    /**
     * Does nothing, so a later paid send still succeeds, unlike WMA, which throws IOException.
     */
    public void close() {
    }

    private static final class Text implements TextMessage {
        String text;

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
