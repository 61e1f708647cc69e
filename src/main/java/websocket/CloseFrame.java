/*
 * Close code and optional reason for a closing connection. The no-argument form uses 1011, and any
 * form without a reason leaves it null.
 */
package websocket;

public class CloseFrame extends WebSocketMessage {

    private int code;
    private String reason;

    CloseFrame() {
        this.code = 1011;
        this.reason = null;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    CloseFrame(int code) {
        this.code = code;
        this.reason = null;
    }

    CloseFrame(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }
}
