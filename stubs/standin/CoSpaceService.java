// Stand-in service: cooperation spaces (/third/co-space/v1/**): each space with its owner, members, notebooks, notes
// and tombstones, kept in memory; a user sees the spaces that the user owns or was invited to (by user id or e-mail)
// or joined by the space's link once the owner agreed (the request and the answers go as messages: MessageSocket).
// Replies carry the app's envelope {"commonResponse": {"status": 0, "msg": ""}} and the fields of its co-space beans.
// The note store (NoteStoreService) serves a space's active notes to the space's members through spaceNoteOwner.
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
import java.util.UUID;

final class CoSpaceService {

    static final String PREFIX = "/third/co-space/v1/";
    static final int NOT_SIGNED_IN = 1001, NO_SUCH_SPACE = 11001, NOT_ALLOWED = 11003, NO_SUCH_ITEM = 11004;
    /** Tombstone types, as the app's TombstoneProto reads them. */
    static final int SPACE = 1, NOTEBOOK = 2, NOTE = 3, MEMBER = 4;
    /** The customData kinds of space notices that the app reads (WebSocketVelviTraBean): a member removed, a space deleted. */
    static final int REMOVED = 8, DELETED = 9;

    static final class Space {
        final String guid = UUID.randomUUID().toString();
        final Accounts.User owner;
        String name;
        boolean active = true;
        int joinPermission;
        final long createTime = System.currentTimeMillis();
        long updateTime = createTime;
        int usn, spaceUsn, notebooksUsn, notesUsn, membersUsn, tombstonesUsn;
        /** Members by user id (or by e-mail until that user signs in), with their roles. */
        final Map<String, Integer> members = new LinkedHashMap<>();
        final Map<String, Notebook> notebooks = new LinkedHashMap<>();
        final Map<String, Note> notes = new LinkedHashMap<>();
        final List<JsonObject> tombstones = new ArrayList<>();
        /** The ids of the users who asked to join by the space's link, until the owner answers. */
        final Set<String> joinRequests = new LinkedHashSet<>();

        Space(Accounts.User owner, String name) {
            this.owner = owner;
            this.name = name;
        }

        int touch() {
            updateTime = System.currentTimeMillis();
            return ++usn;
        }
    }

    static final class Notebook {
        final String guid;
        String name;

        Notebook(String guid, String name) {
            this.guid = guid;
            this.name = name;
        }
    }

    static final class Note {
        final String guid;
        String notebookGuid;
        boolean active = true;

        Note(String guid, String notebookGuid) {
            this.guid = guid;
            this.notebookGuid = notebookGuid;
        }
    }

    private final ServiceServer server;
    private final Map<String, Space> spaces = new LinkedHashMap<>();

    private CoSpaceService(ServiceServer server) {
        this.server = server;
    }

    static void register(ServiceServer server) {
        CoSpaceService service = server.part(CoSpaceService.class, CoSpaceService::new);
        server.route(PREFIX, service::handle);
    }

    /**
     * The owner of an active space that {@code user} sees and that holds note {@code noteGuid} as active: the note is
     * in that owner's note store, which serves it to the space's members too. Null when there is none.
     */
    static Accounts.User spaceNoteOwner(ServiceServer server, Accounts.User user, String noteGuid) {
        CoSpaceService service = server.part(CoSpaceService.class, CoSpaceService::new);
        synchronized (service) {
            for (Space s : service.visible(user)) {
                Note note = s.notes.get(noteGuid);
                if (s.active && note != null && note.active) return s.owner;
            }
        }
        return null;
    }

    /** The owners and members of the spaces that the user sees (the user too), by id; an e-mail member that no user has is left out. */
    static Set<Integer> peopleOf(ServiceServer server, Accounts.User user) {
        CoSpaceService service = server.part(CoSpaceService.class, CoSpaceService::new);
        Set<Integer> people = new LinkedHashSet<>();
        synchronized (service) {
            for (Space s : service.visible(user)) {
                people.add(s.owner.id);
                for (String member : s.members.keySet()) {
                    Accounts.User u = member.matches("\\d+") ? server.accounts.byId(Integer.parseInt(member)) : server.accounts.byName(member);
                    if (u != null) people.add(u.id);
                }
            }
        }
        return people;
    }

