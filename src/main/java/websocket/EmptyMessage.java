/*
 * Message type with no fields, told apart only by its class.
 */
package websocket;

public class EmptyMessage extends WebSocketMessage {
}
