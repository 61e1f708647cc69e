/*
 * Checked exception for WebSocket failures, with an optional underlying cause kept for chaining.
 */
package websocket;

public class WebSocketException extends Exception {

	private static final long	serialVersionUID	= 1L;

	public WebSocketException(String message) {
		super(message);
	}

	public WebSocketException(String message, Throwable cause) {
		super(message, cause);
	}

}