    /**
     * A user asks by the space's link to join it (the profile's join-group): its owner gets the request as a message and
     * the answer is empty (the request waits). A member asks nothing: the answer is the space's share key (its first
     * active note, which the app opens) and shard, with alreadyMember, or a refusal (its message) when the space has no
     * active note. Null when there is no such active space.
     */
    static JsonObject requestToJoin(ServiceServer server, Accounts.User user, String spaceId) {
        CoSpaceService service = server.part(CoSpaceService.class, CoSpaceService::new);
        synchronized (service) {
            Space space = spaceId == null ? null : service.spaces.get(spaceId);
            if (space == null || !space.active) return null;
            JsonObject reply = new JsonObject();
            if (canSee(space, user)) {
                String key = null; // the app opens the key as a note: the space's first active note
                for (Note n : space.notes.values()) {
                    if (n.active) {
                        key = n.guid;
                        break;
                    }
                }
                if (key == null) {
                    reply.addProperty("refusal", "This space has no note to open yet");
                    return reply;
                }
                reply.addProperty("shareKey", key);
                reply.addProperty("shardId", UserStoreService.SHARD);
                reply.addProperty("alreadyMember", true);
                return reply;
            }
            space.joinRequests.add(String.valueOf(user.id));
            MessageSocket.of(server).push(space.owner.id, MessageSocket.SPACE, MessageSocket.data("1", space.guid, user,
                    "Request to join a space", user.name + " asks to join the space " + space.name));
            return reply;
        }
    }

