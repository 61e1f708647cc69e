// Stand-in service: discovery (/third/discovery/client/restful/**): the categories, each with the notes that users
// published in it, the feeds of everything published (empty while nothing is), the blog-note state of a note
// (queried and unpublished as the app's publish service does), users' home pages, follows and the lists of followers
// and of those followed. A note is published from the preview page that the app's publish screen loads
// (/everhub/preview/{noteGuid}: the note's title, summary and category; the screen's publish button runs the page's
// publishBlogNote, which makes the page's publish call and hands its result back to the screen); the collector's
// publish puts each item it publishes in the first category as a clipped page (publishClip). A published note's page
// (/everhub/note/{noteGuid}) shows it and hands it to the note screen. The topics are the categories. The public
// lists that the app asks for without its sign-in (ANONYMOUS) are answered to anyone. Replies carry the
// discovery envelope {"commonResponse": {"commonCode": "SUCCESS", "msg": ""}} and the fields of the app's discovery
// beans.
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

public final class DiscoveryService {

    static final String PREFIX = "/third/discovery/client/restful/";
    /** The preview page of a note to publish: PreviewNoteWebActivity loads the service URL + this + the note's guid. */
    static final String PREVIEW = "/everhub/preview/";
    /** A published note's page: EverHubNoteDetailWebActivity loads the service URL + this + the note's guid. */
    static final String NOTE = "/everhub/note/";
    /** The public lists that the app asks for without its sign-in (searches, topics, tags, recommendations, a category's notes). */
    static final Set<String> ANONYMOUS = Set.of("public/search/blog-notes", "public/search/blog-user",
            "public/subject/homepage", "public/tag/note", "list/notes/rec", "public/hot-blog-note/recommend",
            "public/category/blog-note", "public/tag/hot");
    /** The categories: ids and names. */
    static final String[] CATEGORIES = {"Reading", "Work", "Study", "Life", "Travel"};


    /** A published note. */
    static final class Published {
        final int id;
        final String noteGuid;
        final Accounts.User author;
        final String title;
        final String description;
        final int categoryId;
        /** NoteFeedsItem.noteType: 0 for a note, 3 for a clipped page. */
        final int noteType;
        final String clipperSourceUrl;
        final long publishTime = System.currentTimeMillis();
        final Set<Integer> likedBy = new HashSet<>();
        final Set<Integer> savedBy = new HashSet<>();
        /** Whether readers may comment on the note (its author's switch). */
        boolean repliable = true;

        Published(int id, String noteGuid, Accounts.User author, String title, String description, int categoryId,
                  int noteType, String clipperSourceUrl) {
            this.id = id;
            this.noteGuid = noteGuid;
            this.author = author;
            this.title = title;
            this.description = description;
            this.categoryId = categoryId;
            this.noteType = noteType;
            this.clipperSourceUrl = clipperSourceUrl;
        }
    }

    private final ServiceServer server;
    /** Published notes by note guid, newest last. */
    private final Map<String, Published> published = new LinkedHashMap<>();
    private final Map<Integer, List<Integer>> chosenCategories = new HashMap<>();
    /** Who follows whom: follower id to the ids followed. */
    private final Map<Integer, Set<Integer>> following = new HashMap<>();
    /** The authors who turned comments off on all their notes (their home page's switch). */
    private final Set<Integer> repliesClosed = new HashSet<>();
    /** The users that have called, or that a call named (any registered account), by id, for their home pages. */
    private final Map<Integer, Accounts.User> users = new HashMap<>();
    private int nextId = 1;
    /** The followers of each user (by id) when the user last looked at the follower list. */
    private final Map<Integer, Set<Integer>> seenFollowers = new HashMap<>();

    private DiscoveryService(ServiceServer server) {
        this.server = server;
    }

    static void register(ServiceServer server) {
        DiscoveryService service = of(server);
        server.route(PREFIX, service::handle);
        server.route(PREVIEW, service::preview);
        server.route(NOTE, service::notePage);
    }

