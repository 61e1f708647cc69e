// Stand-in service: the versions of rich-text notes (/third/rte/version/**): each note's stored versions, newest
// first, paged by time; restoring one stores it again as the newest version, marked with the time of the version it
// came from. Versions are stored by record(...), which the note store calls when it saves a note's content.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class RteVersionService {

    static final String PREFIX = "/third/rte/version/";

    /** A stored version: NoteVersion's fields, and the content it holds. */
    static final class Version {
        final long ts;
        final String snapshot;
        final String content;
        final String desc;
        final Accounts.User author;

        Version(long ts, String snapshot, String content, String desc, Accounts.User author) {
            this.ts = ts;
            this.snapshot = snapshot;
            this.content = content;
            this.desc = desc;
            this.author = author;
        }
    }

    private final ServiceServer server;
    /** Each user's notes' versions, oldest first, by note guid. */
    private final Map<Integer, Map<String, List<Version>>> versions = new HashMap<>();
    private long lastTs;

    private RteVersionService(ServiceServer server) {
        this.server = server;
    }

    static void register(ServiceServer server) {
        RteVersionService service = server.part(RteVersionService.class, RteVersionService::new);
        server.route(PREFIX, service::handle);
    }

    /** Stores {@code content} as the newest version of note {@code noteGuid} of {@code user}; returns its snapshot id. */
    public static String record(ServiceServer server, Accounts.User user, String noteGuid, String content) {
        RteVersionService service = server.part(RteVersionService.class, RteVersionService::new);
        synchronized (service) {
            return service.store(user, noteGuid, content, null);
        }
    }

    private String store(Accounts.User user, String noteGuid, String content, String desc) {
        long ts = Math.max(System.currentTimeMillis(), lastTs + 1);
        lastTs = ts;
        Version v = new Version(ts, UUID.randomUUID().toString(), content, desc, user);
        notes(user).computeIfAbsent(noteGuid, k -> new ArrayList<>()).add(v);
        return v.snapshot;
    }

    private Map<String, List<Version>> notes(Accounts.User user) {
        return versions.computeIfAbsent(user.id, k -> new HashMap<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Accounts.User user = server.accounts.user(exchange);
        if (user == null) {
            Http.sendJson(exchange, 401, message("not signed in"));
            return;
        }
        // list/{shardID}/{guid}/offset/{timestamp}/limit/{pageSize} or restore/{shardID}/{guid}/{snapshot}
        String[] parts = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        JsonObject body = Http.json(exchange);
        synchronized (this) {
            if (parts.length == 7 && parts[0].equals("list") && parts[3].equals("offset") && parts[5].equals("limit")) {
                List<Version> all = notes(user).getOrDefault(parts[2], Collections.emptyList());
                long before = Long.parseLong(parts[4]);
                int limit = Integer.parseInt(parts[6]);
                JsonArray page = new JsonArray();
                for (int i = all.size() - 1; i >= 0 && page.size() < limit; i--) {
                    if (all.get(i).ts < before) page.add(json(all.get(i)));
                }
                JsonObject reply = new JsonObject();
                reply.add("data", page);
                Http.sendJson(exchange, 200, reply);
            } else if (parts.length == 4 && parts[0].equals("restore")) {
                Version from = null;
                for (Version v : notes(user).getOrDefault(parts[2], Collections.emptyList())) {
                    if (v.snapshot.equals(parts[3])) from = v;
                }
                if (from == null) {
                    Http.sendJson(exchange, 404, message("no such version"));
                    return;
                }
                JsonObject desc = new JsonObject();
                desc.addProperty("ts", body.has("ts") ? body.get("ts").getAsLong() : from.ts);
                desc.addProperty("type", "restore");
                String snapshot = store(user, parts[2], from.content, desc.toString());
                JsonObject reply = new JsonObject();
                reply.addProperty("snapshot", snapshot);
                Http.sendJson(exchange, 200, reply);
            } else {
                Http.sendJson(exchange, 404, message("no such version call"));
            }
        }
    }

    /** NoteVersion. */
    private static JsonObject json(Version v) {
        JsonObject o = new JsonObject();
        o.addProperty("ts", v.ts);
        o.addProperty("snapshot", v.snapshot);
        if (v.desc != null) o.addProperty("desc", v.desc);
        JsonArray users = new JsonArray();
        JsonObject author = new JsonObject();
        author.addProperty("userID", String.valueOf(v.author.id));
        author.addProperty("name", v.author.name);
        users.add(author);
        o.add("userInfos", users);
        return o;
    }

    private static JsonObject message(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("message", msg);
        return o;
    }
}
