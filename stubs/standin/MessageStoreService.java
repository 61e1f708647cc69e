// Stand-in service: the message store of the work chat (/third/message-store/*, JSON), which the app's
// MessageSyncService calls. send: a message into a thread, or to recipients by e-mail (the thread of exactly those
// people is made, with its participants, when there is none); the other participants' chats lists bring it at their sync.
// sync: the user's threads with their participants (by user id), the people of those threads (identities, an identity's
// id being its user's id) and their messages after a given message id; the threads that the user deleted (up to a
// message id) come with it, are kept per user and go back with each thread. change: a thread's new name. Kept in memory.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MessageStoreService {

    static final String PREFIX = "/third/message-store/";
    /** The identities' contact type: reached by e-mail (the app's tiers.ContactType.EMAIL). */
    static final int EMAIL = 4;

    static final class ChatThread {
        final long id;
        String name;
        final Set<Integer> people = new LinkedHashSet<>();
        /** By user: the id of the newest message when the user deleted the thread. */
        final Map<Integer, Long> deletedUpTo = new LinkedHashMap<>();

        ChatThread(long id) {
            this.id = id;
        }
    }

    static final class Message {
        long id;
        long threadId;
        int senderId;
        long sentAt;
        String body;
        boolean reshare;
        JsonArray attachments;
    }

    private final ServiceServer server;
    private final Map<Long, ChatThread> threads = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private long nextThreadId = 1, nextMessageId = 1;

    private MessageStoreService(ServiceServer server) {
        this.server = server;
    }

    static void register(ServiceServer server) {
        MessageStoreService service = server.part(MessageStoreService.class, MessageStoreService::new);
        server.route(PREFIX, service::handle);
    }

    /** The people of the user's chats (the user too), by id. */
    static Set<Integer> peopleOf(ServiceServer server, Accounts.User user) {
        MessageStoreService service = server.part(MessageStoreService.class, MessageStoreService::new);
        Set<Integer> people = new LinkedHashSet<>();
        synchronized (service) {
            for (ChatThread t : service.threads.values()) {
                if (t.people.contains(user.id)) people.addAll(t.people);
            }
        }
        return people;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Accounts.User user = server.accounts.user(exchange);
        if (user == null) {
            Http.sendJson(exchange, 401, "{\"message\":\"not signed in\"}");
            return;
        }
        String op = exchange.getRequestURI().getPath().substring(PREFIX.length());
        JsonObject body = Http.json(exchange);
        JsonObject reply;
        synchronized (this) {
            switch (op) {
                case "send":
                    reply = send(user, body);
                    break;
                case "sync":
                    for (JsonElement d : CoSpaceService.array(body, "deleted")) {
                        ChatThread t = threads.get(d.getAsJsonObject().get("threadId").getAsLong());
                        if (t != null && t.people.contains(user.id)) {
                            t.deletedUpTo.put(user.id, d.getAsJsonObject().get("maxDeletedMessageId").getAsLong());
                        }
                    }
                    reply = sync(user, body.has("afterMessageId") ? body.get("afterMessageId").getAsLong() : 0);
                    break;
                case "change":
                    reply = change(user, body);
                    break;
                default:
                    Http.send(exchange, 404, "text/plain", ("no such path: " + op).getBytes());
                    return;
            }
        }
        Http.sendJson(exchange, reply.has("message") ? 400 : 200, reply);
    }

    /** {threadId} (0: to the recipients) {recipients:[{contactId}]} {body, reshare, attachments} -> {threadId, messageId}. */
    private JsonObject send(Accounts.User sender, JsonObject body) {
        long threadId = body.has("threadId") ? body.get("threadId").getAsLong() : 0;
        ChatThread thread = threads.get(threadId);
        if (thread == null && threadId > 0 || thread != null && !thread.people.contains(sender.id)) {
            return error("No such chat");
        }
        if (thread == null) {
            Set<Integer> people = new LinkedHashSet<>();
            people.add(sender.id);
            for (JsonElement recipient : CoSpaceService.array(body, "recipients")) {
                String address = CoSpaceService.text(recipient.getAsJsonObject(), "contactId");
                Accounts.User to = server.accounts.byName(address);
                if (to == null) {
                    return error("No user with the address " + address);
                }
                people.add(to.id);
            }
            if (people.size() < 2) {
                return error("Add a recipient first");
            }
            for (ChatThread t : threads.values()) {
                if (t.people.equals(people)) thread = t;
            }
            if (thread == null) {
                thread = new ChatThread(nextThreadId++);
                thread.people.addAll(people);
                threads.put(thread.id, thread);
            }
        }
        Message m = new Message();
        m.id = nextMessageId++;
        m.threadId = thread.id;
        m.senderId = sender.id;
        m.sentAt = System.currentTimeMillis();
        m.body = CoSpaceService.text(body, "body");
        m.reshare = body.has("reshare") && body.get("reshare").getAsBoolean();
        m.attachments = CoSpaceService.array(body, "attachments");
        messages.add(m); // no socket notice: none of the app's message types opens a chat, which its chats list brings
        JsonObject reply = new JsonObject();
        reply.addProperty("threadId", thread.id);
        reply.addProperty("messageId", m.id);
        return reply;
    }

    /** The user's threads, their people and their messages after afterMessageId. */
    private JsonObject sync(Accounts.User user, long afterMessageId) {
        JsonArray threadList = new JsonArray();
        Set<Integer> people = new LinkedHashSet<>();
        for (ChatThread t : threads.values()) {
            if (!t.people.contains(user.id)) continue;
            JsonObject thread = new JsonObject();
            thread.addProperty("id", t.id);
            thread.addProperty("name", t.name);
            JsonArray participants = new JsonArray();
            t.people.forEach(participants::add);
            thread.add("participants", participants);
            long max = 0;
            for (Message m : messages) {
                if (m.threadId == t.id) max = m.id;
            }
            thread.addProperty("maxMessageId", max);
            thread.addProperty("maxDeletedMessageId", t.deletedUpTo.getOrDefault(user.id, 0L));
            threadList.add(thread);
            people.addAll(t.people);
        }
        JsonArray identities = new JsonArray();
        for (int id : people) {
            Accounts.User person = server.accounts.byId(id);
            JsonObject identity = new JsonObject();
            identity.addProperty("id", id);
            identity.addProperty("userId", id);
            identity.addProperty("contactId", person.username);
            identity.addProperty("contactType", EMAIL);
            identity.addProperty("name", person.name);
            identities.add(identity);
        }
        JsonArray messageList = new JsonArray();
        for (Message m : messages) {
            if (m.id <= afterMessageId || !threads.get(m.threadId).people.contains(user.id)) continue;
            JsonObject message = new JsonObject();
            message.addProperty("id", m.id);
            message.addProperty("threadId", m.threadId);
            message.addProperty("senderId", m.senderId);
            message.addProperty("sentAt", m.sentAt);
            message.addProperty("body", m.body);
            message.addProperty("reshare", m.reshare);
            message.add("attachments", m.attachments);
            messageList.add(message);
        }
        JsonObject reply = new JsonObject();
        reply.add("threads", threadList);
        reply.add("identities", identities);
        reply.add("messages", messageList);
        return reply;
    }

    /** {threadId, stringValue}: names the user's thread. */
    private JsonObject change(Accounts.User user, JsonObject body) {
        ChatThread thread = threads.get(body.has("threadId") ? body.get("threadId").getAsLong() : 0);
        if (thread == null || !thread.people.contains(user.id)) {
            return error("No such chat");
        }
        if (body.has("stringValue")) {
            thread.name = CoSpaceService.text(body, "stringValue");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("threadId", thread.id);
        return reply;
    }

    private static JsonObject error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", message);
        return reply;
    }
}