    /** Tells the space's members, but its owner, that they left it (how: REMOVED or DELETED). */
    private void tellLeft(Space space, Iterable<String> members, int how) {
        for (String member : members) {
            Accounts.User named = server.accounts.byName(member); // a member invited by e-mail
            int id = member.matches("\\d+") ? Integer.parseInt(member) : named != null ? named.id : 0;
            if (id == 0 || id == space.owner.id) continue;
            JsonObject data = MessageSocket.data("", space.guid, space.owner, how == REMOVED ? "Removed from a space" : "Space deleted",
                    how == REMOVED ? space.owner.name + " removed you from the space " + space.name
                            : space.owner.name + " deleted the space " + space.name);
            data.addProperty("customData", "{\"type\":" + how + ",\"fromUsername\":\"" + space.owner.name + "\"}");
            MessageSocket.of(server).push(id, MessageSocket.SPACE, data);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Accounts.User user = server.accounts.user(exchange);
        JsonObject body = call.equals("space/check-update") ? query(exchange) : Http.json(exchange);
        JsonObject reply;
        if (user == null) {
            reply = failure(NOT_SIGNED_IN, "not signed in");
        } else {
            synchronized (this) {
                reply = answer(call, user, body);
            }
        }
        if (call.equals("note/copy") && reply.has("notes")) {
            // the copy holds the note's title and content in the store that serves the space's notes; taken apart from
            // this lock, as the note store's getNote takes a store's lock and then this one
            Space space;
            synchronized (this) {
                space = spaces.get(text(body, "spaceId"));
            }
            NoteStoreData.of(server).copyNote(noteId(body), space.owner,
                    reply.getAsJsonArray("notes").get(0).getAsJsonObject().get("guid").getAsString(), text(body, "targetNotebookGuid"));
        }
        if ((call.equals("notebook/add-notes") || call.equals("note/delete")) && reply.has("notes")) {
            // in the store that holds it (apart from this lock, as above) an added note goes into its space notebook,
            // a deleted one to the trash
            for (JsonElement note : reply.getAsJsonArray("notes")) {
                NoteStoreData.of(server).putInSpaceNotebook(text(note.getAsJsonObject(), "guid"),
                        text(note.getAsJsonObject(), "notebookGuid"), call.equals("note/delete"));
            }
        }
        if (call.equals("space/check-update") || call.equals("space/join-request/respond")) {
            Http.sendJson(exchange, 200, reply.get("commonResponse")); // a bare status and message
        } else {
            Http.sendJson(exchange, 200, reply);
        }
    }

    private JsonObject answer(String call, Accounts.User user, JsonObject body) {
        switch (call) {
            case "space/list": {
                List<Space> list = visible(user);
                JsonObject reply = spaceList(user, list);
                for (JsonElement id : array(body, "clientSpaceIds")) { // a space that the user's app holds and no longer sees: inactive
                    Space gone = spaces.get(id.getAsString());
                    if (gone == null || list.contains(gone)) continue;
                    JsonObject inactive = space(gone);
                    inactive.addProperty("isActive", false);
                    reply.getAsJsonArray("space").add(inactive);
                }
                return reply;
            }
            case "space/create":
                return create(user, text(body, "name"), array(body, "notebookNames"));
            case "space/query-by-name": {
                // the create screen's call: the user's own space of that name, made when there is none
                String name = text(body, "name");
                for (Space s : visible(user)) {
                    if (s.active && s.owner.id == user.id && name != null && name.equals(s.name)) return update(s);
                }
                return create(user, name, new JsonArray());
            }
            case "space/batch-delete": {
                List<Space> deleted = new ArrayList<>();
                for (JsonElement id : array(body, "spaceIds")) {
                    Space s = spaces.get(id.getAsString());
                    if (s != null && s.owner.id == user.id) {
                        s.active = false;
                        s.spaceUsn = s.touch();
                        deleted.add(s);
                        tellLeft(s, s.members.keySet(), DELETED);
                    }
                }
                return spaceList(user, deleted);
            }
            case "note/batch-delete":
                return batchDeleteNotes(user, body);
            default:
                break;
        }
        Space space = spaces.get(text(body, "spaceId"));
        if (space == null || !canSee(space, user)) return failure(NO_SUCH_SPACE, "no such space");
        boolean owner = space.owner.id == user.id;
        switch (call) {
            case "space/get": {
                List<Space> one = new ArrayList<>();
                one.add(space);
                return spaceList(user, one);
            }
            case "space/rename":
                if (!owner) return failure(NOT_ALLOWED, "only the owner renames a space");
                space.name = text(body, "name");
                space.spaceUsn = space.touch();
                return update(space);
            case "space/delete":
                if (!owner) return failure(NOT_ALLOWED, "only the owner deletes a space");
                space.active = false;
                space.spaceUsn = space.touch();
                tellLeft(space, space.members.keySet(), DELETED);
                return update(space);
            case "space/restore":
                if (!owner) return failure(NOT_ALLOWED, "only the owner restores a space");
                space.active = true;
                space.spaceUsn = space.touch();
                return update(space);
            case "space/clear": {
                if (!owner) return failure(NOT_ALLOWED, "only the owner clears a space");
                spaces.remove(space.guid);
                List<Space> cleared = new ArrayList<>();
                cleared.add(space);
                return spaceList(user, cleared);
            }
            case "space/leave":
                if (owner) return failure(NOT_ALLOWED, "the owner can't leave the space");
                removeMember(space, String.valueOf(user.id));
                removeMember(space, user.username.toLowerCase());
                return update(space);
            case "space/limit":
                return success();
            case "space/join-permission": {
                JsonObject reply = success();
                reply.addProperty("joinPermission", space.joinPermission);
                return reply;
            }
            case "space/join-permission/update":
                if (!owner) return failure(NOT_ALLOWED, "only the owner sets who may join");
                space.joinPermission = body.has("joinPermission") ? body.get("joinPermission").getAsInt() : 0;
                space.spaceUsn = space.touch();
                return update(space);
            case "space/share-link": {
                JsonObject reply = success();
                reply.addProperty("shareLink", "yxbj://profile/joinGroup?spaceId=" + space.guid); // opened by the app's join-group
                return reply;
            }
            case "space/join-request/respond": {
                if (!owner) return failure(NOT_ALLOWED, "only the owner answers a join request");
                String asker = text(body, "requestUserId");
                if (asker == null || !space.joinRequests.remove(asker)) return failure(NO_SUCH_ITEM, "no such join request");
                boolean agree = body.has("agree") && body.get("agree").getAsBoolean();
                if (agree) {
                    space.members.put(asker, 0);
                    space.membersUsn = space.touch();
                }
                MessageSocket.of(server).push(Integer.parseInt(asker), MessageSocket.SPACE, MessageSocket.data("2", space.guid, user,
                        agree ? "Join request accepted" : "Join request declined",
                        agree ? user.name + " added you to the space " + space.name
                                : user.name + " declined your request to join the space " + space.name));
                return success();
            }
            case "space/join-request/cancel":
                return success();
            case "space/check-update":
                return success();
            case "space/sync": {
                JsonObject reply = success();
                reply.add("memberList", page("members", members(space)));
                reply.add("notebookList", page("notebooks", notebooks(space)));
                reply.add("noteList", page("noteMetadata", notes(space)));
                reply.add("tombstoneList", page("tombstones", tombstones(space)));
                return reply;
            }
            case "member/list":
                return page("members", members(space));
            case "member/invite":
                if (!owner) return failure(NOT_ALLOWED, "only the owner invites");
                for (JsonElement e : array(body, "inviteUserInfo")) {
                    JsonObject invite = e.getAsJsonObject();
                    String id = text(invite, "requestUserId");
                    if (id == null) id = text(invite, "email");
                    if (id == null) id = text(invite, "phone");
                    if (id == null || id.isEmpty()) continue;
                    space.members.put(id.toLowerCase(), invite.has("role") ? invite.get("role").getAsInt() : 0);
                }
                space.membersUsn = space.touch();
                return withMembers(space);
            case "member/set-role": {
                if (!owner) return failure(NOT_ALLOWED, "only the owner sets roles");
                String target = text(body, "targetUserId");
                if (target == null || !space.members.containsKey(target.toLowerCase())) return failure(NO_SUCH_ITEM, "no such member");
                space.members.put(target.toLowerCase(), body.has("role") ? body.get("role").getAsInt() : 0);
                space.membersUsn = space.touch();
                return withMembers(space);
            }
            case "member/remove": {
                if (!owner) return failure(NOT_ALLOWED, "only the owner removes members");
                String target = text(body, "targetUserId");
                if (target == null || !space.members.containsKey(target.toLowerCase())) return failure(NO_SUCH_ITEM, "no such member");
                removeMember(space, target.toLowerCase());
                tellLeft(space, java.util.Collections.singleton(target.toLowerCase()), REMOVED);
                return withMembers(space);
            }
            case "notebook/list":
                return page("notebooks", notebooks(space));
            case "notebook/create":
            case "notebook/create-from-legacy":
            case "notebook/move-to-space": {
                String guid = text(body, "guid");
                if (guid == null) guid = text(body, "notebookId");
                Notebook nb = new Notebook(guid != null ? guid : UUID.randomUUID().toString(), text(body, "name"));
                space.notebooks.put(nb.guid, nb);
                space.notebooksUsn = space.touch();
                JsonObject reply = update(space);
                JsonArray one = new JsonArray();
                one.add(notebook(space, nb));
                reply.add("notebooks", one);
                return reply;
            }
            case "notebook/rename": {
                Notebook nb = space.notebooks.get(text(body, "notebookId"));
                if (nb == null) return failure(NO_SUCH_ITEM, "no such notebook");
                nb.name = text(body, "name");
                space.notebooksUsn = space.touch();
                JsonObject reply = update(space);
                reply.add("notebooks", notebooks(space));
                return reply;
            }
            case "notebook/delete":
            case "notebook/remove": {
                String guid = text(body, "spaceNotebookGuid");
                if (guid == null) guid = text(body, "notebookId");
                Notebook nb = space.notebooks.remove(guid);
                if (nb == null) return failure(NO_SUCH_ITEM, "no such notebook");
                space.notebooksUsn = space.touch();
                tombstone(space, NOTEBOOK, nb.guid);
                space.notes.values().removeIf(n -> {
                    if (!nb.guid.equals(n.notebookGuid)) return false;
                    tombstone(space, NOTE, n.guid);
                    return true;
                });
                return withTombstones(space);
            }
            case "notebook/sync-legacy":
                return update(space);
            case "notebook/add-notes": {
                String notebook = text(body, "notebookId");
                if (!space.notebooks.containsKey(notebook)) return failure(NO_SUCH_ITEM, "no such notebook");
                JsonArray added = new JsonArray();
                for (JsonElement id : array(body, "noteId")) {
                    Note note = new Note(id.getAsString(), notebook);
                    space.notes.put(note.guid, note);
                    added.add(note(space, note));
                }
                space.notesUsn = space.touch();
                JsonObject reply = update(space);
                reply.add("notes", added);
                return reply;
            }
            case "note/list":
                return page("noteMetadata", notes(space));
            case "note/get": {
                Note note = space.notes.get(noteId(body));
                if (note == null) return failure(NO_SUCH_ITEM, "no such note");
                JsonObject reply = update(space);
                JsonArray one = new JsonArray();
                one.add(note(space, note));
                reply.add("notes", one);
                return reply;
            }
            case "note/copy": {
                // the note may be in another space that the user sees (the notes' move from one space to another)
                Note from = space.notes.get(noteId(body));
                for (Space s : visible(user)) {
                    if (from == null) from = s.notes.get(noteId(body));
                }
                String target = text(body, "targetNotebookGuid");
                if (from == null || !space.notebooks.containsKey(target)) return failure(NO_SUCH_ITEM, "no such note or notebook");
                Note copy = new Note(UUID.randomUUID().toString(), target);
                space.notes.put(copy.guid, copy);
                space.notesUsn = space.touch();
                JsonObject reply = update(space);
                JsonArray one = new JsonArray();
                one.add(note(space, copy));
                reply.add("notes", one);
                return reply;
            }
            case "note/delete":
            case "note/archive":
            case "note/restore": {
                boolean active = call.equals("note/restore");
                JsonArray changed = new JsonArray();
                List<String> ids = new ArrayList<>();
                if (body.has("noteId") && body.get("noteId").isJsonArray()) {
                    for (JsonElement id : body.getAsJsonArray("noteId")) ids.add(id.getAsString());
                } else {
                    ids.add(noteId(body));
                }
                for (String id : ids) {
                    Note note = space.notes.get(id);
                    if (note == null) continue;
                    note.active = active;
                    changed.add(note(space, note));
                }
                if (changed.size() == 0) return failure(NO_SUCH_ITEM, "no such note");
                space.notesUsn = space.touch();
                JsonObject reply = update(space);
                reply.add("notes", changed);
                return reply;
            }
            case "tombstone/list":
                return page("tombstones", tombstones(space));
            default:
                return failure(NOT_ALLOWED, "unknown call " + call);
        }
    }

    /** A new space of the user's, with a notebook for each of the names: the space, its notebooks and its members. */
    private JsonObject create(Accounts.User user, String name, JsonArray notebookNames) {
        Space space = new Space(user, name);
        space.members.put(String.valueOf(user.id), 0);
        space.spaceUsn = space.membersUsn = space.touch();
        for (JsonElement notebookName : notebookNames) {
            Notebook nb = new Notebook(UUID.randomUUID().toString(), notebookName.getAsString());
            space.notebooks.put(nb.guid, nb);
            space.notebooksUsn = space.touch();
        }
        spaces.put(space.guid, space);
        JsonObject reply = update(space);
        reply.add("notebooks", notebooks(space));
        reply.add("members", members(space));
        return reply;
    }

    /** A batch delete of notes names them (under "spaceIds") without their space: each goes from the space that holds it. */
    private JsonObject batchDeleteNotes(Accounts.User user, JsonObject body) {
        for (JsonElement id : array(body, "spaceIds")) {
            for (Space s : visible(user)) {
                Note note = s.notes.get(id.getAsString());
                if (note != null) {
                    note.active = false;
                    s.notesUsn = s.touch();
                }
            }
        }
        return success();
    }

    private List<Space> visible(Accounts.User user) {
        List<Space> list = new ArrayList<>();
        for (Space s : spaces.values()) {
            if (canSee(s, user)) list.add(s);
        }
        return list;
    }

    private static boolean canSee(Space space, Accounts.User user) {
        return space.owner.id == user.id || space.members.containsKey(String.valueOf(user.id))
                || space.members.containsKey(user.username.toLowerCase());
    }

    private void removeMember(Space space, String id) {
        if (space.members.remove(id) != null) {
            space.membersUsn = space.touch();
            tombstone(space, MEMBER, id);
        }
    }

    private void tombstone(Space space, int type, String guid) {
        JsonObject t = new JsonObject();
        t.addProperty("type", type);
        t.addProperty("guid", guid);
        t.addProperty("spaceId", space.guid);
        space.tombstones.add(t);
        space.tombstonesUsn = space.usn;
    }

    // The reply shapes

    static JsonObject success() {
        return failure(0, "");
    }

    static JsonObject failure(int status, String msg) {
        JsonObject common = new JsonObject();
        common.addProperty("status", status);
        common.addProperty("msg", msg);
        JsonObject reply = new JsonObject();
        reply.add("commonResponse", common);
        return reply;
    }

    /** SpaceBean: the spaces, the personal usn and the notebook limit. */
    private JsonObject spaceList(Accounts.User user, List<Space> list) {
        JsonObject reply = success();
        JsonArray array = new JsonArray();
        for (Space s : list) array.add(space(s));
        reply.add("space", array);
        reply.addProperty("monolithUsn", 0);
        reply.addProperty("notebookLimit", 0);
        return reply;
    }

    /** UpdateDataBean with the space alone. */
    private JsonObject update(Space space) {
        JsonObject reply = success();
        reply.add("space", space(space));
        return reply;
    }

    private JsonObject withMembers(Space space) {
        JsonObject reply = update(space);
        reply.add("members", members(space));
        reply.add("tombstones", tombstones(space));
        return reply;
    }

    private JsonObject withTombstones(Space space) {
        JsonObject reply = update(space);
        reply.add("tombstones", tombstones(space));
        return reply;
    }

    /** SpaceProto, with the space's name and times besides. */
    private static JsonObject space(Space s) {
        JsonObject o = new JsonObject();
        o.addProperty("guid", s.guid);
        o.addProperty("ownerId", String.valueOf(s.owner.id));
        o.addProperty("name", s.name);
        o.addProperty("isActive", s.active);
        o.addProperty("createTime", s.createTime);
        o.addProperty("updateTime", s.updateTime);
        o.addProperty("spaceUpdateCount", s.spaceUsn);
        o.addProperty("notebooksUpdateCount", s.notebooksUsn);
        o.addProperty("notesUpdateCount", s.notesUsn);
        o.addProperty("membersUpdateCount", s.membersUsn);
        o.addProperty("tombstoneUpdateCount", s.tombstonesUsn);
        return o;
    }

    private static JsonArray members(Space s) {
        JsonArray array = new JsonArray();
        for (Map.Entry<String, Integer> m : s.members.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("userId", m.getKey());
            o.addProperty("spaceId", s.guid);
            o.addProperty("role", m.getValue());
            array.add(o);
        }
        return array;
    }

    private static JsonObject notebook(Space s, Notebook nb) {
        JsonObject o = new JsonObject();
        o.addProperty("guid", nb.guid);
        o.addProperty("spaceId", s.guid);
        o.addProperty("name", nb.name);
        return o;
    }

    private static JsonArray notebooks(Space s) {
        JsonArray array = new JsonArray();
        for (Notebook nb : s.notebooks.values()) array.add(notebook(s, nb));
        return array;
    }

    private static JsonObject note(Space s, Note n) {
        JsonObject o = new JsonObject();
        o.addProperty("guid", n.guid);
        o.addProperty("spaceId", s.guid);
        o.addProperty("notebookGuid", n.notebookGuid);
        o.addProperty("isActive", n.active);
        o.addProperty("isDownloadable", true);
        return o;
    }

    private static JsonArray notes(Space s) {
        JsonArray array = new JsonArray();
        for (Note n : s.notes.values()) array.add(note(s, n));
        return array;
    }

    private static JsonArray tombstones(Space s) {
        JsonArray array = new JsonArray();
        for (JsonObject t : s.tombstones) array.add(t);
        return array;
    }

    /** One page holding all of a list (offset at its end, total its size) under {@code key}. */
    private static JsonObject page(String key, JsonArray items) {
        JsonObject reply = success();
        reply.addProperty("offset", items.size());
        reply.addProperty("total", items.size());
        reply.add(key, items);
        return reply;
    }

    // Request fields

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject query(HttpExchange exchange) throws IOException {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : Http.params(exchange).entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    private static String noteId(JsonObject body) {
        String id = text(body, "noteGuid");
        return id != null ? id : text(body, "noteId");
    }
}
