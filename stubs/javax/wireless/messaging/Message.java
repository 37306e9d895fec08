// Stand-in for the WMA (JSR 120) Message type, which no package registry serves: only what the
// game's code uses.
package javax.wireless.messaging;

/**
 * Empty, unlike WMA's Message, which declares getAddress, setAddress and getTimestamp.
 */
public interface Message {
}
