// Stand-in for the WMA (JSR 120) MessageConnection type, which no package registry serves: only
// the members the game's code calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Lacks WMA's receive, setMessageListener and numberOfSegments.
 */
public interface MessageConnection extends Connection {

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
