// Stand-in service: the message socket that the app's WebSocketService keeps open (Java-WebSocket's server, on a free
// port of its own on 127.0.0.1; the service's /ws answers the app's handshake with a redirect to it). A socket is taken
// from a signed-in user only (the token and userId headers). Messages pushed to a user have WebSocketReceiveBean's
// shape ({"id","type","data":{...}}) and stay pending until the app acknowledges them (clientActionType 0); a user's
// pending messages are sent again when the user's socket opens. A user's answer to a request (clientActionType 2 with
// agree "1" or "2") comes back to that user as agree "3" or "4", which the app carries out (the co-space's
// join-request/respond, or a notice to the asker). /third/message/notice/send pushes the notices that the app sends;
// a note request's agreement shares the note with the asker (NoteStoreData.share).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class MessageSocket extends WebSocketServer {

    /** Message types, as the app's readers take them: "1" a note's, "2" a co-space's, "4" a notice with a link (the collector's). */
    public static final String NOTE = "1", SPACE = "2", NOTICE = "4";
    /** The notice types of /third/message/notice/send that the app sends: a note's request agreed, refused. */
    static final int NOTICE_AGREED = 7, NOTICE_REFUSED = 8;

    private final ServiceServer server;
    private final CountDownLatch started = new CountDownLatch(1);
    private int nextId;
    /** Each user's messages not yet acknowledged, by id. */
    private final Map<Integer, Map<String, JsonObject>> pending = new ConcurrentHashMap<>();

    private MessageSocket(ServiceServer server) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.server = server;
        setReuseAddr(true);
    }

    /** The server's message socket, started on first use. */
    public static MessageSocket of(ServiceServer server) {
        return server.part(MessageSocket.class, s -> {
            MessageSocket socket = new MessageSocket(s);
            socket.start();
            try {
                socket.started.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return socket;
        });
    }

    static void register(ServiceServer server) {
        server.route("/ws", exchange -> {
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + of(server).getPort() + "/ws");
            Http.send(exchange, 307, "text/plain", new byte[0]);
        });
        server.route("/third/message/notice/send", exchange -> notice(server, exchange));
    }

    /** A notice that a user's app sends to others (MessageNoticeManager.sendNotice): a note's request answered. */
    private static void notice(ServiceServer server, HttpExchange exchange) throws IOException {
        Accounts.User sender = server.accounts.user(exchange);
        if (sender == null) {
            Http.sendJson(exchange, 401, "{\"message\":\"not signed in\"}");
            return;
        }
        JsonObject body = Http.json(exchange);
        int type = body.has("type") ? body.get("type").getAsInt() : 0;
        String guid = CoSpaceService.text(body, "guid");
        if (type == NOTICE_AGREED || type == NOTICE_REFUSED) {
            for (JsonElement receiver : CoSpaceService.array(body, "receiverIdList")) {
                if (type == NOTICE_AGREED) NoteStoreData.of(server).share(guid, receiver.getAsInt()); // the asker may read it
                of(server).push(receiver.getAsInt(), NOTE, data("2", guid, sender,
                        type == NOTICE_AGREED ? "Note request accepted" : "Note request declined",
                        sender.name + (type == NOTICE_AGREED ? " accepted your request to read the note"
                                : " declined your request to read the note")));
            }
        }
        Http.sendJson(exchange, 200, "{\"code\":0}");
    }

    /** A message's data: msgType ("1" asks the receiver to agree or refuse, "2" names what it tells of), its subject's guid, sender, title, text. */
    public static JsonObject data(String msgType, String guid, Accounts.User sender, String title, String content) {
        JsonObject data = new JsonObject();
        data.addProperty("msgType", msgType);
        data.addProperty("agree", msgType.equals("1") ? "0" : "");
        data.addProperty("guid", guid);
        data.addProperty("senderId", String.valueOf(sender.id));
        data.addProperty("title", title);
        data.addProperty("content", content);
        return data;
    }

    /** Sends a message of type to the user (now, if the user's socket is open, else when it opens). */
    public synchronized void push(int userId, String type, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("id", String.format("%010d", ++nextId));
        message.addProperty("type", type);
        data.addProperty("receiverId", String.valueOf(userId));
        data.addProperty("time", String.valueOf(System.currentTimeMillis()));
        message.add("data", data);
        pending.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(message.get("id").getAsString(), message);
        for (WebSocket socket : getConnections()) {
            Accounts.User user = socket.getAttachment();
            if (user != null && user.id == userId && socket.isOpen()) socket.send(message.toString());
        }
    }

    /** The messages that the user's app has not acknowledged yet. */
    public synchronized int pendingCount(int userId) {
        Map<String, JsonObject> mine = pending.get(userId);
        return mine == null ? 0 : mine.size();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        Accounts.User user = server.accounts.byToken(handshake.getFieldValue("token"));
        if (user == null || !String.valueOf(user.id).equals(handshake.getFieldValue("userId"))) {
            socket.close(1008, "not signed in");
            return;
        }
        socket.setAttachment(user);
        synchronized (this) {
            Map<String, JsonObject> mine = pending.get(user.id);
            if (mine != null) mine.values().forEach(m -> socket.send(m.toString()));
        }
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        Accounts.User user = socket.getAttachment();
        if (user == null) return;
        JsonObject reply = JsonParser.parseString(text).getAsJsonObject();
        JsonObject data = reply.getAsJsonObject("data");
        int action = data.has("clientActionType") ? data.get("clientActionType").getAsInt() : 0;
        if (action == 0) { // an acknowledgement
            synchronized (this) {
                Map<String, JsonObject> mine = pending.get(user.id);
                if (mine != null) mine.remove(CoSpaceService.text(reply, "id"));
            }
        } else if (action == 2) { // the user agreed ("1") or refused ("2"): the user's app is told to carry it out
            String agree = CoSpaceService.text(data, "agree");
            if (!"1".equals(agree) && !"2".equals(agree)) return;
            JsonObject answer = data.deepCopy();
            answer.addProperty("agree", "1".equals(agree) ? "3" : "4");
            answer.addProperty("clientActionType", 0);
            push(user.id, CoSpaceService.text(reply, "type"), answer);
        }
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        if (socket == null) e.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    void close() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
