// Stand-in service: the collector endpoints (/third/ever-collector, customized tags, collector resources, the summary
// call). Each signed-in user (by the request's "auth" token) has their own items, comments, tags and rooms in a
// CollectorStore; answers are the app's common wrapper {"status":{"code","message"},"data":...} around the shapes
// that its beans read. Summaries are not offered (a plain "unavailable" status).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import tiers.ConflictInfo;
import tiers.Resource;
import tiers.ResourceAttributes;
import tiers.ResourceData;

final class CollectorService {

    static final int SUCCESS = 200;
    static final int ILLEGAL_USER = 401;
    static final int PARAMS_ERROR = 1002;
    static final int DATA_NOT_EXIST = 1003;
    static final int TAG_NAME_REPEAT = 2002;
    static final int ITEMS_NOT_EXIST = 3001;
    static final int COLLECTION_NOT_EXIST = 6001;
    static final int DELETE_DEFAULT_COLLECTION_ERROR = 6013;
    /** The app's item types (KollectionType values) by the list filter's resource types (ResourceType values). */
    private static final Map<Integer, Set<Integer>> ITEM_TYPES = Map.of(
            0, Set.of(1, 8), 1, Set.of(2, 12), 2, Set.of(3), 3, Set.of(4), 4, Set.of(5, 7), 5, Set.of(6, 9));
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** The app writes its enums by name (EnumValueTypeAdapterFactory writes toString()); their numbers by name. */
    private static final Map<String, Integer> SOLVIRA_TYPES = Map.of("ALL", 0, "COLLECTION_TYPE", 1, "COMMENT_TYPE", 2,
            "SHORTHAND_TYPE", 3, "REMARK_TYPE", 4, "ARCHIVE_TYPE", 5, "YESTERDAY", 6, "TAG_TYPE", 7);
    private static final Map<String, Integer> KOLLECTION_TYPES = Map.ofEntries(Map.entry("WEB_PAGE", 1),
            Map.entry("IMAGE", 2), Map.entry("VOICE", 3), Map.entry("VIDEO", 4), Map.entry("SHORTHAND", 5),
            Map.entry("FILE", 6), Map.entry("CHAR_RECORD", 7), Map.entry("URL", 8), Map.entry("PDF", 9),
            Map.entry("NOTE", 10), Map.entry("NOTE_CAPTURE", 11), Map.entry("CAPTURE", 12));
    private static final Map<String, Integer> RESOURCE_TYPES = Map.of("WEB_PAGE", 0, "IMAGE", 1, "VOICE", 2, "VIDEO", 3,
            "SHORTHAND", 4, "FILE", 5, "NO_LIMIT", 6);
    private static final Map<String, Integer> FILTERS = Map.of("NONE", 0, "UNREAD", 1, "LAST_SEVEN_DAY", 2, "VALUABLE", 3,
            "HAS_COMMENT", 4);
    static final int SHORTHAND = 5;

    final ServiceServer server;
    final CollectorStore store = new CollectorStore();

    private CollectorService(ServiceServer server) {
        this.server = server;
    }

    static void register(ServiceServer server) {
        CollectorService service = new CollectorService(server);
        server.route("/third/ever-collector/", service::handle);
        server.route("/third/customized-tag/", service::handle);
        server.route("/third/collector-res/", service::handle);
        server.route("/third/ast/", service::handle);
        CollectorRooms.registerPages(server, service);
    }

    /** The stand-in's base URL, for the links it hands out. */
    String baseUrl() {
        return server.url();
    }

