package websocket;

/**
 * Base type of the messages passed between the websocket reader, writer and handler
 * (websocket.DataMessage, EmptyMessage, ServerEndpoint, CloseFrame, ErrorMessage, BinaryMessage).
 * It carries nothing itself; the subclass says what the message is.
 */
public class WebSocketMessage {
}
