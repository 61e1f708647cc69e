/*
 * Message carrying a byte payload. The no-argument form leaves data null, so readers must allow
 * for a missing payload.
 */
package websocket;

public class DataMessage extends WebSocketMessage {

    public byte[] data;

    DataMessage() {
        this.data = null;
    }

    DataMessage(byte[] data) {
        this.data = data;
    }
}
