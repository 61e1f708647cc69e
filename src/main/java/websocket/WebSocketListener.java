/*
 * Callback interface for connection events: open, text and binary messages, close with a reason
 * and detail, the final closed notice, and raw data.
 */
package websocket;

public interface WebSocketListener {

	void onOpen();

	void onMessage(String payload);

	void onBinaryMessage(byte[] payload);

	void onClose(CloseReason reason, String detail);

	void onClosed();

	void onRawData(byte[] rawData);

	/**
	 * Passed to onClose to tell a normal close from connect, connection, protocol, internal or
	 * server failures, or a reconnect.
	 */
	enum CloseReason {
		NORMAL, CANNOT_CONNECT, CONNECTION_LOST, PROTOCOL_ERROR, INTERNAL_ERROR, SERVER_ERROR, RECONNECT
	}
}
