// Stand-in service: the collector's data, kept in memory per user: the collected items (as the app's item JSON) with
// their content and comments, the user's tag tree, rooms (public collections) with their published items, and the
// uploaded resource files (by hash). CollectorService answers the app's requests from it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class CollectorStore {

    /** One user's collector data; callers hold its lock while they read or change it. */
    static final class Space {
        final int userId;
        final Map<String, JsonObject> items = new LinkedHashMap<>();
        /** Content by item guid; read without the space's lock when another user takes a copy of a published item. */
        final Map<String, String> contents = new ConcurrentHashMap<>();
        final Map<String, Long> contentTimes = new HashMap<>();
        /** Comments by item guid, then by comment guid. */
        final Map<String, LinkedHashMap<String, JsonObject>> comments = new HashMap<>();
        /** Tags by id, in the SolviraTag shape. */
        final Map<Long, JsonObject> tags = new LinkedHashMap<>();
        long nextTagId = 1;
        long lastTagUpdate;
        boolean exportToNote;
        JsonObject publishConfig;
        final Set<String> subscribed = new HashSet<>();

        Space(int userId) {
            this.userId = userId;
        }

        /** A strictly increasing time, so that incremental tag lists never skip a change made in the same ms. */
        long tagClock() {
            lastTagUpdate = Math.max(System.currentTimeMillis(), lastTagUpdate + 1);
            return lastTagUpdate;
        }

        List<JsonObject> commentsOf(String itemGuid) {
            LinkedHashMap<String, JsonObject> map = comments.get(itemGuid);
            return map == null ? new ArrayList<>() : new ArrayList<>(map.values());
        }

        /** The ids of the tags in an item's tag records. */
        Set<Long> tagIdsOf(JsonObject item) {
            Set<Long> ids = new HashSet<>();
            JsonElement records = item.get("itemTags");
            if (records == null || !records.isJsonArray()) return ids;
            for (JsonElement r : records.getAsJsonArray()) {
                JsonElement t = r.getAsJsonObject().get("tags");
                if (t == null || !t.isJsonArray()) continue;
                for (JsonElement tag : t.getAsJsonArray()) {
                    ids.add(tag.getAsJsonObject().has("tagId") ? tag.getAsJsonObject().get("tagId").getAsLong() : 0L);
                }
            }
            ids.remove(0L);
            return ids;
        }

        boolean hasTags(JsonObject item) {
            JsonElement records = item.get("itemTags");
            return records != null && records.isJsonArray() && records.getAsJsonArray().size() > 0;
        }

        /** The tag and all tags below it. */
        Set<Long> withDescendants(long tagId) {
            Set<Long> ids = new HashSet<>();
            ids.add(tagId);
            boolean grew = true;
            while (grew) {
                grew = false;
                for (JsonObject t : tags.values()) {
                    long id = t.get("tagId").getAsLong();
                    if (!ids.contains(id) && ids.contains(t.get("parentId").getAsLong())) {
                        grew = ids.add(id);
                    }
                }
            }
            return ids;
        }

        JsonObject liveTag(long id) {
            JsonObject t = tags.get(id);
            return t == null || t.get("isDeleted").getAsInt() != 0 ? null : t;
        }

        /** The live tag of that name under that parent (0: a top tag), or null. */
        JsonObject findTag(long parentId, String name) {
            for (JsonObject t : tags.values()) {
                if (t.get("isDeleted").getAsInt() == 0 && t.get("parentId").getAsLong() == parentId
                        && t.get("tagName").getAsString().equalsIgnoreCase(name)) {
                    return t;
                }
            }
            return null;
        }

        JsonObject newTag(long parentId, String name, String emoji) {
            long now = tagClock();
            JsonObject parent = liveTag(parentId);
            long id = nextTagId++;
            JsonObject t = new JsonObject();
            t.addProperty("tagId", id);
            t.addProperty("parentId", parent == null ? 0 : parentId);
            t.addProperty("rootId", parent == null ? id : rootOf(parent));
            t.addProperty("tagEmoji", emoji == null ? "" : emoji);
            t.addProperty("tagName", name);
            t.addProperty("isStick", 0);
            t.addProperty("itemTotal", 0);
            t.addProperty("created", now);
            t.addProperty("stickDate", now);
            t.addProperty("updated", now);
            t.addProperty("isDeleted", 0);
            t.addProperty("level", parent == null ? 1 : levelOf(parent) + 1);
            tags.put(id, t);
            return t;
        }

        long rootOf(JsonObject tag) {
            JsonObject t = tag;
            for (int i = 0; i < 64 && t.get("parentId").getAsLong() != 0; i++) {
                JsonObject p = tags.get(t.get("parentId").getAsLong());
                if (p == null) break;
                t = p;
            }
            return t.get("tagId").getAsLong();
        }

        int levelOf(JsonObject tag) {
            int level = 1;
            JsonObject t = tag;
            for (int i = 0; i < 64 && t.get("parentId").getAsLong() != 0; i++) {
                JsonObject p = tags.get(t.get("parentId").getAsLong());
                if (p == null) break;
                t = p;
                level++;
            }
            return level;
        }

        /**
         * A tag record as the app sends it (its tags by id, or by name path for tags new to the service): each tag is
         * found or made in the user's tree and given its id, parent path order and level.
         */
        JsonObject resolveRecord(JsonObject record) {
            List<JsonObject> given = new ArrayList<>();
            JsonElement t = record.get("tags");
            if (t != null && t.isJsonArray()) {
                for (JsonElement e : t.getAsJsonArray()) given.add(e.getAsJsonObject());
            }
            // Known ids stand; otherwise the names are a path from the top, in level order (as the app splits "A/B").
            JsonObject leaf = null;
            for (JsonObject g : given) {
                long id = g.has("tagId") && !g.get("tagId").isJsonNull() ? g.get("tagId").getAsLong() : 0;
                if (id > 0 && liveTag(id) != null && (leaf == null || levelOf(liveTag(id)) > levelOf(leaf))) {
                    leaf = liveTag(id);
                }
            }
            if (leaf == null) {
                given.sort((a, b) -> Integer.compare(intOf(a, "level"), intOf(b, "level")));
                long parent = 0;
                for (JsonObject g : given) {
                    String name = g.has("tagName") && !g.get("tagName").isJsonNull() ? g.get("tagName").getAsString().trim() : "";
                    if (name.isEmpty()) continue;
                    String emoji = g.has("tagEmoji") && !g.get("tagEmoji").isJsonNull() ? g.get("tagEmoji").getAsString() : "";
                    JsonObject found = findTag(parent, name);
                    leaf = found != null ? found : newTag(parent, name, emoji);
                    parent = leaf.get("tagId").getAsLong();
                }
            }
            JsonObject out = new JsonObject();
            out.add("itemTagGuid", record.has("itemTagGuid") ? record.get("itemTagGuid") : null);
            JsonArray path = new JsonArray();
            List<JsonObject> chain = new ArrayList<>();
            for (JsonObject x = leaf; x != null && chain.size() < 64; x = tags.get(x.get("parentId").getAsLong())) {
                chain.add(0, x);
            }
            for (JsonObject x : chain) {
                JsonObject tag = new JsonObject();
                tag.add("tagEmoji", x.get("tagEmoji"));
                tag.add("tagName", x.get("tagName"));
                tag.addProperty("level", levelOf(x));
                tag.add("tagId", x.get("tagId"));
                path.add(tag);
            }
            out.add("tags", path);
            return out;
        }

        /** The records with their tags resolved; records that name no tag are left out. */
        JsonArray resolveRecords(JsonElement records) {
            JsonArray out = new JsonArray();
            if (records == null || !records.isJsonArray()) return out;
            for (JsonElement r : records.getAsJsonArray()) {
                JsonObject resolved = resolveRecord(r.getAsJsonObject());
                if (resolved.getAsJsonArray("tags").size() > 0) out.add(resolved);
            }
            return out;
        }

        /** A tag as the app reads it, with its item count. */
        JsonObject tagOut(JsonObject tag) {
            JsonObject t = tag.deepCopy();
            long id = tag.get("tagId").getAsLong();
            int total = 0;
            for (JsonObject item : items.values()) {
                if (tagIdsOf(item).contains(id)) total++;
            }
            t.addProperty("itemTotal", total);
            t.addProperty("level", levelOf(tag));
            return t;
        }

        /** A SolviraRelationNode: the tag with its parent and root. */
        JsonObject node(JsonObject tag) {
            JsonObject n = new JsonObject();
            n.add("current", tagOut(tag));
            JsonObject parent = tags.get(tag.get("parentId").getAsLong());
            if (parent != null) n.add("parent", tagOut(parent));
            JsonObject root = tags.get(rootOf(tag));
            if (root != null && root != tag) n.add("root", tagOut(root));
            return n;
        }
    }

    static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private final Map<Integer, Space> spaces = new ConcurrentHashMap<>();
    /** Uploaded files by hash: their bytes and type. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    /** Rooms (collections) by guid, in the SolviraRoomInfo shape, with their owner and published items. */
    final Map<String, Room> rooms = new ConcurrentHashMap<>();

    static final class Room {
        final int owner;
        final JsonObject info;
        /** Published item guids, newest first, with the owner's item when it was published. */
        final LinkedHashMap<String, JsonObject> published = new LinkedHashMap<>();
        final Map<String, Set<Integer>> likes = new HashMap<>();
        final Map<String, Set<Integer>> favourites = new HashMap<>();
        final Map<String, Integer> reads = new HashMap<>();
        final Set<Integer> subscribers = new HashSet<>();

        Room(int owner, JsonObject info) {
            this.owner = owner;
            this.info = info;
        }
    }

    Space of(Accounts.User user) {
        return spaces.computeIfAbsent(user.id, Space::new);
    }

    Space ofId(int userId) {
        return spaces.computeIfAbsent(userId, Space::new);
    }
}