    /** The discovery feed of {@code server}. */
    private static DiscoveryService of(ServiceServer server) {
        return server.part(DiscoveryService.class, DiscoveryService::new);
    }

    /**
     * Publishes (or publishes again) note {@code noteGuid} of {@code author} in category {@code categoryId} (1 to
     * {@link #CATEGORIES}.length), as the preview page's publish call does.
     */
    public static void publish(ServiceServer server, Accounts.User author, String noteGuid, String title,
                               String description, int categoryId) {
        DiscoveryService service = of(server);
        synchronized (service) {
            service.put(author, noteGuid, title, description, categoryId, 0, null);
        }
    }

    /** Publishes the collector's item {@code itemGuid} as a clipped page of {@code sourceUrl} in the first category. */
    public static void publishClip(ServiceServer server, Accounts.User author, String itemGuid, String title,
                                   String description, String sourceUrl) {
        DiscoveryService service = of(server);
        synchronized (service) {
            service.put(author, itemGuid, title, description, 1, 3, sourceUrl);
        }
    }

    /** Takes what {@code author} published under {@code guid} out of the feeds (the collector's unpublish). */
    public static void withdraw(ServiceServer server, Accounts.User author, String guid) {
        DiscoveryService service = of(server);
        synchronized (service) {
            Published p = service.published.get(guid);
            if (p != null && p.author.id == author.id) service.published.remove(guid);
        }
    }

    private void put(Accounts.User author, String guid, String title, String description, int categoryId, int noteType,
                     String clipperSourceUrl) {
        users.put(author.id, author);
        published.remove(guid);
        int category = categoryId >= 1 && categoryId <= CATEGORIES.length ? categoryId : 1;
        published.put(guid, new Published(nextId++, guid, author, title == null ? "" : title,
                description == null ? "" : description, category, noteType, clipperSourceUrl));
    }

