/*
 * Message carrying a binary payload; the array is stored as given, not copied.
 */
package websocket;

public class BinaryMessage extends WebSocketMessage {

    public byte[] data;

    BinaryMessage(byte[] data) {
        this.data = data;
    }
}
