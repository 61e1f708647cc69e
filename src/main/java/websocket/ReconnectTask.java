/*
 * Runnable that logs and then calls reconnect on the client given at construction. It can be
 * handed to a thread or scheduler to reconnect later.
 */
package websocket;

import android.util.Log;

class ReconnectTask implements Runnable {


    final WebSocketClient client;

    ReconnectTask(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        int flags = WebSocketClient.flags;
        Log.d("no.d", "WebSocket reconnecting...");
        client.reconnect();
    }
}
