/*
 * Message holding the exception behind a failure in its public cause field.
 */
package websocket;

public class ErrorMessage extends WebSocketMessage {

    public Exception cause;

    public ErrorMessage(Exception e) {
        this.cause = e;
    }
}
