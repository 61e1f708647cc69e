package websocket;

import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.ByteString;

/**
 * A websocket connection to one server endpoint (over OkHttp) that tells its listener what
 * happens on it. reconnect drops the current socket and opens a new one to the same endpoint.
 */
public class WebSocketClient {

    /** Debug flags of the websocket classes; 0 when none is set. */
    static int flags;

    private final OkHttpClient httpClient = new OkHttpClient();
    private final ServerEndpoint endpoint;
    private final WebSocketListener listener;
    private okhttp3.WebSocket socket;

    public WebSocketClient(ServerEndpoint endpoint, WebSocketListener listener) {
        this.endpoint = endpoint;
        this.listener = listener;
    }

    /** Opens the socket to the endpoint's URI, asking for its protocols. */
    public synchronized void connect() {
        Request.Builder request = new Request.Builder().url(endpoint.getUri().toString());
        if (endpoint.getProtocols() != null && endpoint.getProtocols().length > 0) {
            request.header("Sec-WebSocket-Protocol", TextUtils.join(",", endpoint.getProtocols()));
        }
        socket = httpClient.newWebSocket(request.build(), new okhttp3.WebSocketListener() {
            private boolean opened;

            @Override
            public void onOpen(okhttp3.WebSocket webSocket, Response response) {
                opened = true;
                listener.onOpen();
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                listener.onMessage(text);
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
                listener.onBinaryMessage(bytes.toByteArray());
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                listener.onClose(WebSocketListener.CloseReason.NORMAL, reason);
                listener.onClosed();
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
                listener.onClose(opened ? WebSocketListener.CloseReason.CONNECTION_LOST
                        : WebSocketListener.CloseReason.CANNOT_CONNECT, t.getMessage());
            }
        });
    }

    /** Drops the current socket, if any, and connects again. */
    public synchronized void reconnect() {
        if (socket != null) {
            socket.cancel();
        }
        connect();
    }
}
