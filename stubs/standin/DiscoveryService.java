// Stand-in service: discovery (/third/discovery/client/restful/**): the categories, each with the notes that users
// published in it, the feeds of everything published (empty while nothing is), the blog-note state of a note
// (queried and unpublished as the app's publish service does), users' home pages and follows. What is published
// comes through publish(...), which the collector's publish calls. Replies carry the discovery envelope
// {"commonResponse": {"commonCode": "SUCCESS", "msg": ""}} and the fields of the app's discovery beans.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class DiscoveryService {

    static final String PREFIX = "/third/discovery/client/restful/";
    /** The categories: ids and names. */
    static final String[] CATEGORIES = {"Reading", "Work", "Study", "Life", "Travel"};

    private static final Map<ServiceServer, DiscoveryService> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    /** A published note. */
    static final class Published {
        final int id;
        final String noteGuid;
        final Accounts.User author;
        final String title;
        final String description;
        final int categoryId;
        final long publishTime = System.currentTimeMillis();
        final Set<Integer> likedBy = new HashSet<>();
        final Set<Integer> savedBy = new HashSet<>();

        Published(int id, String noteGuid, Accounts.User author, String title, String description, int categoryId) {
            this.id = id;
            this.noteGuid = noteGuid;
            this.author = author;
            this.title = title;
            this.description = description;
            this.categoryId = categoryId;
        }
    }

    private final ServiceServer server;
    /** Published notes by note guid, newest last. */
    private final Map<String, Published> published = new LinkedHashMap<>();
    private final Map<Integer, List<Integer>> chosenCategories = new HashMap<>();
    /** Who follows whom: follower id to the ids followed. */
    private final Map<Integer, Set<Integer>> following = new HashMap<>();
    /** The users that have called, by id, for their home pages. */
    private final Map<Integer, Accounts.User> users = new HashMap<>();
    private int nextId = 1;

    private DiscoveryService(ServiceServer server) {
        this.server = server;
    }

    static void register(ServiceServer server) {
        DiscoveryService service = new DiscoveryService(server);
        BY_SERVER.put(server, service);
        server.route(PREFIX, service::handle);
    }

    /**
     * Publishes (or publishes again) note {@code noteGuid} of {@code author} in category {@code categoryId} (1 to
     * {@link #CATEGORIES}.length); the collector's publish calls this for each item it publishes.
     */
    public static void publish(ServiceServer server, Accounts.User author, String noteGuid, String title,
                               String description, int categoryId) {
        DiscoveryService service = BY_SERVER.get(server);
        synchronized (service) {
            service.users.put(author.id, author);
            service.published.remove(noteGuid);
            int category = categoryId >= 1 && categoryId <= CATEGORIES.length ? categoryId : 1;
            service.published.put(noteGuid, new Published(service.nextId++, noteGuid, author, title, description, category));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Accounts.User user = server.accounts.user(exchange);
        Map<String, String> params = Http.params(exchange);
        JsonObject body = Http.json(exchange);
        JsonObject reply;
        if (user == null) {
            reply = envelope("INVALID_AUTH", "not signed in");
        } else {
            synchronized (this) {
                users.put(user.id, user);
                reply = answer(call, user, params, body);
            }
        }
        Http.sendJson(exchange, 200, reply);
    }

    private JsonObject answer(String call, Accounts.User user, Map<String, String> params, JsonObject body) {
        switch (call) {
            case "public/category/list": {
                JsonObject reply = success();
                JsonArray mine = new JsonArray();
                for (int id : chosenCategories.getOrDefault(user.id, allCategoryIds())) mine.add(id);
                reply.add("mine", mine);
                JsonArray all = new JsonArray();
                for (int i = 0; i < CATEGORIES.length; i++) {
                    JsonObject c = new JsonObject();
                    c.addProperty("id", i + 1);
                    c.addProperty("name", CATEGORIES[i]);
                    c.addProperty("reminderStatus", 0);
                    c.addProperty("reminderStartTime", "0");
                    all.add(c);
                }
                reply.add("default", all);
                return reply;
            }
            case "public/category/update": {
                List<Integer> ids = new ArrayList<>();
                for (JsonElement e : CoSpaceService.array(body, "categoryIds")) ids.add(e.getAsInt());
                chosenCategories.put(user.id, ids);
                return success();
            }
            case "public/category/page": {
                // NoteAggregationModel: a category's notes after lastBlogNoteGuid
                int category = intParam(params, "cateGoryId", 0);
                if (category < 1 || category > CATEGORIES.length) return envelope("NOT_FOUND", "no such category");
                List<Published> list = new ArrayList<>();
                for (Published p : newestFirst()) {
                    if (p.categoryId == category) list.add(p);
                }
                int from = 0;
                String last = params.get("lastBlogNoteGuid");
                for (int i = 0; last != null && i < list.size(); i++) {
                    if (list.get(i).noteGuid.equals(last)) from = i + 1;
                }
                int to = Math.min(list.size(), from + Math.max(1, intParam(params, "notePageSize", 10)));
                JsonArray notes = new JsonArray();
                for (int i = from; i < to; i++) notes.add(item(user, list.get(i)));
                JsonObject reply = success();
                reply.addProperty("categoryName", CATEGORIES[category - 1]);
                reply.addProperty("hasMoreNote", to < list.size());
                reply.add("categoryNoteSnapshotReply", notes);
                return reply;
            }
            case "public/search/blog-note": {
                // EverhubSearchResultModel: published notes whose title or description holds the keyword, by id after lastId
                String keyword = params.getOrDefault("keyword", "").toLowerCase(java.util.Locale.ROOT);
                int lastId = intParam(params, "lastId", 0);
                int size = Math.max(1, intParam(params, "pageSize", 10));
                List<Published> hits = new ArrayList<>();
                for (Published p : published.values()) {
                    String text = (p.title + " " + p.description).toLowerCase(java.util.Locale.ROOT);
                    if (!keyword.isEmpty() && text.contains(keyword) && p.id > lastId) hits.add(p);
                }
                hits.sort((a, b) -> Integer.compare(a.id, b.id));
                JsonArray notes = new JsonArray();
                for (int i = 0; i < Math.min(size, hits.size()); i++) {
                    JsonObject o = item(user, hits.get(i));
                    o.addProperty("id", hits.get(i).id);
                    notes.add(o);
                }
                JsonObject reply = success();
                reply.addProperty("hasMore", hits.size() > size);
                reply.add("hitBlogNote", notes);
                return reply;
            }
            case "public/search/blog-user": {
                // EverhubSearchAuthorInfo: the users who published, whose nickname holds the keyword
                String keyword = params.getOrDefault("keyword", "").toLowerCase(java.util.Locale.ROOT);
                Map<Integer, Integer> counts = new LinkedHashMap<>();
                for (Published p : published.values()) counts.merge(p.author.id, 1, Integer::sum);
                JsonArray found = new JsonArray();
                for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                    Accounts.User u = users.get(e.getKey());
                    if (u == null || keyword.isEmpty() || !u.name.toLowerCase(java.util.Locale.ROOT).contains(keyword)) continue;
                    JsonObject o = blogUser(u, e.getValue());
                    o.addProperty("avatarUrl", "");
                    o.addProperty("registerTime", 0);
                    o.addProperty("score", 1);
                    o.add("highlightUserNameFragments", new JsonArray());
                    found.add(o);
                }
                JsonObject reply = success();
                reply.add("blogUser", found);
                JsonObject pagination = new JsonObject();
                pagination.addProperty("pageSize", found.size());
                pagination.addProperty("pageBreak", "");
                reply.add("pagination", pagination);
                return reply;
            }
            case "public/category/blog-note": {
                int category = intParam(params, "categoryId", 0);
                List<Published> list = new ArrayList<>();
                for (Published p : newestFirst()) {
                    if (p.categoryId == category) list.add(p);
                }
                return page(user, list, params, "pagination", "pagination");
            }
            case "public/v2/discovery/homepage/flow": {
                JsonObject reply = page(user, newestFirst(), params, "notePagination", "notePagination");
                reply.add("cardHolder", new JsonArray());
                reply.add("banner", new JsonArray());
                reply.addProperty("hasMoreCardHolder", false);
                return reply;
            }
            case "public/hot-blog-note/recommend":
            case "list/notes/rec":
            case "public/tag/note":
                return page(user, newestFirst(), params, "pagination", "pagination");
            case "public/blog-user/recommend": {
                JsonObject reply = success();
                reply.add("follower", new JsonArray());
                return reply;
            }
            case "public/blog-note": {
                JsonObject reply = success();
                Published p = published.get(params.get("noteGuid"));
                if (p != null) reply.add("blogNote", item(user, p));
                return reply;
            }
            case "public/blog-note/exists": {
                JsonObject reply = success();
                reply.addProperty("data", published.containsKey(params.get("noteGuid")));
                return reply;
            }
            case "public/blog-note/unpublish": {
                Published p = published.get(params.get("noteGuid"));
                if (p == null) return envelope("NOT_FOUND", "not published");
                if (p.author.id != user.id) return envelope("INVALID_AUTH", "only the author unpublishes a note");
                published.remove(p.noteGuid);
                return success();
            }
            case "public/blog-note/like":
            case "public/blog-note/unlike":
            case "public/blog-note/save-async": {
                Published p = byIdOrGuid(params);
                if (p == null) return envelope("NOT_FOUND", "no such note");
                if (call.endsWith("/like")) p.likedBy.add(user.id);
                else if (call.endsWith("/unlike")) p.likedBy.remove(user.id);
                else p.savedBy.add(user.id);
                return success();
            }
            case "public/blog-user/homepage": {
                Accounts.User owner = userParam(user, params);
                if (owner == null) return envelope("NOT_FOUND", "no such user");
                List<Published> list = new ArrayList<>();
                for (Published p : newestFirst()) {
                    if (p.author.id == owner.id) list.add(p);
                }
                JsonObject reply = success();
                reply.add("blogUser", blogUser(owner, list.size()));
                JsonArray notes = new JsonArray();
                for (Published p : list) notes.add(item(user, p));
                reply.add("blogNote", notes);
                reply.addProperty("hasMoreNote", false);
                return reply;
            }
            case "public/blog-user/follow": {
                Accounts.User other = userParam(null, params);
                if (other == null) return envelope("NOT_FOUND", "no such user");
                Set<Integer> mine = following.computeIfAbsent(user.id, k -> new HashSet<>());
                if ("1".equals(params.get("isUnFollow"))) mine.remove(other.id);
                else if (other.id != user.id) mine.add(other.id);
                return followStatus(user, other);
            }
            case "public/blog-user/follow/status": {
                Accounts.User other = userParam(null, params);
                if (other == null) return envelope("NOT_FOUND", "no such user");
                return followStatus(user, other);
            }
            case "public/blog-user/follower/new-counter": {
                JsonObject reply = success();
                reply.addProperty("counter", 0);
                return reply;
            }
            default: {
                // the other discovery calls (tags, topics, courses, card holders, searches): nothing here to list
                JsonObject reply = success();
                reply.add("blogNote", new JsonArray());
                return reply;
            }
        }
    }

    private List<Published> newestFirst() {
        List<Published> list = new ArrayList<>(published.values());
        Collections.reverse(list);
        return list;
    }

    private static List<Integer> allCategoryIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 1; i <= CATEGORIES.length; i++) ids.add(i);
        return ids;
    }

    /** A page of {@code list}: its pageBreak is the index where the next page starts, empty at the end. */
    private JsonObject page(Accounts.User viewer, List<Published> list, Map<String, String> params, String paramPrefix,
                            String replyKey) {
        int size = intParam(params, paramPrefix + ".pageSize", 20);
        if (size <= 0) size = 20;
        int from = intParam(params, paramPrefix + ".pageBreak", 0);
        int to = Math.min(list.size(), from + size);
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) items.add(item(viewer, list.get(i)));
        JsonObject reply = success();
        reply.add("blogNote", items);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("pageSize", size);
        pagination.addProperty("pageBreak", to < list.size() ? String.valueOf(to) : "");
        reply.add(replyKey, pagination);
        reply.addProperty("hasMoreNote", to < list.size());
        reply.addProperty("hasMore", to < list.size());
        return reply;
    }

    /** NoteFeedsItem. */
    private static JsonObject item(Accounts.User viewer, Published p) {
        JsonObject o = new JsonObject();
        o.addProperty("blogNoteId", p.id);
        o.addProperty("noteGuid", p.noteGuid);
        o.addProperty("title", p.title);
        o.addProperty("srcTitle", p.title);
        o.addProperty("description", p.description);
        o.addProperty("publishTime", p.publishTime);
        o.addProperty("userId", p.author.id);
        o.addProperty("encryptedUserId", String.valueOf(p.author.id));
        o.addProperty("userNickname", p.author.name);
        o.addProperty("discoveryCategoryId", p.categoryId);
        o.addProperty("discoveryCategory", CATEGORIES[p.categoryId - 1]);
        o.addProperty("hasLikedByViewer", p.likedBy.contains(viewer.id));
        o.addProperty("hasSavedByViewer", p.savedBy.contains(viewer.id));
        o.addProperty("likedCounter", p.likedBy.size());
        o.addProperty("savedCounter", p.savedBy.size());
        o.addProperty("isInDiscovery", true);
        o.addProperty("isRepliable", false);
        return o;
    }

    /** BlogUser. */
    private JsonObject blogUser(Accounts.User u, int publishCount) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("encryptedUserId", String.valueOf(u.id));
        o.addProperty("nickname", u.name);
        o.addProperty("publishCounter", publishCount);
        int followers = 0;
        for (Set<Integer> s : following.values()) {
            if (s.contains(u.id)) followers++;
        }
        o.addProperty("followedCounter", followers);
        o.addProperty("followingCounter", following.getOrDefault(u.id, Collections.emptySet()).size());
        int likes = 0;
        for (Published p : published.values()) {
            if (p.author.id == u.id) likes += p.likedBy.size();
        }
        o.addProperty("likedCounter", likes);
        return o;
    }

    private JsonObject followStatus(Accounts.User viewer, Accounts.User other) {
        JsonObject reply = success();
        reply.addProperty("isFollowing", following.getOrDefault(viewer.id, Collections.emptySet()).contains(other.id));
        reply.addProperty("isFollowed", following.getOrDefault(other.id, Collections.emptySet()).contains(viewer.id));
        return reply;
    }

    /** The user that encryptedUserId or userId names; {@code viewer} when neither names one (0 is the viewer's own page). */
    private Accounts.User userParam(Accounts.User viewer, Map<String, String> params) {
        String id = params.get("encryptedUserId");
        if (id == null || id.isEmpty()) id = params.get("userId");
        if (id == null || id.isEmpty() || id.equals("0")) return viewer;
        try {
            return users.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return viewer;
        }
    }

    private Published byIdOrGuid(Map<String, String> params) {
        Published p = published.get(params.get("noteGuid"));
        if (p != null) return p;
        int id = intParam(params, "blogNoteId", -1);
        for (Published q : published.values()) {
            if (q.id == id) return q;
        }
        return null;
    }

    private static int intParam(Map<String, String> params, String key, int fallback) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static JsonObject success() {
        return envelope("SUCCESS", "");
    }

    static JsonObject envelope(String code, String msg) {
        JsonObject common = new JsonObject();
        common.addProperty("commonCode", code);
        common.addProperty("msg", msg);
        JsonObject reply = new JsonObject();
        reply.add("commonResponse", common);
        return reply;
    }
}
