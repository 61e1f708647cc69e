package websocket;

/**
 * Carries no data. The type alone is the message.
 */
public class EmptyMessage extends com.balysv.materialmenu.b_2 {
}