    /**
     * A saved note: a copy of the published note (its title, content and resources; a clipped page's summary and
     * source) in the saver's default notebook, which the saver's next sync brings into the notes list.
     */
    private void saveCopy(Accounts.User saver, Published p) {
        NoteStoreData data = NoteStoreData.of(server);
        tiers.ConflictInfo source = null;
        NoteStoreData.Store author = data.of(p.author);
        synchronized (author) {
            tiers.ConflictInfo note = author.notes.get(p.noteGuid);
            try {
                if (note != null) source = NoteStoreData.copy(note, new tiers.ConflictInfo());
            } catch (com.evernote.thrift.TException e) {
                throw new IllegalStateException(e);
            }
        }
        String enml = source != null && source.getContent() != null ? source.getContent()
                : "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
                + "<en-note><div>" + escape(p.description) + "</div></en-note>";
        NoteStoreData.Store store = data.of(saver);
        synchronized (store) {
            tiers.ConflictInfo copy = store.addNote(store.defaultNotebookGuid(), p.title, enml, p.clipperSourceUrl);
            if (source == null || source.getResources() == null) return;
            for (tiers.Resource resource : source.getResources()) {
                resource.setGuid(java.util.UUID.randomUUID().toString());
                resource.setNoteGuid(copy.getGuid());
                resource.setUpdateSequenceNum(copy.getUpdateSequenceNum());
                copy.addToResources(resource);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Accounts.User user = server.accounts.user(exchange);
        Map<String, String> params = Http.params(exchange);
        JsonObject body = Http.json(exchange);
        JsonObject reply;
        if (user == null && !ANONYMOUS.contains(call)) {
            reply = envelope("INVALID_AUTH", "not signed in");
        } else {
            synchronized (this) {
                if (user != null) users.put(user.id, user);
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
                List<Published> list = inCategory(category);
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
            case "public/search/blog-notes": {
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
                JsonArray notes = firstItems(user, hits, size, "id");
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
                List<Published> list = inCategory(category);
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
                return page(user, newestFirst(), params, "pagination", "pagination");
            case "public/tag/hot": {
                // PopTagList: the tags of the published notes (from their authors' note stores), most used first
                Map<String, Integer> counts = new HashMap<>();
                for (Published p : published.values()) {
                    for (String tag : tagsOf(p)) counts.merge(tag, 1, Integer::sum);
                }
                List<String> tags = new ArrayList<>(counts.keySet());
                tags.sort((a, b) -> counts.get(a).equals(counts.get(b)) ? a.compareToIgnoreCase(b) : counts.get(b) - counts.get(a));
                int size = Math.max(1, intParam(params, "pageSize", 50));
                int from = Math.max(0, intParam(params, "pageNum", 0)) * size;
                JsonArray detail = new JsonArray();
                for (int i = from; i < Math.min(tags.size(), from + size); i++) {
                    JsonObject o = new JsonObject();
                    o.addProperty("name", tags.get(i));
                    detail.add(o);
                }
                JsonObject reply = success();
                reply.add("hotTagDetail", detail);
                return reply;
            }
            case "public/tag/note": {
                // EverhubTagListInfo: the published notes with the tag (which the app sends encoded), newest first,
                // after blog note lastId
                String tag = java.net.URLDecoder.decode(params.getOrDefault("tagName", ""), java.nio.charset.StandardCharsets.UTF_8);
                int last = intParam(params, "lastId", Integer.MAX_VALUE);
                int size = Math.max(1, intParam(params, "pageSize", 10));
                List<Published> list = newestFirst();
                list.removeIf(p -> p.id >= last || !tagsOf(p).contains(tag));
                JsonObject reply = success();
                reply.addProperty("tagName", tag);
                reply.add("blogNote", firstItems(user, list, size, "blogNoteId"));
                reply.addProperty("hasMoreNote", list.size() > size);
                return reply;
            }
            case "public/blog-reply/permission": {
                // SetReplyPermissionRequest: whether readers may comment on one of the author's notes (BLOG_NOTE, by
                // its guid) or on all of them (BLOG_USER, the author's own id)
                JsonObject permission = body.has("permission") && body.get("permission").isJsonObject()
                        ? body.getAsJsonObject("permission") : new JsonObject();
                String type = permission.has("targetType") ? permission.get("targetType").getAsString() : "";
                String target = permission.has("targetId") ? permission.get("targetId").getAsString() : "";
                String level = permission.has("permissionLevel") ? permission.get("permissionLevel").getAsString() : "";
                if (!level.equals("READ_AND_WRITE") && !level.equals("NO_ACCESS")) return envelope("PARAMS_ERROR", "no such permission level");
                boolean open = level.equals("READ_AND_WRITE");
                if (type.equals("BLOG_NOTE")) {
                    Published p = published.get(target);
                    if (p == null) return envelope("NOT_FOUND", "no such note");
                    if (p.author.id != user.id) return envelope("INVALID_AUTH", "only the author sets who may comment");
                    p.repliable = open;
                } else if (type.equals("BLOG_USER") && target.equals(String.valueOf(user.id))) {
                    if (open) repliesClosed.remove(user.id);
                    else repliesClosed.add(user.id);
                } else {
                    return envelope("INVALID_AUTH", "only the author sets who may comment");
                }
                return success();
            }
            case "public/subject/homepage": {
                // EverhubTopicListInfo: the stand-in's topics are its categories (subjectUUID: a category's id or
                // name), each with the notes published in it, newest first, after lastSubjectBlogNoteId
                String uuid = params.getOrDefault("subjectUUID", "");
                int category = 0;
                for (int i = 0; i < CATEGORIES.length; i++) {
                    if (uuid.equals(String.valueOf(i + 1)) || uuid.equalsIgnoreCase(CATEGORIES[i])) category = i + 1;
                }
                if (category == 0) return envelope("NOT_FOUND", "no such topic");
                int last = intParam(params, "lastSubjectBlogNoteId", Integer.MAX_VALUE);
                int size = Math.max(1, intParam(params, "notePageSize", 10));
                List<Published> list = inCategory(category);
                list.removeIf(p -> p.id >= last);
                JsonArray notes = firstItems(user, list, size, "subjectBlogNoteId");
                JsonObject reply = success();
                reply.addProperty("name", CATEGORIES[category - 1]);
                reply.addProperty("description", "The notes published in " + CATEGORIES[category - 1] + ".");
                reply.addProperty("hasMoreNote", list.size() > size);
                reply.add("subjectNoteSnapshots", notes);
                // ShareInfo: what the topic's share and share card share: the app's link to the topic
                JsonObject share = new JsonObject();
                share.addProperty("title", CATEGORIES[category - 1]);
                share.addProperty("summary", "The notes published in " + CATEGORIES[category - 1] + ".");
                share.addProperty("targetUrl", "obnevio://discovery/subject?guid=" + category);
                reply.add("shareInfo", share);
                return reply;
            }
            case "public/blog-user/recommend": {
                // RecommendAuthorInfor: the other users who published, most published first, each with the category
                // that the user publishes most in as the card's title
                Map<Integer, List<Published>> byAuthor = new LinkedHashMap<>();
                for (Published p : newestFirst()) {
                    if (p.author.id != user.id) byAuthor.computeIfAbsent(p.author.id, k -> new ArrayList<>()).add(p);
                }
                List<List<Published>> authors = new ArrayList<>(byAuthor.values());
                authors.sort((a, b) -> Integer.compare(b.size(), a.size()));
                JsonArray list = new JsonArray();
                for (List<Published> notes : authors) {
                    Accounts.User u = notes.get(0).author;
                    int[] perCategory = new int[CATEGORIES.length + 1];
                    for (Published p : notes) perCategory[p.categoryId]++;
                    int top = 1;
                    for (int c = 1; c <= CATEGORIES.length; c++) if (perCategory[c] > perCategory[top]) top = c;
                    JsonObject o = new JsonObject();
                    JsonObject blogUser = blogUser(u, notes.size());
                    blogUser.addProperty("avatarUrl", ProfileService.avatarUrl(server, u));
                    o.add("blogUser", blogUser);
                    o.addProperty("title", CATEGORIES[top - 1]);
                    o.addProperty("isViewer", false);
                    o.addProperty("isFollowing", following.getOrDefault(user.id, Collections.emptySet()).contains(u.id));
                    o.addProperty("isFollowed", following.getOrDefault(u.id, Collections.emptySet()).contains(user.id));
                    list.add(o);
                }
                JsonObject reply = success();
                reply.add("follower", list);
                return reply;
            }
            case "public/blog-note": {
                JsonObject reply = success();
                Published p = published.get(params.get("noteGuid"));
                if (p != null) reply.add("blogNote", withShare(item(user, p), p));
                return reply;
            }
            case "public/blog-note/publish": {
                // the preview page's publish call
                String guid = params.get("noteGuid");
                String title = params.getOrDefault("title", "").trim();
                if (guid == null || guid.isEmpty() || title.isEmpty()) return envelope("PARAMS_ERROR", "a note guid and a title are needed");
                Published before = published.get(guid);
                if (before != null && before.author.id != user.id) return envelope("INVALID_AUTH", "published by another user");
                put(user, guid, title, params.getOrDefault("description", "").trim(), intParam(params, "categoryId", 1), 0, null);
                return success();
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
                else if (p.author.id != user.id && p.savedBy.add(user.id)) saveCopy(user, p);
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
                reply.getAsJsonObject("blogUser").addProperty("backgroundImageUrl", ProfileService.backgroundOf(server, owner.id));
                reply.getAsJsonObject("blogUser").addProperty("registerTime", owner.created); // the share card's month
                // Permission: whether readers may comment on the owner's notes (the page's switch)
                JsonObject permission = new JsonObject();
                permission.addProperty("targetType", "BLOG_USER");
                permission.addProperty("targetId", String.valueOf(owner.id));
                permission.addProperty("permissionLevel", repliesClosed.contains(owner.id) ? "NO_ACCESS" : "READ_AND_WRITE");
                reply.add("permission", permission);
                JsonArray notes = new JsonArray();
                for (Published p : list) notes.add(item(user, p));
                reply.add("blogNote", notes);
                reply.addProperty("hasMoreNote", false);
                // ShareInfo: what the page's share, share card and empty follower list share: the app's link to the page
                JsonObject share = new JsonObject();
                share.addProperty("title", owner.name);
                share.addProperty("summary", list.size() + " published notes");
                share.addProperty("targetUrl", "obnevio://openDiscoveryHomePage?userID=" + owner.id);
                reply.add("shareInfo", share);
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
            case "public/blog-user/follower/list":
            case "public/blog-user/following/list": {
                // EverHubFollowListResponse: who follows the user (or whom the user follows), paged by index
                Accounts.User owner = userParam(user, params);
                if (owner == null) return envelope("NOT_FOUND", "no such user");
                List<Integer> ids = new ArrayList<>();
                if (call.contains("follower")) {
                    for (Map.Entry<Integer, Set<Integer>> e : following.entrySet()) {
                        if (e.getValue().contains(owner.id)) ids.add(e.getKey());
                    }
                    if (owner.id == user.id) seenFollowers.put(user.id, new HashSet<>(ids)); // the user looked at them
                } else {
                    ids.addAll(following.getOrDefault(owner.id, Collections.emptySet()));
                }
                Collections.sort(ids);
                int size = Math.max(1, intParam(params, "pagination.pageSize", 20));
                int from = intParam(params, "pagination.pageBreak", 0);
                int to = Math.min(ids.size(), from + size);
                JsonArray list = new JsonArray();
                for (int i = from; i < to; i++) {
                    Accounts.User u = users.get(ids.get(i));
                    if (u == null) continue;
                    int count = 0;
                    for (Published p : published.values()) {
                        if (p.author.id == u.id) count++;
                    }
                    JsonObject o = new JsonObject();
                    o.add("blogUser", blogUser(u, count));
                    o.addProperty("isFollowing", following.getOrDefault(user.id, Collections.emptySet()).contains(u.id));
                    o.addProperty("isFollowed", following.getOrDefault(u.id, Collections.emptySet()).contains(user.id));
                    o.addProperty("isViewer", u.id == user.id);
                    list.add(o);
                }
                JsonObject reply = success();
                reply.add("follower", list);
                JsonObject pagination = new JsonObject();
                pagination.addProperty("pageSize", size);
                pagination.addProperty("pageBreak", to < ids.size() ? String.valueOf(to) : "");
                reply.add("pagination", pagination);
                return reply;
            }
            case "public/blog-user/freshman": {
                // a user who has published nothing yet: the publish screen shows how publishing works first
                boolean freshman = true;
                for (Published p : published.values()) {
                    if (p.author.id == user.id) freshman = false;
                }
                JsonObject reply = success();
                reply.addProperty("isFreshman", freshman);
                return reply;
            }
            case "public/blog-user/follower/new-counter": {
                // the followers who came since the user last looked at the follower list
                int counter = 0;
                Set<Integer> seen = seenFollowers.getOrDefault(user.id, Collections.emptySet());
                for (Map.Entry<Integer, Set<Integer>> e : following.entrySet()) {
                    if (e.getValue().contains(user.id) && !seen.contains(e.getKey())) counter++;
                }
                JsonObject reply = success();
                reply.addProperty("counter", counter);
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

    /**
     * The preview page: the note's title, summary and category (as published before, when it was), and the bridge the
     * publish screen calls: openInstruction shows how publishing works (the screen's cover stays until its "OK"),
     * publishBlogNote makes the page's publish call (signed in by the auth cookie) and hands the reply's code to the
     * screen's processPublishResult; the page tells the screen it is mounted when it loads.
     */
    private void preview(HttpExchange exchange) throws IOException {
        String guid = exchange.getRequestURI().getPath().substring(PREVIEW.length());
        Accounts.User user = server.accounts.user(exchange);
        Published before;
        synchronized (this) {
            before = published.get(guid);
        }
        if (before != null && (user == null || before.author.id != user.id)) before = null;
        StringBuilder options = new StringBuilder();
        for (int i = 0; i < CATEGORIES.length; i++) {
            options.append("<option value=\"").append(i + 1).append('"')
                    .append(before != null && before.categoryId == i + 1 ? " selected" : "")
                    .append('>').append(CATEGORIES[i]).append("</option>");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Publish a note</title>"
                + "<style>body{font-family:sans-serif;margin:16px}label{display:block;margin:12px 0 4px}"
                + "input,textarea,select{width:100%;box-sizing:border-box;font-size:16px}</style></head><body>"
                + "<div id=\"instruction\" hidden><p>Publishing puts this note in the discovery feed, in the category you"
                + " pick, where every user can read it. You can take it down again from the note's share menu.</p>"
                + "<button onclick=\"agree()\">OK</button></div>"
                + "<label for=\"title\">Title</label><input id=\"title\" value=\"" + escape(before == null ? "" : before.title) + "\">"
                + "<label for=\"description\">Summary</label><textarea id=\"description\" rows=\"4\">"
                + escape(before == null ? "" : before.description) + "</textarea>"
                + "<label for=\"category\">Category</label><select id=\"category\">" + options + "</select>"
                + "<p id=\"message\"></p>"
                + "<script>\n"
                + "var noteGuid = " + Http.GSON.toJson(guid) + ";\n"
                + "function byId(id) { return document.getElementById(id); }\n"
                + "function agree() { byId('instruction').hidden = true; discoveryHandlers.didTapInstructionAgreeButton(); }\n"
                + "var discoveryBridge = { exec: function (name, arg) {\n"
                + "  if (name === 'openInstruction') { byId('instruction').hidden = arg === false; }\n"
                + "  else if (name === 'publishBlogNote') {\n"
                + "    if (!byId('title').value.trim()) { byId('message').textContent = 'Give the note a title.'; return; }\n"
                + "    var form = new URLSearchParams({ noteGuid: noteGuid, title: byId('title').value,\n"
                + "      description: byId('description').value, categoryId: byId('category').value });\n"
                + "    fetch('" + PREFIX + "public/blog-note/publish', { method: 'POST', body: form, credentials: 'same-origin' })\n"
                + "      .then(function (r) { return r.json(); })\n"
                + "      .then(function (j) { discoveryHandlers.processPublishResult(j.commonResponse.commonCode); })\n"
                + "      .catch(function () { byId('message').textContent = 'The note could not be published. Try again.'; });\n"
                + "  }\n"
                + "} };\n"
                + "window.addEventListener('load', function () { discoveryHandlers.previewPageMounted(); });\n"
                + "</script></body></html>";
        Http.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * A published note's page: its title, author (a link to the author's home page), category and date, and its
     * content from the author's note store (its summary where the store has none); when it loads, the page hands the
     * note to the screen (setBlogNoteInfo), which shows its counters, as it hands the preview's result.
     */
    private void notePage(HttpExchange exchange) throws IOException {
        String guid = exchange.getRequestURI().getPath().substring(NOTE.length());
        Accounts.User user = server.accounts.user(exchange);
        Published p;
        JsonObject info = new JsonObject();
        synchronized (this) {
            p = published.get(guid);
            if (p != null) info.add("blogNote", withShare(item(user, p), p));
        }
        if (p == null) {
            Http.send(exchange, 404, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><body><p>This note is not published.</p></body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return;
        }
        String body = "<p>" + escape(p.description) + "</p>";
        NoteStoreData.Store store = NoteStoreData.of(server).of(p.author);
        synchronized (store) {
            tiers.ConflictInfo note = store.notes.get(p.noteGuid);
            if (note != null && note.getContent() != null) {
                body = note.getContent().replaceAll("(?s)<\\?xml.*?\\?>|<!DOCTYPE[^>]*>|<en-media[^>]*/?>|</en-media>", "")
                        .replaceAll("<en-note[^>]*>", "<div>").replace("</en-note>", "</div>");
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + escape(p.title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px}.meta{color:#888}</style></head><body>"
                + "<h1>" + escape(p.title) + "</h1>"
                + "<p class=\"meta\"><a href=\"#\" onclick=\"discoveryHandlers.openHomePage('" + p.author.id + "'); return false;\">"
                + escape(p.author.name) + "</a> · " + CATEGORIES[p.categoryId - 1] + " · "
                + new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(new java.util.Date(p.publishTime)) + "</p>"
                + body
                + "<script>\n"
                + "var discoveryBridge = { exec: function (name, arg) {} };\n"
                + "window.commentScrollToView = function () {};\n"
                // the part of the page that the share's picture shows (the screen asks for it before it captures the page)
                + "window.getNoteContentBounding = function () { var r = document.body.getBoundingClientRect();\n"
                + "  return { top: r.top + window.scrollY, height: r.height }; };\n"
                + "window.addEventListener('load', function () { discoveryHandlers.setBlogNoteInfo(" + Http.GSON.toJson(Http.GSON.toJson(info)) + "); });\n"
                + "</script></body></html>";
        Http.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The names of the tags that a published note has in its author's note store. */
    private List<String> tagsOf(Published p) {
        List<String> names = new ArrayList<>();
        NoteStoreData.Store store = NoteStoreData.of(server).of(p.author);
        synchronized (store) {
            tiers.ConflictInfo note = store.notes.get(p.noteGuid);
            for (String guid : note == null || note.getTagGuids() == null ? Collections.<String>emptyList() : note.getTagGuids()) {
                types.Tag tag = store.tags.get(guid);
                if (tag != null && tag.getName() != null) names.add(tag.getName());
            }
        }
        return names;
    }

    /** The note's item with its ShareInfo: what the note page's share and share card share: the app's link to the note. */
    private static JsonObject withShare(JsonObject item, Published p) {
        JsonObject share = new JsonObject();
        share.addProperty("title", p.title);
        share.addProperty("summary", p.description);
        share.addProperty("targetUrl", "obnevio://openDiscoveryNoteDetail?noteGuid=" + p.noteGuid + "&userId=" + p.author.id
                + (p.clipperSourceUrl == null ? "" : "&widgetUrl="
                + java.net.URLEncoder.encode(p.clipperSourceUrl, java.nio.charset.StandardCharsets.UTF_8)));
        item.add("shareInfo", share);
        return item;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private List<Published> newestFirst() {
        List<Published> list = new ArrayList<>(published.values());
        Collections.reverse(list);
        return list;
    }

    /** The notes published in a category, newest first. */
    private List<Published> inCategory(int category) {
        List<Published> list = newestFirst();
        list.removeIf(p -> p.categoryId != category);
        return list;
    }

    /** The first size notes of a list as items, each with its published id under idKey. */
    private JsonArray firstItems(Accounts.User viewer, List<Published> list, int size, String idKey) {
        JsonArray notes = new JsonArray();
        for (int i = 0; i < Math.min(size, list.size()); i++) {
            JsonObject o = item(viewer, list.get(i));
            o.addProperty(idKey, list.get(i).id);
            notes.add(o);
        }
        return notes;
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

    /** NoteFeedsItem, as {@code viewer} sees it (null: a reader not signed in). */
    private JsonObject item(Accounts.User viewer, Published p) {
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
        o.addProperty("hasLikedByViewer", viewer != null && p.likedBy.contains(viewer.id));
        o.addProperty("hasSavedByViewer", viewer != null && p.savedBy.contains(viewer.id));
        o.addProperty("likedCounter", p.likedBy.size());
        o.addProperty("savedCounter", p.savedBy.size());
        o.addProperty("isInDiscovery", true);
        o.addProperty("isRepliable", p.repliable && !repliesClosed.contains(p.author.id));
        o.addProperty("noteType", p.noteType);
        if (p.clipperSourceUrl != null) o.addProperty("clipperSourceUrl", p.clipperSourceUrl);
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
            return users.computeIfAbsent(Integer.parseInt(id), server.accounts::byId);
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
