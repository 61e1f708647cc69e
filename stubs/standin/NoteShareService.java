// Stand-in service: whom a single note is shared with (/third/privilege/saveSharedPrivilege and
// fetchValidSharedPrivilegeList). saveSharedPrivilege keeps, per note guid, each recipient of its saveData
// ({"recipientList":[{"userId" or "email" or "phone", "privilege"}]}, privilege being the app's SharingPrivilege
// ordinal: 0 unshares, 1-3 read, modify, full access) with the user who shared; fetchValidSharedPrivilegeList answers
// the note's members that hold a privilege, registered users with their name and e-mail.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class NoteShareService {

    static final class Member {
        int userId; // 0 for an e-mail or phone number that no user has
        String email;
        int privilege;
        int sharerId;
    }

    private final ServiceServer server;
    /** Each note's members by guid, keyed by user id or, for one who is no user, by e-mail or phone. */
    private final Map<String, Map<String, Member>> members = new HashMap<>();

    private NoteShareService(ServiceServer server) {
        this.server = server;
    }

    static void register(ServiceServer server) {
        NoteShareService service = server.part(NoteShareService.class, NoteShareService::new);
        server.route("/third/privilege/saveSharedPrivilege", service::save);
        server.route("/third/privilege/fetchValidSharedPrivilegeList", service::fetch);
    }

    /** Whom the user shared a note with and who shared one with the user, by id. */
    static Set<Integer> peopleOf(ServiceServer server, Accounts.User user) {
        NoteShareService service = server.part(NoteShareService.class, NoteShareService::new);
        Set<Integer> people = new LinkedHashSet<>();
        synchronized (service) {
            for (Map<String, Member> note : service.members.values()) {
                for (Member m : note.values()) {
                    if (m.sharerId == user.id && m.userId != 0) people.add(m.userId);
                    if (m.userId == user.id) people.add(m.sharerId);
                }
            }
        }
        return people;
    }

    private void save(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.params(exchange);
        Accounts.User user = server.accounts.byToken(params.get("token"));
        String guid = params.get("guid");
        if (user == null || guid == null || params.get("saveData") == null) {
            Http.sendJson(exchange, 200, reply(user == null ? 401 : 400, user == null ? "not signed in" : "no note or recipients"));
            return;
        }
        JsonElement list = JsonParser.parseString(params.get("saveData")).getAsJsonObject().get("recipientList");
        synchronized (this) {
            Map<String, Member> note = members.computeIfAbsent(guid, k -> new LinkedHashMap<>());
            for (JsonElement e : list == null ? new JsonArray() : list.getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                Accounts.User to = r.has("userId") ? server.accounts.byId(r.get("userId").getAsInt())
                        : r.has("email") ? server.accounts.byName(r.get("email").getAsString())
                        : r.has("phone") ? server.accounts.byPhone(r.get("phone").getAsString()) : null;
                String address = r.has("email") ? r.get("email").getAsString() : r.has("phone") ? r.get("phone").getAsString() : null;
                if (to == null && address == null) continue;
                String key = to != null ? "u" + to.id : address.toLowerCase();
                int privilege = r.has("privilege") ? r.get("privilege").getAsInt() : 1;
                if (privilege <= 0) {
                    note.remove(key);
                    continue;
                }
                Member m = note.computeIfAbsent(key, k -> new Member());
                m.userId = to != null ? to.id : 0;
                m.email = to != null ? to.username : address;
                m.privilege = privilege;
                m.sharerId = user.id;
            }
        }
        Http.sendJson(exchange, 200, reply(200, "ok"));
    }

    private void fetch(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.params(exchange);
        Accounts.User user = server.accounts.byToken(params.get("token"));
        if (user == null) {
            Http.sendJson(exchange, 200, reply(401, "not signed in"));
            return;
        }
        JsonArray list = new JsonArray();
        synchronized (this) {
            for (Member m : members.getOrDefault(params.get("guid"), new HashMap<>()).values()) {
                Accounts.User u = m.userId == 0 ? null : server.accounts.byId(m.userId);
                JsonObject o = new JsonObject();
                o.addProperty("recipientUserId", m.userId);
                o.addProperty("displayName", u != null ? u.name : m.email);
                o.addProperty("email", m.email);
                o.addProperty("sharerUserId", String.valueOf(m.sharerId));
                o.addProperty("privilege", m.privilege);
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("memberships", list);
        JsonObject o = reply(200, "ok");
        o.add("data", data);
        Http.sendJson(exchange, 200, o);
    }

    private static JsonObject reply(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("success", code == 200);
        o.addProperty("msg", msg);
        return o;
    }
}