    /** A request answered with a status code other than success. */
    static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/third/collector-res/v1/download")) {
            download(exchange);
            return;
        }
        Accounts.User user = server.accounts.user(exchange);
        if (user == null) {
            reply(exchange, ILLEGAL_USER, "not signed in", null);
            return;
        }
        if (name.equals("upload-res")) {
            upload(exchange);
            return;
        }
        if (name.equals("exportItem")) {
            exportItem(exchange, user);
            return;
        }
        JsonObject req = Http.json(exchange);
        CollectorStore.Space space = store.of(user);
        Object data;
        try {
            synchronized (space) {
                data = answer(name, req, space, user);
            }
        } catch (Refusal r) {
            reply(exchange, r.code, r.getMessage(), null);
            return;
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        if (name.equals("getSummaryV2")) {
            Http.sendJson(exchange, 200, data);
            return;
        }
        reply(exchange, SUCCESS, "success", data);
    }

    private static void reply(HttpExchange exchange, int code, String message, Object data) throws IOException {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("status", status);
        if (data != null) body.add("data", data instanceof JsonElement ? (JsonElement) data : Http.GSON.toJsonTree(data));
        Http.sendJson(exchange, 200, body);
    }

    private Object answer(String name, JsonObject req, CollectorStore.Space s, Accounts.User user) throws Exception {
        switch (name) {
            // items
            case "saveCollectionItem": return saveItem(s, obj(req, "collectionItem"));
            case "saveItemContent": return saveContent(s, req);
            case "getCollectionItemContent": return content(s, req);
            case "getCollectionItemMate": return meta(s, req);
            case "deleteCollectionItem": return deleteItem(s, user, str(req, "itemGuid"));
            case "archiveCollectionItem": touch(item(s, req)).addProperty("isArchive", bool(req, "isArchive")); return totals(s);
            case "updateRemark": touch(item(s, req)).addProperty("isRemark", bool(req, "isRemark")); return new JsonObject();
            case "updateItemTitle": return updateTitle(s, req);
            case "updateAllTagsByItemGuid": return updateTags(s, req);
            case "getTagsByItemGuid": return tagsOfItem(s, req);
            case "saveReading": return saveReading(s, req);
            case "saveFeedback": return feedback(s, req);
            case "saveItemVideo": return saveVideo(s, req);
            case "getItemVideoDownloadInfo": return videoInfo(item(s, req));
            // lists and counts
            case "getCollectionItemList": return itemList(s, req);
            case "getCollectionItemListWithoutTag": return itemListWithoutTag(s, req);
            case "getCollectionItemCountWithoutTag": return countWithoutTag(s, req);
            case "getUnReadCollectionList": return unread(s, req);
            case "getReviewCollectionList": return review(s, req);
            case "getReviewCommentList": return reviewComments(s, req);
            case "specialCard": return yesterdayCard(s);
            // comments
            case "saveItemComment": return saveComments(s, req.getAsJsonArray("addItemComment"), false);
            case "updateItemCommentsByCommentGuid": return saveComments(s, req.getAsJsonArray("itemComment"), true);
            case "deleteItemCommentByCommentGuid": return deleteComments(s, req);
            case "getCollectionCommentList": return commentList(s, req, false);
            case "getCollectionCommentListWithoutTag": return commentList(s, req, true);
            // tags
            case "addTag": return addTag(s, req);
            case "updateTag": return updateTag(s, req);
            case "deleteTags": return deleteTags(s, req);
            case "removeTags": return moveTags(s, req);
            case "saveStickTags": return stickTags(s, req);
            case "getStickTagList": return stickList(s);
            case "getIncrementalTagList": return incrementalTags(s, req);
            case "getNewlyAddedTagsByUserId": return newlyAddedTags(s, 10);
            // export
            case "exportToYXNote": return exportToNote(s, req, user);
            case "getExportToYXNoteConfig": return config("isExportYxNote", s.exportToNote);
            case "openExportToYXNoteConfig": s.exportToNote = true; return exportQuota();
            case "closeExportToYXNoteConfig": s.exportToNote = false; return new JsonObject();
            // the summary call: not offered by this stand-in
            case "getSummaryV2": return summaryUnavailable();
            default:
                return CollectorRooms.answer(this, name, req, s, user);
        }
    }

    // ---- items

    static JsonObject obj(JsonObject o, String key) throws Refusal {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject()) throw new Refusal(PARAMS_ERROR, key + " is missing");
        return e.getAsJsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equals(e.getAsString()) || "1".equals(e.getAsString()));
    }

    /** An enum field, sent by name or by number, as its number (-1: none or unknown). */
    static int enumOf(JsonElement e, Map<String, Integer> byName) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return -1;
        String s = e.getAsString();
        return s.matches("-?\\d+") ? Integer.parseInt(s) : byName.getOrDefault(s, -1);
    }

    static int itemType(JsonObject item) {
        return enumOf(item.get("itemType"), KOLLECTION_TYPES);
    }

    static long lng(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** The user's item that the request names by itemGuid. */
    static JsonObject item(CollectorStore.Space s, JsonObject req) throws Refusal {
        return item(s, str(req, "itemGuid"));
    }

    static JsonObject item(CollectorStore.Space s, String guid) throws Refusal {
        JsonObject item = guid == null ? null : s.items.get(guid);
        if (item == null) throw new Refusal(ITEMS_NOT_EXIST, "no such item: " + guid);
        return item;
    }

    /** Marks the item changed now (its syncTime, which the app compares with its own copy's). */
    static JsonObject touch(JsonObject item) {
        item.addProperty("syncTime", System.currentTimeMillis());
        return item;
    }

    private static JsonObject attrs(JsonObject item) {
        JsonElement a = item.get("attrs");
        if (a == null || !a.isJsonObject()) {
            a = new JsonObject();
            item.add("attrs", a);
        }
        return a.getAsJsonObject();
    }

    JsonObject totals(CollectorStore.Space s) {
        int archived = 0;
        for (JsonObject item : s.items.values()) {
            if (bool(item, "isArchive")) archived++;
        }
        JsonObject t = new JsonObject();
        t.addProperty("archiveTotal", archived);
        t.addProperty("itemTotal", s.items.size() - archived);
        return t;
    }

    private Object saveItem(CollectorStore.Space s, JsonObject given) throws Refusal {
        String guid = str(given, "itemGuid");
        String title = str(given, "title");
        if (guid == null || guid.isEmpty() || given.get("itemType") == null || title == null) {
            throw new Refusal(PARAMS_ERROR, "an item needs its guid, type and title");
        }
        JsonObject item = given.deepCopy();
        JsonObject old = s.items.get(guid);
        if (old != null) { // counts kept by the service stay
            for (String key : new String[] {"commentCount", "readCount", "isHaveRead", "readTime", "isPublished"}) {
                if (old.has(key)) item.add(key, old.get(key));
            }
        } else {
            item.addProperty("commentCount", 0);
        }
        JsonElement content = item.remove("content");
        if (content != null && content.isJsonPrimitive() && !s.contents.containsKey(guid)) {
            setContent(s, item, content.getAsString());
        }
        for (String key : new String[] {"itemComments", "resourceFiles", "highlights", "isSearchPage", "manualSync"}) {
            item.remove(key);
        }
        JsonElement labels = attrs(item).get("labelsJson"); // a picture's colours, as the app sent them, come back as its highlights
        if (itemType(item) == 2 && labels != null && labels.isJsonPrimitive()) item.add("highlights", JsonParser.parseString(labels.getAsString()));
        if (item.get("collectionTime") == null || lng(item, "collectionTime") == 0) {
            item.addProperty("collectionTime", System.currentTimeMillis());
        }
        setTags(s, item, item.get("itemTags"));
        s.items.put(guid, touch(item));
        JsonObject answer = totals(s);
        Long time = s.contentTimes.get(guid);
        answer.add("contentSyncTime", time == null ? JsonNull.INSTANCE : new JsonPrimitive(time));
        return answer;
    }

    private void setTags(CollectorStore.Space s, JsonObject item, JsonElement records) {
        JsonArray resolved = s.resolveRecords(records);
        item.add("itemTags", resolved);
        item.addProperty("isHaveTagged", resolved.size() > 0);
        attrs(item).addProperty("isHaveTagged", resolved.size() > 0);
    }

    private void setContent(CollectorStore.Space s, JsonObject item, String content) {
        String guid = str(item, "itemGuid");
        s.contents.put(guid, content);
        s.contentTimes.put(guid, System.currentTimeMillis());
        // The list's snippet: the content's text.
        String text = content.replaceAll("(?s)<(script|style)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]*>", " ")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")
                .replaceAll("\\s+", " ").trim();
        attrs(item).addProperty("minContent", text.length() > 200 ? text.substring(0, 200) : text);
    }

    private Object saveContent(CollectorStore.Space s, JsonObject req) throws Refusal {
        JsonObject item = item(s, req);
        String content = str(req, "content");
        setContent(s, item, content == null ? "" : content);
        // The app flags its resource list as set only for quick notes; an item's first content save brings its files.
        if (bool(req, "resourceFilesSet") || !item.has("resourceFiles")) {
            JsonElement files = req.get("resourceFiles");
            item.add("resourceFiles", files == null || files.isJsonNull() ? new JsonArray() : files);
        }
        if (bool(req, "thumbnailSet")) {
            JsonElement t = req.get("thumbnail");
            String hash = t != null && t.isJsonObject() ? str(t.getAsJsonObject(), "resourceHash") : null;
            item.addProperty("thumbnail", hash == null || hash.isEmpty() ? null : hash);
        }
        touch(item);
        JsonObject answer = new JsonObject();
        answer.addProperty("contentSyncTime", s.contentTimes.get(str(item, "itemGuid")));
        return answer;
    }

    private Object content(CollectorStore.Space s, JsonObject req) throws Refusal {
        String guid = str(item(s, req), "itemGuid");
        JsonObject answer = new JsonObject();
        answer.addProperty("itemGuid", guid);
        answer.addProperty("content", s.contents.getOrDefault(guid, ""));
        answer.addProperty("contentSyncTime", s.contentTimes.get(guid));
        return answer;
    }

    /** The item as the detail reads it: with its comments and resource files. */
    JsonObject full(CollectorStore.Space s, JsonObject item) {
        JsonObject out = item.deepCopy();
        JsonArray comments = new JsonArray();
        for (JsonObject c : s.commentsOf(str(item, "itemGuid"))) comments.add(c);
        out.add("itemComments", comments);
        if (!out.has("resourceFiles")) out.add("resourceFiles", new JsonArray());
        return out;
    }

    private Object meta(CollectorStore.Space s, JsonObject req) throws Refusal {
        JsonObject answer = new JsonObject();
        answer.add("item", full(s, item(s, req)));
        return answer;
    }

    private Object deleteItem(CollectorStore.Space s, Accounts.User user, String guid) throws Refusal {
        item(s, guid);
        s.items.remove(guid);
        s.contents.remove(guid);
        s.contentTimes.remove(guid);
        s.comments.remove(guid);
        for (CollectorStore.Room room : store.rooms.values()) {
            if (room.owner == s.userId) {
                synchronized (room) {
                    room.published.remove(guid);
                }
            }
        }
        DiscoveryService.withdraw(server, user, guid); // a deleted item leaves the discovery feed too
        return totals(s);
    }

    private Object updateTitle(CollectorStore.Space s, JsonObject req) throws Refusal {
        JsonObject item = item(s, req);
        String title = str(req, "title");
        if (title == null) throw new Refusal(PARAMS_ERROR, "title is missing");
        item.addProperty("title", title);
        if (bool(req, "itemDescSet")) item.addProperty("itemDesc", str(req, "itemDesc"));
        touch(item);
        return new JsonObject();
    }

    private Object updateTags(CollectorStore.Space s, JsonObject req) throws Refusal {
        JsonObject item = item(s, req);
        setTags(s, item, req.get("itemTags"));
        touch(item);
        JsonObject answer = new JsonObject();
        answer.add("itemGuid", item.get("itemGuid"));
        answer.add("itemTags", item.get("itemTags"));
        return answer;
    }

    private Object tagsOfItem(CollectorStore.Space s, JsonObject req) throws Refusal {
        JsonObject item = item(s, req);
        JsonObject answer = new JsonObject();
        answer.add("selectedTags", item.get("itemTags") == null ? new JsonArray() : item.get("itemTags"));
        answer.add("smartTags", new JsonArray());
        answer.add("newlyAddedTags", newlyAddedTags(s, (int) Math.max(0, lng(req, "newlyTagNum"))).get("newlyAddedTags"));
        return answer;
    }

    private Object saveReading(CollectorStore.Space s, JsonObject req) throws Refusal {
        JsonObject item = item(s, req);
        item.addProperty("isHaveRead", true);
        item.addProperty("readCount", lng(item, "readCount") + 1);
        item.addProperty("readTime", lng(item, "readTime") + Math.max(0, lng(req, "readingTime")));
        JsonObject a = attrs(item);
        a.addProperty("readingTimes", lng(a, "readingTimes") + 1);
        touch(item);
        return new JsonObject();
    }

    private Object feedback(CollectorStore.Space s, JsonObject req) throws Refusal {
        JsonObject item = item(s, req);
        JsonElement f = req.get("feedback");
        if (f != null && f.isJsonObject()) attrs(item).add("feedback", f);
        return new JsonObject();
    }

    private Object saveVideo(CollectorStore.Space s, JsonObject req) throws Refusal {
        JsonObject item = item(s, req);
        attrs(item).addProperty("downloadVideoUrl", str(req, "downloadVideoUrl"));
        touch(item);
        return videoInfo(item);
    }

    /** VideoDownloadResponse: this stand-in downloads no videos, so none is ever started. */
    private Object videoInfo(JsonObject item) {
        JsonObject info = new JsonObject();
        info.add("resourceFiles", JsonNull.INSTANCE);
        info.addProperty("status", "DOWNLOAD_DID_NOT");
        info.addProperty("downProgress", "");
        JsonObject answer = new JsonObject();
        answer.add("videoDownloadInfo", info);
        return answer;
    }

    // ---- lists

    /** An item as lists carry it: no content, with its comment count. */
    JsonObject listed(CollectorStore.Space s, JsonObject item) {
        JsonObject out = item.deepCopy();
        out.addProperty("commentCount", s.commentsOf(str(item, "itemGuid")).size());
        // A quick note's card shows its text, which the list carries.
        if (itemType(item) == SHORTHAND) out.addProperty("content", s.contents.getOrDefault(str(item, "itemGuid"), ""));
        return out;
    }

    private boolean matchesKeyword(CollectorStore.Space s, JsonObject item, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) return true;
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        String guid = str(item, "itemGuid");
        if (String.valueOf(str(item, "title")).toLowerCase(Locale.ROOT).contains(k)) return true;
        if (String.valueOf(str(attrs(item), "minContent")).toLowerCase(Locale.ROOT).contains(k)) return true;
        if (s.contents.getOrDefault(guid, "").toLowerCase(Locale.ROOT).contains(k)) return true;
        for (JsonObject c : s.commentsOf(guid)) {
            if ((str(c, "content") + " " + str(c, "notationPart")).toLowerCase(Locale.ROOT).contains(k)) return true;
        }
        return false;
    }

    private static Comparator<JsonObject> order(JsonElement sorts) {
        String type = "CREATE_TYPE";
        String direction = "DESC";
        if (sorts != null && sorts.isJsonArray() && sorts.getAsJsonArray().size() > 0) {
            JsonObject first = sorts.getAsJsonArray().get(0).getAsJsonObject();
            if (str(first, "sortingType") != null) type = str(first, "sortingType");
            if (str(first, "orderType") != null) direction = str(first, "orderType");
        }
        Comparator<JsonObject> c = type.equals("LETTER")
                ? Comparator.comparing((JsonObject i) -> String.valueOf(str(i, "title")).toLowerCase(Locale.ROOT))
                : Comparator.comparingLong((JsonObject i) -> lng(i, "collectionTime"));
        return direction.equals("ASC") ? c : c.reversed();
    }

    private static long startOfDay(long time, int daysBack) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        c.add(java.util.Calendar.DAY_OF_MONTH, -daysBack);
        return c.getTimeInMillis();
    }

    /** The item list that the list screens page through (GetCollectionItemListRequest). */
    private Object itemList(CollectorStore.Space s, JsonObject req) {
        int searchType = enumOf(req.get("searchType"), SOLVIRA_TYPES);
        Set<Long> tagIds = new HashSet<>();
        JsonElement ids = req.get("tagIds");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) tagIds.addAll(s.withDescendants(id.getAsLong()));
        }
        Set<Integer> types = new HashSet<>();
        JsonElement itemType = req.get("itemType");
        if (itemType != null && itemType.isJsonArray()) {
            for (JsonElement t : itemType.getAsJsonArray()) {
                int v = enumOf(t, RESOURCE_TYPES);
                if (v == 6) { // no limit
                    types.clear();
                    break;
                }
                types.addAll(ITEM_TYPES.getOrDefault(v, Set.of()));
            }
        }
        int filter = enumOf(req.get("autoSearch"), FILTERS);
        String keyword = str(req, "keyword");
        boolean filterPublished = bool(req, "filterPublished");
        long now = System.currentTimeMillis();
        long yesterday = startOfDay(now, 1);
        long today = startOfDay(now, 0);
        Predicate<JsonObject> keep = item -> {
            boolean archived = bool(item, "isArchive");
            switch (searchType) {
                case 1: if (archived || itemType(item) == SHORTHAND) return false; break; // collected, not quick notes
                case 2: if (archived || s.commentsOf(str(item, "itemGuid")).isEmpty()) return false; break;
                case 3: if (archived || itemType(item) != SHORTHAND) return false; break;
                case 4: if (!bool(item, "isRemark")) return false; break;
                case 5: if (!archived) return false; break;
                case 6: {
                    long t = lng(item, "collectionTime");
                    if (archived || t < yesterday || t >= today) return false;
                    break;
                }
                default: if (archived) return false;
            }
            if (!tagIds.isEmpty() && s.tagIdsOf(item).stream().noneMatch(tagIds::contains)) return false;
            if (searchType == 7 && tagIds.isEmpty() && !s.hasTags(item)) return false;
            if (!types.isEmpty() && !types.contains(itemType(item))) return false;
            switch (filter) {
                case 1: if (bool(item, "isHaveRead")) return false; break;
                case 2: if (lng(item, "collectionTime") < now - 7 * DAY) return false; break;
                case 3: if (lng(item, "readCount") < 2) return false; break;
                case 4: if (s.commentsOf(str(item, "itemGuid")).isEmpty()) return false; break;
                default:
            }
            if (filterPublished && bool(item, "isPublished")) return false;
            return matchesKeyword(s, item, keyword);
        };
        List<JsonObject> all = select(s, keep, order(req.get("sorts")));
        JsonObject page = req.get("page") != null && req.get("page").isJsonObject() ? req.getAsJsonObject("page") : new JsonObject();
        int number = Math.max(1, (int) lng(page, "pageNumber"));
        int size = page.has("pageSize") ? Math.max(1, (int) lng(page, "pageSize")) : 20;
        JsonArray items = new JsonArray();
        for (int i = (number - 1) * size; i < Math.min(all.size(), number * size); i++) items.add(listed(s, all.get(i)));
        JsonObject paging = new JsonObject();
        paging.addProperty("pageNumber", number);
        paging.addProperty("pageSize", size);
        paging.addProperty("total", all.size());
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.add("tags", new JsonArray());
        answer.add("paging", paging);
        answer.add("highlights", highlights(keyword));
        return answer;
    }

    private static JsonArray highlights(String keyword) {
        JsonArray h = new JsonArray();
        if (keyword != null && !keyword.trim().isEmpty()) h.add(keyword.trim());
        return h;
    }

    private static List<JsonObject> select(CollectorStore.Space s, Predicate<JsonObject> keep, Comparator<JsonObject> order) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject item : s.items.values()) {
            if (keep.test(item)) all.add(item);
        }
        all.sort(order);
        return all;
    }

    /** A page by Pagination: pageBreak is where the page starts (the previous page's end), pageSize its length. */
    private static <T> List<T> page(List<T> all, JsonObject pagination, JsonObject pageOut) {
        int size = pagination.has("pageSize") ? Math.max(1, (int) lng(pagination, "pageSize")) : 20;
        int start = 0;
        String pageBreak = str(pagination, "pageBreak");
        if (pageBreak != null && pageBreak.matches("\\d+")) start = Math.min(all.size(), Integer.parseInt(pageBreak));
        int end = Math.min(all.size(), start + size);
        pageOut.addProperty("pageSize", size);
        if (end < all.size()) pageOut.addProperty("pageBreak", String.valueOf(end));
        else pageOut.add("pageBreak", JsonNull.INSTANCE);
        return all.subList(start, end);
    }

    static JsonObject pagination(JsonObject req, String key) {
        JsonElement p = req.get(key);
        return p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
    }

    private Object itemListWithoutTag(CollectorStore.Space s, JsonObject req) {
        String keyword = str(req, "keyword");
        List<JsonObject> all = select(s, i -> !bool(i, "isArchive") && !s.hasTags(i) && matchesKeyword(s, i, keyword),
                order(req.get("sorts")));
        JsonObject pageOut = new JsonObject();
        JsonArray items = new JsonArray();
        for (JsonObject item : page(all, pagination(req, "page"), pageOut)) items.add(listed(s, item));
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.add("highlights", highlights(keyword));
        answer.add("page", pageOut);
        answer.addProperty("total", all.size());
        return answer;
    }

    private Object countWithoutTag(CollectorStore.Space s, JsonObject req) {
        String keyword = str(req, "keyword");
        JsonObject answer = new JsonObject();
        answer.addProperty("total", select(s, i -> !bool(i, "isArchive") && !s.hasTags(i) && matchesKeyword(s, i, keyword),
                order(null)).size());
        return answer;
    }

    private static JsonObject searchResult(CollectorStore.Space s, List<JsonObject> items, CollectorService service) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items) list.add(service.listed(s, item));
        JsonObject paging = new JsonObject();
        paging.addProperty("pageNumber", 1);
        paging.addProperty("pageSize", Math.max(1, items.size()));
        paging.addProperty("total", items.size());
        JsonObject answer = new JsonObject();
        answer.add("items", list);
        answer.add("tags", new JsonArray());
        answer.add("paging", paging);
        return answer;
    }

    /** Items not yet read, saved at least unReadDays ago, oldest first. */
    private Object unread(CollectorStore.Space s, JsonObject req) {
        long before = System.currentTimeMillis() - lng(req, "unReadDays") * DAY;
        int count = req.has("totalCount") ? (int) lng(req, "totalCount") : 2;
        List<JsonObject> all = select(s, i -> !bool(i, "isArchive") && !bool(i, "isHaveRead")
                && lng(i, "collectionTime") <= before, Comparator.comparingLong(i -> lng(i, "collectionTime")));
        return searchResult(s, all.subList(0, Math.min(count, all.size())), this);
    }

    /** Items saved in the time span (any time when the span is open), newest first. */
    private Object review(CollectorStore.Space s, JsonObject req) {
        long start = lng(req, "collectionTimeStart");
        long end = lng(req, "collectionTimeEnd");
        int count = req.has("totalCount") ? (int) lng(req, "totalCount") : 4;
        List<JsonObject> all = select(s, i -> !bool(i, "isArchive") && lng(i, "collectionTime") >= start
                && (end <= 0 || lng(i, "collectionTime") <= end), order(null));
        return searchResult(s, all.subList(0, Math.min(count, all.size())), this);
    }

    private Object reviewComments(CollectorStore.Space s, JsonObject req) {
        long start = lng(req, "collectionTimeStart");
        long end = lng(req, "collectionTimeEnd");
        int count = req.has("totalCount") ? (int) lng(req, "totalCount") : 3;
        List<JsonObject> comments = new ArrayList<>();
        for (JsonObject item : s.items.values()) {
            long t = lng(item, "collectionTime");
            if (t >= start && (end <= 0 || t <= end)) comments.addAll(s.commentsOf(str(item, "itemGuid")));
        }
        comments.sort(Comparator.comparingLong((JsonObject c) -> lng(c, "createTime")).reversed());
        JsonArray list = new JsonArray();
        comments.stream().limit(count).forEach(list::add);
        JsonObject paging = new JsonObject();
        paging.addProperty("pageNumber", 1);
        paging.addProperty("pageSize", Math.max(1, count));
        paging.addProperty("total", comments.size());
        JsonObject answer = new JsonObject();
        answer.add("itemComments", list);
        answer.add("paging", paging);
        return answer;
    }

    /** The home list's card of what was saved yesterday. */
    private Object yesterdayCard(CollectorStore.Space s) {
        long today = startOfDay(System.currentTimeMillis(), 0);
        long yesterday = startOfDay(System.currentTimeMillis(), 1);
        long total = s.items.values().stream().filter(i -> !bool(i, "isArchive")
                && lng(i, "collectionTime") >= yesterday && lng(i, "collectionTime") < today).count();
        JsonObject card = new JsonObject();
        card.addProperty("total", total);
        String message = "You saved " + total + (total == 1 ? " item" : " items") + " yesterday";
        card.addProperty("message", message);
        card.addProperty("enMessage", message);
        card.addProperty("background", "#FFF3E0");
        card.addProperty("backgroundDark", "#3E3A36");
        card.addProperty("url", "obnevio://yesterday"); // the app's link to its yesterday list
        return card;
    }

    // ---- comments

    private Object saveComments(CollectorStore.Space s, JsonArray comments, boolean update) throws Refusal {
        if (comments == null) throw new Refusal(PARAMS_ERROR, "no comments");
        long now = System.currentTimeMillis();
        for (JsonElement e : comments) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonObject item = item(s, str(c, "itemGuid"));
            String guid = str(c, "commentGuid");
            if (guid == null || guid.isEmpty()) throw new Refusal(PARAMS_ERROR, "a comment needs its guid");
            LinkedHashMap<String, JsonObject> map = s.comments.computeIfAbsent(str(item, "itemGuid"), k -> new LinkedHashMap<>());
            JsonObject old = map.get(guid);
            if (update && old == null) throw new Refusal(DATA_NOT_EXIST, "no such comment: " + guid);
            if (old != null && lng(c, "createTime") == 0) c.add("createTime", old.get("createTime"));
            if (lng(c, "createTime") == 0) c.addProperty("createTime", now);
            if (lng(c, "editTime") == 0) c.addProperty("editTime", now);
            c.addProperty("state", "NORMAL");
            c.add("itemTags", c.has("itemTags") && !c.get("itemTags").isJsonNull() ? s.resolveRecords(c.get("itemTags")) : item.get("itemTags"));
            c.add("itemTitle", item.get("title"));
            c.remove("highlights");
            map.put(guid, c);
            countComments(s, item);
        }
        return new JsonObject();
    }

    private void countComments(CollectorStore.Space s, JsonObject item) {
        int n = s.commentsOf(str(item, "itemGuid")).size();
        item.addProperty("commentCount", n);
        attrs(item).addProperty("commentTotal", n);
        attrs(item).addProperty("hasComment", n > 0);
        touch(item);
    }

    private Object deleteComments(CollectorStore.Space s, JsonObject req) throws Refusal {
        JsonObject item = item(s, req);
        LinkedHashMap<String, JsonObject> map = s.comments.get(str(item, "itemGuid"));
        JsonElement guids = req.get("commentGuid");
        if (map != null && guids != null && guids.isJsonArray()) {
            for (JsonElement g : guids.getAsJsonArray()) map.remove(g.getAsString());
        }
        countComments(s, item);
        return new JsonObject();
    }

    /** All comments of the user's items: those of items with the tags (or of untagged items), newest first. */
    private Object commentList(CollectorStore.Space s, JsonObject req, boolean withoutTag) {
        String keyword = str(req, "keyword");
        Set<Long> tagIds = new HashSet<>();
        JsonElement ids = req.get("tagIds");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) tagIds.addAll(s.withDescendants(id.getAsLong()));
        }
        List<JsonObject> comments = new ArrayList<>();
        for (JsonObject item : s.items.values()) {
            if (withoutTag && s.hasTags(item)) continue;
            if (!tagIds.isEmpty() && s.tagIdsOf(item).stream().noneMatch(tagIds::contains)) continue;
            for (JsonObject c : s.commentsOf(str(item, "itemGuid"))) {
                String text = (str(c, "content") + " " + str(c, "notationPart") + " " + str(item, "title")).toLowerCase(Locale.ROOT);
                if (keyword == null || keyword.trim().isEmpty() || text.contains(keyword.trim().toLowerCase(Locale.ROOT))) {
                    comments.add(c);
                }
            }
        }
        Comparator<JsonObject> byTime = Comparator.comparingLong(c -> lng(c, "createTime"));
        comments.sort("ASC".equals(str(req, "order")) ? byTime : byTime.reversed());
        JsonObject answer = new JsonObject();
        JsonArray list = new JsonArray();
        if (withoutTag) {
            JsonObject pageOut = new JsonObject();
            page(comments, pagination(req, "page"), pageOut).forEach(list::add);
            answer.add("page", pageOut);
            answer.addProperty("total", comments.size());
        } else {
            JsonObject page = pagination(req, "page");
            int number = Math.max(1, (int) lng(page, "pageNumber"));
            int size = page.has("pageSize") ? Math.max(1, (int) lng(page, "pageSize")) : 20;
            for (int i = (number - 1) * size; i < Math.min(comments.size(), number * size); i++) list.add(comments.get(i));
            JsonObject paging = new JsonObject();
            paging.addProperty("pageNumber", number);
            paging.addProperty("pageSize", size);
            paging.addProperty("total", comments.size());
            answer.add("paging", paging);
        }
        answer.add("comments", list);
        answer.add("highlights", highlights(keyword));
        return answer;
    }

    // ---- tags

    private Object addTag(CollectorStore.Space s, JsonObject req) throws Refusal {
        String name = str(req, "tagName");
        if (name == null || name.trim().isEmpty()) throw new Refusal(PARAMS_ERROR, "a tag needs a name");
        long parent = lng(req, "parentId");
        if (parent != 0 && s.liveTag(parent) == null) throw new Refusal(DATA_NOT_EXIST, "no such tag: " + parent);
        if (s.findTag(parent, name.trim()) != null) throw new Refusal(TAG_NAME_REPEAT, "a tag of that name is there");
        JsonObject answer = new JsonObject();
        answer.add("tag", s.tagOut(s.newTag(parent, name.trim(), str(req, "tagEmoji"))));
        return answer;
    }

    private JsonObject tag(CollectorStore.Space s, long id) throws Refusal {
        JsonObject t = s.liveTag(id);
        if (t == null) throw new Refusal(DATA_NOT_EXIST, "no such tag: " + id);
        return t;
    }

    private static List<Long> ids(JsonObject req, String key) {
        List<Long> ids = new ArrayList<>();
        JsonElement e = req.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement id : e.getAsJsonArray()) ids.add(id.getAsLong());
        }
        return ids;
    }

    /** Rewrites the items' tag records after tags changed (renamed, moved, deleted). */
    private void refreshItemTags(CollectorStore.Space s) {
        for (JsonObject item : s.items.values()) {
            if (!s.hasTags(item)) continue;
            JsonArray records = new JsonArray();
            for (JsonElement r : item.getAsJsonArray("itemTags")) {
                JsonObject record = r.getAsJsonObject();
                long leaf = 0;
                int level = -1;
                for (JsonElement t : record.getAsJsonArray("tags")) {
                    JsonObject tag = t.getAsJsonObject();
                    if (s.liveTag(lng(tag, "tagId")) != null && (int) lng(tag, "level") > level) {
                        leaf = lng(tag, "tagId");
                        level = (int) lng(tag, "level");
                    }
                }
                if (leaf == 0) continue;
                JsonObject only = new JsonObject();
                only.add("itemTagGuid", record.get("itemTagGuid"));
                JsonArray tags = new JsonArray();
                JsonObject t = new JsonObject();
                t.addProperty("tagId", leaf);
                tags.add(t);
                only.add("tags", tags);
                records.add(s.resolveRecord(only));
            }
            item.add("itemTags", records);
            item.addProperty("isHaveTagged", records.size() > 0);
            attrs(item).addProperty("isHaveTagged", records.size() > 0);
        }
    }

    private Object updateTag(CollectorStore.Space s, JsonObject req) throws Refusal {
        JsonObject t = tag(s, lng(req, "tagId"));
        String name = str(req, "tagName");
        if (name == null || name.trim().isEmpty()) throw new Refusal(PARAMS_ERROR, "a tag needs a name");
        JsonObject same = s.findTag(t.get("parentId").getAsLong(), name.trim());
        if (same != null && same != t) throw new Refusal(TAG_NAME_REPEAT, "a tag of that name is there");
        t.addProperty("tagName", name.trim());
        if (str(req, "tagEmoji") != null) t.addProperty("tagEmoji", str(req, "tagEmoji"));
        t.addProperty("updated", s.tagClock());
        refreshItemTags(s);
        return s.tagOut(t);
    }

    private Object deleteTags(CollectorStore.Space s, JsonObject req) throws Refusal {
        for (long id : ids(req, "tagIds")) {
            tag(s, id);
            for (long gone : s.withDescendants(id)) {
                JsonObject t = s.tags.get(gone);
                t.addProperty("isDeleted", 1);
                t.addProperty("updated", s.tagClock());
            }
        }
        refreshItemTags(s);
        return new JsonObject();
    }

    /** Moves tags under another (0: to the top). */
    private Object moveTags(CollectorStore.Space s, JsonObject req) throws Refusal {
        long target = lng(req, "targetParentId");
        if (target != 0) tag(s, target);
        for (long id : ids(req, "tagIds")) {
            JsonObject t = tag(s, id);
            if (s.withDescendants(id).contains(target)) throw new Refusal(PARAMS_ERROR, "a tag can't go under itself");
            JsonObject same = s.findTag(target, t.get("tagName").getAsString());
            if (same != null && same != t) throw new Refusal(TAG_NAME_REPEAT, "a tag of that name is there");
            t.addProperty("parentId", target);
            for (long moved : s.withDescendants(id)) {
                JsonObject m = s.tags.get(moved);
                m.addProperty("rootId", s.rootOf(m));
                m.addProperty("level", s.levelOf(m));
                m.addProperty("updated", s.tagClock());
            }
        }
        refreshItemTags(s);
        return new JsonObject();
    }

    private Object stickTags(CollectorStore.Space s, JsonObject req) throws Refusal {
        boolean stick = bool(req, "isStick");
        long max = req.has("stickMaxNum") ? lng(req, "stickMaxNum") : 5;
        for (long id : ids(req, "tagIds")) {
            JsonObject t = tag(s, id);
            if (stick && t.get("isStick").getAsInt() == 0 && stuck(s).size() >= max) {
                throw new Refusal(PARAMS_ERROR, "at most " + max + " tags can be pinned");
            }
            t.addProperty("isStick", stick ? 1 : 0);
            t.addProperty("stickDate", System.currentTimeMillis());
            t.addProperty("updated", s.tagClock());
        }
        return stickList(s);
    }

    private static List<JsonObject> stuck(CollectorStore.Space s) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : s.tags.values()) {
            if (t.get("isDeleted").getAsInt() == 0 && t.get("isStick").getAsInt() != 0) list.add(t);
        }
        list.sort(Comparator.comparingLong((JsonObject t) -> t.get("stickDate").getAsLong()).reversed());
        return list;
    }

    private Object stickList(CollectorStore.Space s) {
        JsonArray trees = new JsonArray();
        for (JsonObject t : stuck(s)) trees.add(s.node(t));
        JsonObject answer = new JsonObject();
        answer.add("tagTrees", trees);
        return answer;
    }

    /** The tags changed after "updated" (deleted ones too, marked), oldest change first, a page at a time. */
    private Object incrementalTags(CollectorStore.Space s, JsonObject req) {
        long since = lng(req, "updated");
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject t : s.tags.values()) {
            if (t.get("updated").getAsLong() > since) changed.add(t);
        }
        changed.sort(Comparator.comparingLong(t -> t.get("updated").getAsLong()));
        JsonObject paging = pagination(req, "paging");
        int size = paging.has("pageSize") ? Math.max(1, (int) lng(paging, "pageSize")) : 100;
        JsonArray tags = new JsonArray();
        changed.stream().limit(size).forEach(t -> tags.add(s.tagOut(t)));
        JsonObject pagingOut = new JsonObject();
        pagingOut.addProperty("pageNumber", 1);
        pagingOut.addProperty("pageSize", size);
        pagingOut.addProperty("total", changed.size());
        JsonObject answer = new JsonObject();
        answer.add("tags", tags);
        answer.add("paging", pagingOut);
        return answer;
    }

    /** The tags made most recently, newest first. */
    private JsonObject newlyAddedTags(CollectorStore.Space s, int count) {
        List<JsonObject> live = new ArrayList<>();
        for (JsonObject t : s.tags.values()) {
            if (t.get("isDeleted").getAsInt() == 0) live.add(t);
        }
        live.sort(Comparator.comparingLong((JsonObject t) -> t.get("created").getAsLong()).reversed());
        JsonArray nodes = new JsonArray();
        live.stream().limit(count).forEach(t -> nodes.add(s.node(t)));
        JsonObject answer = new JsonObject();
        answer.add("newlyAddedTags", nodes);
        answer.addProperty("newlyTagNum", nodes.size());
        return answer;
    }

    // ---- files

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A multipart upload's "file" part is stored by its hash; the answer names it (EldarenUploadResResponse). With
     * generateThumbnail (a room's own skin picture), a picture also gets a thumbnail 300 px wide, stored as a file of
     * its own, and its average colour.
     */
    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = Http.body(exchange);
        String boundary = type == null || !type.contains("boundary=") ? null : type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        JsonObject answer = new JsonObject();
        if (boundary == null) {
            answer.addProperty("code", PARAMS_ERROR);
            answer.addProperty("message", "a multipart body is expected");
            Http.sendJson(exchange, 200, answer);
            return;
        }
        String fileName = "file";
        String contentType = "application/octet-stream";
        byte[] file = null;
        boolean generateThumbnail = false;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headersStart = at + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                file = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                int fn = headers.indexOf("filename=\"");
                if (fn >= 0) fileName = headers.substring(fn + 10, headers.indexOf('"', fn + 10));
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) contentType = line.substring(13).trim();
                }
            }
            if (headers.contains("name=\"generateThumbnail\"")) {
                generateThumbnail = new String(body, headersEnd + 4, next - 2 - headersEnd - 4, StandardCharsets.UTF_8).trim().equals("true");
            }
            at = next;
        }
        if (file == null) {
            answer.addProperty("code", PARAMS_ERROR);
            answer.addProperty("message", "no file part");
            Http.sendJson(exchange, 200, answer);
            return;
        }
        String hash = md5(file);
        store.files.put(hash, file);
        store.fileTypes.put(hash, contentType);
        JsonObject result = new JsonObject();
        result.addProperty("filename", fileName);
        result.addProperty("contentType", contentType);
        result.addProperty("hash", hash);
        result.addProperty("size", file.length);
        BufferedImage picture = generateThumbnail ? ImageIO.read(new ByteArrayInputStream(file)) : null;
        JsonArray colors = new JsonArray();
        result.addProperty("hasThumbnail", picture != null);
        result.add("thumbnail", picture == null ? JsonNull.INSTANCE : thumbnail(picture, fileName, colors));
        result.add("colors", colors);
        answer.addProperty("code", SUCCESS);
        answer.addProperty("message", "success");
        answer.add("result", result);
        Http.sendJson(exchange, 200, answer);
    }

    /** The picture's thumbnail, 300 px wide, stored by its hash (ThumbnailInfo); its average colour goes into colors. */
    private JsonObject thumbnail(BufferedImage picture, String fileName, JsonArray colors) throws IOException {
        int width = 300, height = Math.max(1, picture.getHeight() * width / picture.getWidth());
        BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(picture, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", out);
        byte[] bytes = out.toByteArray();
        String hash = md5(bytes);
        store.files.put(hash, bytes);
        store.fileTypes.put(hash, "image/jpeg");
        long r = 0, gr = 0, b = 0;
        for (int rgb : small.getRGB(0, 0, width, height, null, 0, width)) {
            r += (rgb >> 16) & 0xff;
            gr += (rgb >> 8) & 0xff;
            b += rgb & 0xff;
        }
        long n = (long) width * height;
        colors.add(String.format("#%02x%02x%02x", r / n, gr / n, b / n));
        JsonObject info = new JsonObject();
        info.addProperty("filename", "thumbnail_" + fileName);
        info.addProperty("width", width);
        info.addProperty("height", height);
        info.addProperty("size", bytes.length);
        info.addProperty("hash", hash);
        info.addProperty("contentType", "image/jpeg");
        return info;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** GET .../download?hash=HASH[-VERSION]: the uploaded file, or the byte range that a Range header asks for. */
    private void download(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String hash = null;
        if (query != null) {
            for (String p : query.split("&")) {
                if (p.startsWith("hash=")) hash = p.substring(5);
            }
        }
        if (hash != null && hash.contains("-")) hash = hash.substring(0, hash.indexOf('-'));
        byte[] file = hash == null ? null : store.files.get(hash);
        if (file == null) {
            Http.send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = store.fileTypes.getOrDefault(hash, "application/octet-stream");
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", 2);
            int start = r[0].isEmpty() ? 0 : (int) Math.min(file.length, Long.parseLong(r[0]));
            int end = r.length < 2 || r[1].isEmpty() ? file.length - 1 : (int) Math.min(file.length - 1, Long.parseLong(r[1]));
            byte[] part = start > end ? new byte[0] : java.util.Arrays.copyOfRange(file, start, end + 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
            Http.send(exchange, 206, type, part);
            return;
        }
        Http.send(exchange, 200, type, file);
    }

    // ---- export

    /**
     * The item as a file in the format that exportRemoteType asks for (0 an HTML page, 1 plain text, 2 a PDF), named by
     * its title (the export code takes the exact types below).
     */
    private void exportItem(HttpExchange exchange, Accounts.User user) throws IOException {
        String guid = null;
        String format = "0";
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String p : query.split("&")) {
                if (p.startsWith("itemGuid=")) guid = java.net.URLDecoder.decode(p.substring(9), StandardCharsets.UTF_8);
                if (p.startsWith("exportRemoteType=")) format = p.substring(17);
            }
        }
        CollectorStore.Space s = store.of(user);
        String content;
        String title;
        synchronized (s) {
            JsonObject item = guid == null ? null : s.items.get(guid);
            if (item == null) {
                JsonObject status = new JsonObject();
                status.addProperty("code", ITEMS_NOT_EXIST);
                status.addProperty("message", "no such item");
                Http.send(exchange, 200, "application/json;charset=UTF-8", status.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            title = String.valueOf(str(item, "title"));
            content = s.contents.getOrDefault(guid, "");
        }
        String extension;
        String type;
        byte[] file;
        if (format.equals("1")) {
            extension = ".txt";
            type = "text/plain;charset=UTF-8";
            file = (title + "\n\n" + String.join("\n", lines(content)) + "\n").getBytes(StandardCharsets.UTF_8);
        } else if (format.equals("2")) {
            extension = ".pdf";
            type = "application/pdf;charset=UTF-8";
            file = pdf(title, lines(content));
        } else {
            extension = ".html";
            type = "text/html;charset=UTF-8";
            file = ("<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                    + escape(title) + "</h1>" + content + "</body></html>").getBytes(StandardCharsets.UTF_8);
        }
        String name = title.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        exchange.getResponseHeaders().set("Content-Disposition", "attachment;fileName="
                + java.net.URLEncoder.encode((name.isEmpty() ? "item" : name) + extension, StandardCharsets.UTF_8).replace("+", "%20"));
        Http.send(exchange, 200, type, file);
    }

    /** The text of an item's HTML content, a line a paragraph, its spaces folded and its empty lines left out. */
    private static List<String> lines(String html) {
        String text = html.replaceAll("(?s)<(script|style)[^>]*>.*?</\\1>", " ")
                .replaceAll("(?i)<br\\s*/?>|</(p|div|li|h[1-6]|blockquote|pre|tr)>", "\n").replaceAll("<[^>]*>", " ")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            line = line.replaceAll("\\s+", " ").trim();
            if (!line.isEmpty()) lines.add(line);
        }
        return lines;
    }

    /** The title and the lines as a PDF of A4 pages (PDFBox, in Helvetica, which shows a character it lacks as "?"). */
    private static byte[] pdf(String title, List<String> lines) throws IOException {
        PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
        PDType1Font plain = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        float margin = 56;
        List<String> paragraphs = new ArrayList<>(lines);
        paragraphs.add(0, title);
        try (PDDocument document = new PDDocument()) {
            PDPageContentStream page = null;
            float y = 0;
            for (int i = 0; i < paragraphs.size(); i++) {
                PDType1Font font = i == 0 ? bold : plain;
                float size = i == 0 ? 16 : 11;
                for (String row : rows(font, size, paragraphs.get(i), PDRectangle.A4.getWidth() - 2 * margin)) {
                    if (page == null || y < margin + size) {
                        if (page != null) page.close();
                        PDPage next = new PDPage(PDRectangle.A4);
                        document.addPage(next);
                        page = new PDPageContentStream(document, next);
                        y = PDRectangle.A4.getHeight() - margin;
                    }
                    y -= size * 1.4f;
                    page.beginText();
                    page.setFont(font, size);
                    page.newLineAtOffset(margin, y);
                    page.showText(row);
                    page.endText();
                }
                y -= 6;
            }
            page.close();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    /** The text in rows no wider than width, broken at spaces (a longer word where it must), each character font lacks as "?". */
    private static List<String> rows(PDType1Font font, float size, String text, float width) throws IOException {
        StringBuilder shown = new StringBuilder();
        for (int c : text.codePoints().toArray()) {
            String character = new String(Character.toChars(c));
            try {
                font.encode(character);
                shown.append(character);
            } catch (IllegalArgumentException lacking) {
                shown.append('?');
            }
        }
        List<String> rows = new ArrayList<>();
        String row = "";
        for (String word : shown.toString().split(" ")) {
            String longer = row.isEmpty() ? word : row + " " + word;
            if (font.getStringWidth(longer) / 1000 * size <= width) {
                row = longer;
                continue;
            }
            if (!row.isEmpty()) rows.add(row);
            row = word;
            while (font.getStringWidth(row) / 1000 * size > width) {
                int cut = row.length() - 1;
                while (cut > 1 && font.getStringWidth(row.substring(0, cut)) / 1000 * size > width) cut--;
                rows.add(row.substring(0, cut));
                row = row.substring(cut);
            }
        }
        rows.add(row);
        return rows;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Export into a note: the item (which must be there) becomes a new note in the default notebook of the user's note
     * store, its title the item's, its content the item's text, a paragraph a line, its files (a picture item's picture)
     * as the note's resources, and a link to its source page; the next sync brings it down. The answer carries no quota
     * cost (ExportErrorModel).
     */
    private Object exportToNote(CollectorStore.Space s, JsonObject req, Accounts.User user) throws Refusal {
        JsonObject item = item(s, req);
        StringBuilder enml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>");
        for (String line : lines(s.contents.getOrDefault(str(item, "itemGuid"), ""))) {
            enml.append("<div>").append(escape(line)).append("</div>");
        }
        List<Resource> resources = new ArrayList<>();
        JsonElement files = item.get("resourceFiles");
        for (JsonElement f : files != null && files.isJsonArray() ? files.getAsJsonArray() : new JsonArray()) {
            String hash = str(f.getAsJsonObject(), "resourceHash");
            byte[] body = hash == null ? null : store.files.get(hash);
            if (body == null) continue;
            String mime = str(f.getAsJsonObject(), "mime");
            Resource resource = new Resource();
            resource.setGuid(UUID.randomUUID().toString());
            resource.setMime(mime == null || mime.isEmpty() ? store.fileTypes.getOrDefault(hash, "application/octet-stream") : mime);
            resource.setWidth((short) lng(f.getAsJsonObject(), "width"));
            resource.setHeight((short) lng(f.getAsJsonObject(), "height"));
            resource.setActive(true);
            ResourceData data = new ResourceData();
            data.setBody(body);
            data.setBodyHash(java.util.HexFormat.of().parseHex(hash));
            data.setSize(body.length);
            resource.setData(data);
            ResourceAttributes attributes = new ResourceAttributes();
            attributes.setFileName(str(f.getAsJsonObject(), "fileName"));
            resource.setAttributes(attributes);
            resources.add(resource);
            enml.append("<div><en-media type=\"").append(escape(resource.getMime()).replace("\"", "&quot;"))
                    .append("\" hash=\"").append(hash).append("\"/></div>");
        }
        JsonElement attrs = item.get("attrs");
        String sourceUrl = attrs != null && attrs.isJsonObject() ? str(attrs.getAsJsonObject(), "sourceUrl") : null;
        if (sourceUrl != null && !sourceUrl.isEmpty()) {
            enml.append("<div><a href=\"").append(escape(sourceUrl).replace("\"", "&quot;")).append("\">")
                    .append(escape(sourceUrl)).append("</a></div>");
        }
        enml.append("</en-note>");
        String title = str(item, "title");
        NoteStoreData.Store notes = NoteStoreData.of(server).of(user);
        String noteGuid;
        synchronized (notes) {
            ConflictInfo note = notes.addNote(notes.defaultNotebookGuid(), title == null || title.isEmpty() ? "Untitled" : title,
                    enml.toString(), sourceUrl);
            noteGuid = note.getGuid();
            for (Resource resource : resources) {
                resource.setNoteGuid(noteGuid);
                resource.setUpdateSequenceNum(note.getUpdateSequenceNum());
            }
            if (!resources.isEmpty()) note.setResources(resources);
        }
        RteVersionService.record(server, user, noteGuid, enml.toString());
        return exportQuota();
    }

    private static JsonObject exportQuota() {
        JsonObject quota = new JsonObject();
        quota.addProperty("yxServiceLevel", 1);
        quota.addProperty("isYXSuperVip", false);
        quota.addProperty("quotaResetDays", 0);
        quota.addProperty("costQuota", 0);
        return quota;
    }

    static JsonObject config(String key, boolean value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    /** GetSolviraSummaryResponse with a status that is not a success: no summaries here. */
    private static JsonObject summaryUnavailable() {
        JsonObject status = new JsonObject();
        status.addProperty("code", 503);
        status.addProperty("message", "Summaries are not available on this service");
        JsonObject answer = new JsonObject();
        answer.add("status", status);
        answer.add("summaryData", JsonNull.INSTANCE);
        answer.add("entityData", JsonNull.INSTANCE);
        answer.addProperty("wordsNumber", 0);
        return answer;
    }

    static String newGuid() {
        return UUID.randomUUID().toString();
    }

    static Refusal refusal(int code, String message) {
        return new Refusal(code, message);
    }
}
