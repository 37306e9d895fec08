// Stand-in for the WMA (JSR 120) TextMessage type, which no package registry serves: only the
// members the game's code calls.
package javax.wireless.messaging;

/**
 * Lacks getPayloadText, unlike WMA's TextMessage.
 */
public interface TextMessage extends Message {

    void setPayloadText(String text);
}
