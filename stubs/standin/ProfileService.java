// Stand-in service: public user profiles and groups (/third/profile/**): each user's nickname, avatar, introduction
// and background image, read and set by the user, and read by id for others (also as fetchUsersInfoById's
// nicknames); a nickname set here is the name that discovery shows; the user's contacts (fetchContactedUserList) are the
// people of the user's chats, spaces and note shares. Joining by a
// co-space's link (join-group) and applying for a note go to the space's or note's owner as a message (MessageSocket);
// a join answers no share key (the app says the request waits for the owner's approval), a member's join the space's
// share key with alreadyMember, and a join to no space an error.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class ProfileService {

    static final class Profile {
        String avatarUrl;
        String backgroundImageUrl;
        String introduction;
        final long registerTime = System.currentTimeMillis();
    }

    private final ServiceServer server;
    /** The users that have called, by id, with their profiles. */
    private final Map<Integer, Accounts.User> users = new HashMap<>();
    private final Map<Integer, Profile> profiles = new HashMap<>();

    private ProfileService(ServiceServer server) {
        this.server = server;
    }

    static void register(ServiceServer server) {
        ProfileService service = server.part(ProfileService.class, ProfileService::new);
        server.route("/third/profile/", service::handle);
    }

    /** The background image that user {@code userId} set on the profile (null: none), which the home page shows. */
    static String backgroundOf(ServiceServer server, int userId) {
        ProfileService service = server.part(ProfileService.class, ProfileService::new);
        synchronized (service) {
            Profile p = service.profiles.get(userId);
            return p == null ? null : p.backgroundImageUrl;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = Http.params(exchange);
        JsonObject body = Http.json(exchange);
        // fetchUsersInfoById and fetchContactedUserList send the token in the body or the query
        Accounts.User user = server.accounts.user(exchange);
        if (user == null) user = server.accounts.byToken(body.has("token") ? text(body, "token") : params.get("token"));
        if (user == null) {
            Http.sendJson(exchange, 401, message("not signed in"));
            return;
        }
        synchronized (this) {
            users.put(user.id, user);
            if (path.endsWith("/public-user-profile")) {
                Profile mine = profiles.computeIfAbsent(user.id, k -> new Profile());
                if (body.has("nickname") && !body.get("nickname").isJsonNull()) user.name = body.get("nickname").getAsString();
                if (body.has("isAvatarUrlSet") && body.get("isAvatarUrlSet").getAsBoolean()) mine.avatarUrl = text(body, "avatarUrl");
                if (body.has("isBackgroundImageUrlSet") && body.get("isBackgroundImageUrlSet").getAsBoolean()) {
                    mine.backgroundImageUrl = text(body, "backgroundImageUrl");
                }
                if (body.has("introduction")) mine.introduction = text(body, "introduction");
                JsonObject reply = new JsonObject();
                reply.add("userProfile", profile(user));
                Http.sendJson(exchange, 200, reply);
            } else if (path.endsWith("/public-user-profiles")) {
                JsonArray data = new JsonArray();
                for (JsonElement id : CoSpaceService.array(body, "userIds")) {
                    Accounts.User other = users.get(id.getAsInt());
                    if (other != null) data.add(profile(other));
                }
                JsonObject reply = new JsonObject();
                reply.add("data", data);
                Http.sendJson(exchange, 200, reply);
            } else if (path.endsWith("/fetchUsersInfoById")) {
                JsonArray data = new JsonArray();
                for (JsonElement id : CoSpaceService.array(body, "Id")) {
                    Accounts.User other = users.get(id.getAsInt());
                    if (other == null) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", String.valueOf(other.id));
                    o.addProperty("nickName", other.name);
                    data.add(o);
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("code", 0);
                reply.add("data", data);
                Http.sendJson(exchange, 200, reply);
            } else if (path.endsWith("/fetchContactedUserList")) {
                // the people the user has been in touch with: the user's chats, spaces and note shares; a page of them
                Set<Integer> ids = new LinkedHashSet<>(MessageStoreService.peopleOf(server, user));
                ids.addAll(CoSpaceService.peopleOf(server, user));
                ids.addAll(NoteShareService.peopleOf(server, user));
                ids.remove(user.id);
                JsonArray contacted = new JsonArray();
                int offset = params.containsKey("offset") ? Integer.parseInt(params.get("offset")) : 0;
                int pageSize = params.containsKey("pageSize") ? Integer.parseInt(params.get("pageSize")) : ids.size();
                ids.stream().skip(offset).limit(pageSize).map(server.accounts::byId).forEach(other -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", String.valueOf(other.id));
                    o.addProperty("nickName", other.name);
                    o.addProperty("email", other.username);
                    o.addProperty("iconUrl", profiles.computeIfAbsent(other.id, k -> new Profile()).avatarUrl);
                    o.addProperty("phone", other.phone);
                    contacted.add(o);
                });
                JsonObject data = new JsonObject();
                data.addProperty("totalCount", ids.size());
                data.add("contactedUsers", contacted);
                JsonObject reply = new JsonObject();
                reply.addProperty("code", 200); // the sharing screen reads 200 as an answer
                reply.add("data", data);
                Http.sendJson(exchange, 200, reply);
            } else if (path.endsWith("/join-group")) {
                JsonObject reply = CoSpaceService.requestToJoin(server, user, params.get("spaceId")); // the space link's
                if (reply == null || reply.has("refusal")) {
                    String why = reply == null ? "This space does not exist or was deleted" : reply.get("refusal").getAsString();
                    Http.send(exchange, 404, "text/plain", why.getBytes(StandardCharsets.UTF_8));
                } else {
                    Http.sendJson(exchange, 200, reply); // without a share key the request waits for the owner's approval
                }
            } else if (path.endsWith("/apply-for-note")) {
                Accounts.User owner = NoteStoreData.of(server).ownerOf(params.get("guid"));
                if (owner != null && owner.id != user.id) {
                    MessageSocket.of(server).push(owner.id, MessageSocket.NOTE, MessageSocket.data("1", params.get("guid"), user,
                            "Request to read a note", user.name + " asks to read your note"));
                }
                Http.sendJson(exchange, 200, new JsonObject());
            } else {
                Http.sendJson(exchange, 404, message("no such profile call"));
            }
        }
    }

    /** The avatar that the user set in the profile, or null (discovery's recommended authors show it). */
    static String avatarUrl(ServiceServer server, Accounts.User u) {
        ProfileService service = server.part(ProfileService.class, ProfileService::new);
        synchronized (service) {
            Profile p = service.profiles.get(u.id);
            return p == null ? null : p.avatarUrl;
        }
    }

    /** CommonUserInfo (and UserProFile). */
    private JsonObject profile(Accounts.User u) {
        Profile p = profiles.computeIfAbsent(u.id, k -> new Profile());
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("encryptedUserId", String.valueOf(u.id));
        o.addProperty("nickname", u.name);
        o.addProperty("avatarUrl", p.avatarUrl);
        o.addProperty("backgroundImageUrl", p.backgroundImageUrl);
        o.addProperty("introduction", p.introduction);
        o.addProperty("registerTime", p.registerTime);
        return o;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject message(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("message", msg);
        return o;
    }
}
