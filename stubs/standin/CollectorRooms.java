// Stand-in service: the collector's rooms (public collections, /third/ever-collector/collection/v1/*) and the
// collector's user info. A user makes rooms and publishes their items into them; other users list the public rooms
// and items, subscribe, like, read and take copies ("favourite") of published items. Share links point at this
// stand-in, which serves a plain page for them. The membership is the free one (unpaid), with its limits. A published
// item is in discovery too, as a clipped page (DiscoveryService.publishClip), until it is in none of its owner's rooms.
// A like, a follow or a save by another user goes to the room's owner as a notice (MessageSocket).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CollectorRooms {

    static final int OVER_COLLECTION_MAX = 6007;
    /** The collector's notice kinds (customData type) that the owner's message list shows. */
    static final int LIKED = 1, FOLLOWED = 2, SAVED = 3;
    /** The free membership's limits: rooms a user may make, items and upload size (bytes). */
    static final int MAX_ROOMS = 10;
    static final int FREE_ITEMS_MAX = 500;
    static final long FREE_SIZE_MAX = 25L * 1024 * 1024;
    /** The room categories that rooms are filed under. */
    private static final String[][] CATEGORIES = {
            {"c1", "Reading"}, {"c2", "Technology"}, {"c3", "Design"}, {"c4", "Study"}, {"c5", "Life"}, {"c6", "Work"}};

    private CollectorRooms() {
    }

    static void registerPages(ServiceServer server, CollectorService service) {
        server.route("/third/ever-collector/share/", exchange -> sharePage(exchange, service));
    }

    static Object answer(CollectorService service, String name, JsonObject req, CollectorStore.Space s, Accounts.User user)
            throws Exception {
        CollectorStore store = service.store;
        switch (name) {
            case "getCategoryTags": return categories();
            case "checkCreateCollection":
                if (mine(store, user).size() >= MAX_ROOMS) throw CollectorService.refusal(OVER_COLLECTION_MAX, "too many rooms");
                return null;
            case "createCollections": return create(service, s, user, req);
            case "updateCollectionSettings": return settings(store, user, req);
            case "deleteCollection": return delete(service, s, user, req);
            case "getMyCollectionStatistics": return statistics(store, user);
            case "getCollectionInfo": return info(store, user, req);
            case "getMyCollectionList": return markDefault(roomList(store, user, mine(store, user), null), s);
            case "getSubscribedCollectionList": return roomList(store, user, subscribed(store, user), CollectorService.pagination(req, "page"));
            case "getCollectionItems": return roomItems(store, user, req);
            case "publishCollectionItemBatch": return publish(service, s, user, req);
            case "unPublishCollectionItem": return unpublish(service, s, user, req);
            case "listPublishableItems": return publishable(service, s, req);
            case "shareCollection": return share(service, room(store, CollectorService.str(req, "collectionGuid")), null);
            case "getItemShareUrl":
            case "getCollectionItemShareUrl": return shareItem(service, s, user, req);
            case "dealSubscribeCollection": return subscribe(service, user, req);
            case "getCollectionConfig": return config(store, s, user);
            case "applyCollectionConfig": return applyConfig(store, s, user, req);
            case "likeCollectionItem":
            case "disLikeCollectionItem": return like(service, user, req, name.equals("likeCollectionItem"));
            case "collectionItemFavorite": return favourite(service, s, user, req);
            case "getCollectionItemsInfo": return publishedItem(store, user, req);
            case "saveCollectionItemReading": return reading(store, req);
            case "listCollectionItems": return square(store, user, req);
            case "listCollections": return publicRooms(store, user, req, true);
            case "getRecommendCollectionPublicList": return publicRooms(store, user, req, false);
            case "getSubscribedCollectionItemList": return subscribedItems(store, user, req);
            case "getShowConfig": {
                JsonObject c = new JsonObject();
                c.addProperty("recommendCollectionShowScale", 0);
                return c;
            }
            case "saveDressUp": return dressUp(store, user, req);
            case "getUserInfo":
            case "getUserExtendInfo":
            case "getUserStatisticsInfo": return userInfo(service, s, user, name);
            case "getUserCollectorInfo": return collectorInfo(service, s);
            default:
                throw CollectorService.refusal(404, "unknown call: " + name);
        }
    }

    // ---- rooms

    private static JsonObject categories() {
        JsonArray tags = new JsonArray();
        for (String[] c : CATEGORIES) tags.add(category(c[0], c[1]));
        JsonObject answer = new JsonObject();
        answer.add("categoryTags", tags);
        return answer;
    }

    private static JsonObject category(String guid, String name) {
        JsonObject t = new JsonObject();
        t.addProperty("categoryTagGuid", guid);
        t.addProperty("categoryTagName", name);
        return t;
    }

    static CollectorStore.Room room(CollectorStore store, String guid) throws Exception {
        CollectorStore.Room room = guid == null ? null : store.rooms.get(guid);
        if (room == null) throw CollectorService.refusal(CollectorService.COLLECTION_NOT_EXIST, "no such room: " + guid);
        return room;
    }

    private static CollectorStore.Room own(CollectorStore store, Accounts.User user, String guid) throws Exception {
        CollectorStore.Room room = room(store, guid);
        if (room.owner != user.id) throw CollectorService.refusal(CollectorService.ILLEGAL_USER, "not your room");
        return room;
    }

    private static List<CollectorStore.Room> mine(CollectorStore store, Accounts.User user) {
        List<CollectorStore.Room> list = new ArrayList<>();
        for (CollectorStore.Room r : store.rooms.values()) {
            if (r.owner == user.id) list.add(r);
        }
        list.sort(Comparator.comparingLong(r -> CollectorService.lng(r.info, "created")));
        return list;
    }

    private static List<CollectorStore.Room> subscribed(CollectorStore store, Accounts.User user) {
        List<CollectorStore.Room> list = new ArrayList<>();
        for (CollectorStore.Room r : store.rooms.values()) {
            if (r.subscribers.contains(user.id)) list.add(r);
        }
        return list;
    }

    /** A room as the app reads it (SolviraRoomInfo), with its counts, for this reader. */
    private static JsonObject roomOut(CollectorStore store, CollectorStore.Room room, Accounts.User reader) {
        JsonObject info;
        synchronized (room) {
            info = room.info.deepCopy();
            info.addProperty("isSubscribe", reader != null && room.subscribers.contains(reader.id));
            info.addProperty("subscribeTotal", room.subscribers.size());
            info.addProperty("itemTotal", room.published.size());
            info.addProperty("readTotal", room.reads.values().stream().mapToInt(Integer::intValue).sum());
            info.addProperty("itemLikeTotal", room.likes.values().stream().mapToInt(java.util.Set::size).sum());
            JsonArray thumbs = new JsonArray();
            for (JsonObject item : room.published.values()) {
                String t = CollectorService.str(item, "thumbnail");
                if (t == null || thumbs.size() >= 3) continue;
                JsonObject th = new JsonObject();
                th.addProperty("thumbnail", t);
                th.addProperty("thumbnailWidth", CollectorService.lng(item, "thumbnailWidth"));
                th.addProperty("backgroundImageThumbnailHeight", CollectorService.lng(item, "thumbnailHeight"));
                th.addProperty("thumbnailSize", CollectorService.lng(item, "thumbnailSize"));
                thumbs.add(th);
            }
            info.add("itemImageThumbnails", thumbs);
        }
        info.remove("created");
        return info;
    }

    private static void fill(JsonObject info, JsonObject req) {
        for (String key : new String[] {"collectionName", "profile", "introduction"}) {
            String v = CollectorService.str(req, key);
            if (v != null) info.addProperty(key, v);
        }
        JsonElement tags = req.get("categoryTags");
        if (tags != null && tags.isJsonArray()) info.add("categoryTags", tags);
    }

    private static Object create(CollectorService service, CollectorStore.Space s, Accounts.User user, JsonObject req) throws Exception {
        CollectorStore store = service.store;
        if (mine(store, user).size() >= MAX_ROOMS) throw CollectorService.refusal(OVER_COLLECTION_MAX, "too many rooms");
        String name = CollectorService.str(req, "collectionName");
        if (name == null || name.trim().isEmpty()) throw CollectorService.refusal(CollectorService.PARAMS_ERROR, "a room needs a name");
        String guid = CollectorService.str(req, "collectionGuid");
        if (guid == null || guid.isEmpty() || store.rooms.containsKey(guid)) guid = CollectorService.newGuid();
        JsonObject info = new JsonObject();
        info.addProperty("userId", user.id);
        info.addProperty("collectionGuid", guid);
        info.addProperty("isDefaultBackgroundImage", true);
        info.addProperty("skinType", "DEFAULT_SKIN");
        info.addProperty("created", System.currentTimeMillis());
        JsonObject owner = new JsonObject();
        owner.addProperty("nickName", user.name);
        info.add("userSummaryInfo", owner);
        fill(info, req);
        store.rooms.put(guid, new CollectorStore.Room(user.id, info));
        if (s.publishConfig == null || CollectorService.str(s.publishConfig, "defaultCollectionGuid") == null) {
            config(store, s, user).addProperty("defaultCollectionGuid", guid);
        }
        return roomOut(store, store.rooms.get(guid), user);
    }

    private static Object settings(CollectorStore store, Accounts.User user, JsonObject req) throws Exception {
        CollectorStore.Room room = own(store, user, CollectorService.str(req, "collectionGuid"));
        synchronized (room) {
            fill(room.info, req);
        }
        return roomOut(store, room, user);
    }

    private static Object delete(CollectorService service, CollectorStore.Space s, Accounts.User user, JsonObject req) throws Exception {
        CollectorStore store = service.store;
        String guid = CollectorService.str(req, "collectionGuid");
        CollectorStore.Room room = own(store, user, guid);
        if (s.publishConfig != null && guid.equals(CollectorService.str(s.publishConfig, "defaultCollectionGuid"))
                && mine(store, user).size() > 1) {
            throw CollectorService.refusal(CollectorService.DELETE_DEFAULT_COLLECTION_ERROR, "choose another default room first");
        }
        store.rooms.remove(guid);
        for (String itemGuid : room.published.keySet()) {
            JsonObject item = s.items.get(itemGuid);
            if (item != null && !publishedAnywhere(store, user, itemGuid)) {
                item.addProperty("isPublished", false);
                DiscoveryService.withdraw(service.server, user, itemGuid);
            }
        }
        if (s.publishConfig != null && guid.equals(CollectorService.str(s.publishConfig, "defaultCollectionGuid"))) {
            s.publishConfig.add("defaultCollectionGuid", JsonNull.INSTANCE);
        }
        return null;
    }

    private static boolean publishedAnywhere(CollectorStore store, Accounts.User user, String itemGuid) {
        for (CollectorStore.Room r : mine(store, user)) {
            if (r.published.containsKey(itemGuid)) return true;
        }
        return false;
    }

    private static Object statistics(CollectorStore store, Accounts.User user) {
        long subscribers = 0, reads = 0, items = 0, likes = 0, favourites = 0;
        for (CollectorStore.Room r : mine(store, user)) {
            synchronized (r) {
                subscribers += r.subscribers.size();
                reads += r.reads.values().stream().mapToInt(Integer::intValue).sum();
                items += r.published.size();
                likes += r.likes.values().stream().mapToInt(java.util.Set::size).sum();
                favourites += r.favourites.values().stream().mapToInt(java.util.Set::size).sum();
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("subscribeTotal", subscribers);
        answer.addProperty("readTotal", reads);
        answer.addProperty("itemTotal", items);
        answer.addProperty("itemLikeTotal", likes);
        answer.addProperty("itemFavoriteTotal", favourites);
        answer.addProperty("subscribeOtherCollectionTotal", subscribed(store, user).size());
        return answer;
    }

    private static Object info(CollectorStore store, Accounts.User user, JsonObject req) throws Exception {
        CollectorStore.Room room = room(store, CollectorService.str(req, "collectionGuid"));
        JsonObject answer = new JsonObject();
        answer.add("collectionInfo", roomOut(store, room, user));
        answer.addProperty("auditStatus", "AUDIT_PASS");
        answer.addProperty("isOwner", room.owner == user.id);
        return answer;
    }

    private static JsonObject roomList(CollectorStore store, Accounts.User user, List<CollectorStore.Room> rooms, JsonObject pagination) {
        JsonArray infos = new JsonArray();
        JsonObject pageOut = new JsonObject();
        List<CollectorStore.Room> shown = pagination == null ? rooms : page(rooms, pagination, pageOut);
        for (CollectorStore.Room r : shown) infos.add(roomOut(store, r, user));
        JsonObject answer = new JsonObject();
        answer.add("collectionInfos", infos);
        if (pagination != null) answer.add("page", pageOut);
        return answer;
    }

    static <T> List<T> page(List<T> all, JsonObject pagination, JsonObject pageOut) {
        int size = pagination.has("pageSize") ? Math.max(1, (int) CollectorService.lng(pagination, "pageSize")) : 20;
        String pageBreak = CollectorService.str(pagination, "pageBreak");
        int start = pageBreak != null && pageBreak.matches("\\d+") ? Math.min(all.size(), Integer.parseInt(pageBreak)) : 0;
        int end = Math.min(all.size(), start + size);
        pageOut.addProperty("pageSize", size);
        pageOut.addProperty("pageBreak", end < all.size() ? String.valueOf(end) : "");
        return all.subList(start, end);
    }

    /** A published item as the rooms' lists read it: {collection, item}, with its reader's like and favourite. */
    private static JsonObject publishedOut(CollectorStore store, CollectorStore.Room room, JsonObject item, Accounts.User reader) {
        JsonObject out = item.deepCopy();
        String guid = CollectorService.str(item, "itemGuid");
        synchronized (room) {
            out.addProperty("likeTotal", room.likes.getOrDefault(guid, java.util.Set.of()).size());
            out.addProperty("favoriteTotal", room.favourites.getOrDefault(guid, java.util.Set.of()).size());
            out.addProperty("readTotal", room.reads.getOrDefault(guid, 0));
            out.addProperty("isLike", reader != null && room.likes.getOrDefault(guid, java.util.Set.of()).contains(reader.id));
            out.addProperty("isFavorite", reader != null && room.favourites.getOrDefault(guid, java.util.Set.of()).contains(reader.id));
        }
        out.addProperty("isPublished", true);
        if (CollectorService.itemType(item) == CollectorService.SHORTHAND) out.addProperty("content", contentOf(store.ofId(room.owner), guid));
        JsonObject pair = new JsonObject();
        pair.add("collection", roomOut(store, room, reader));
        pair.add("item", out);
        return pair;
    }

    private static Object roomItems(CollectorStore store, Accounts.User user, JsonObject req) throws Exception {
        CollectorStore.Room room = room(store, CollectorService.str(req, "collectionGuid"));
        List<JsonObject> items;
        synchronized (room) {
            items = new ArrayList<>(room.published.values());
        }
        JsonObject sorts = req.get("sorts") != null && req.get("sorts").isJsonObject() ? req.getAsJsonObject("sorts") : null;
        if (sorts != null && "HEAT".equals(CollectorService.str(sorts, "sortingType"))) { // most liked and read first
            synchronized (room) {
                items.sort(Comparator.comparingInt((JsonObject i) -> {
                    String g = CollectorService.str(i, "itemGuid");
                    return room.likes.getOrDefault(g, java.util.Set.of()).size() + room.reads.getOrDefault(g, 0);
                }).reversed());
            }
        }
        if (sorts != null && "ASC".equals(CollectorService.str(sorts, "orderType"))) java.util.Collections.reverse(items);
        JsonObject pageOut = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject item : page(items, CollectorService.pagination(req, "page"), pageOut)) {
            list.add(publishedOut(store, room, item, user));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("isOwner", room.owner == user.id);
        answer.add("page", pageOut);
        answer.add("items", list);
        return answer;
    }

    /** The room a publish names, or the user's default room. */
    private static CollectorStore.Room target(CollectorStore store, CollectorStore.Space s, Accounts.User user, String guid) throws Exception {
        if (guid == null || guid.isEmpty()) {
            guid = s.publishConfig == null ? null : CollectorService.str(s.publishConfig, "defaultCollectionGuid");
        }
        return own(store, user, guid);
    }

    private static Object publish(CollectorService service, CollectorStore.Space s, Accounts.User user, JsonObject req) throws Exception {
        CollectorStore.Room room = target(service.store, s, user, CollectorService.str(req, "collectionGuid"));
        boolean setComments = CollectorService.bool(req, "isCommentPublishSet");
        JsonElement guids = req.get("itemGuids");
        if (guids == null || !guids.isJsonArray()) throw CollectorService.refusal(CollectorService.PARAMS_ERROR, "no items");
        for (JsonElement g : guids.getAsJsonArray()) {
            JsonObject item = CollectorService.item(s, g.getAsString());
            item.addProperty("isPublished", true);
            if (setComments) item.addProperty("isCommentPublish", CollectorService.bool(req, "isCommentPublish"));
            JsonObject copy = item.deepCopy();
            if (!CollectorService.bool(copy, "isCommentPublish")) copy.remove("itemComments");
            else copy.add("itemComments", service.full(s, item).get("itemComments"));
            synchronized (room) {
                room.published.remove(g.getAsString());
                java.util.LinkedHashMap<String, JsonObject> reordered = new java.util.LinkedHashMap<>();
                reordered.put(g.getAsString(), copy);
                reordered.putAll(room.published);
                room.published.clear();
                room.published.putAll(reordered);
            }
            JsonObject attrs = item.has("attrs") && item.get("attrs").isJsonObject() ? item.getAsJsonObject("attrs") : new JsonObject();
            DiscoveryService.publishClip(service.server, user, g.getAsString(), CollectorService.str(item, "title"),
                    CollectorService.str(attrs, "minContent"), CollectorService.str(attrs, "sourceUrl"));
        }
        return new JsonObject();
    }

    private static Object unpublish(CollectorService service, CollectorStore.Space s, Accounts.User user, JsonObject req) throws Exception {
        CollectorStore store = service.store;
        String itemGuid = CollectorService.str(req, "itemGuid");
        CollectorStore.Room room = target(store, s, user, CollectorService.str(req, "collectionGuid"));
        synchronized (room) {
            room.published.remove(itemGuid);
        }
        JsonObject item = s.items.get(itemGuid);
        if (!publishedAnywhere(store, user, itemGuid)) {
            if (item != null) item.addProperty("isPublished", false);
            DiscoveryService.withdraw(service.server, user, itemGuid);
        }
        return new JsonObject();
    }

    /** The user's items that are not published yet, newest first (MyCollectionRemoteModel). */
    private static Object publishable(CollectorService service, CollectorStore.Space s, JsonObject req) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : s.items.values()) {
            if (!CollectorService.bool(item, "isPublished") && !CollectorService.bool(item, "isArchive")) items.add(item);
        }
        items.sort(Comparator.comparingLong((JsonObject i) -> CollectorService.lng(i, "collectionTime")).reversed());
        JsonObject pageOut = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject item : page(items, CollectorService.pagination(req, "page"), pageOut)) list.add(service.listed(s, item));
        JsonObject answer = new JsonObject();
        answer.add("items", list);
        answer.add("page", pageOut);
        return answer;
    }

    private static JsonObject share(CollectorService service, CollectorStore.Room room, JsonObject item) {
        JsonObject info = new JsonObject();
        String base = service.baseUrl();
        String roomGuid = CollectorService.str(room.info, "collectionGuid");
        if (item == null) {
            info.addProperty("url", base + "/third/ever-collector/share/collection?guid=" + roomGuid);
            info.addProperty("title", CollectorService.str(room.info, "collectionName"));
            info.addProperty("description", CollectorService.str(room.info, "introduction"));
            info.addProperty("image", CollectorService.str(room.info, "profile"));
        } else {
            String itemGuid = CollectorService.str(item, "itemGuid");
            info.addProperty("url", base + "/third/ever-collector/share/item?collection=" + roomGuid + "&guid=" + itemGuid);
            info.addProperty("title", CollectorService.str(item, "title"));
            JsonElement a = item.get("attrs");
            info.addProperty("description", a != null && a.isJsonObject() ? CollectorService.str(a.getAsJsonObject(), "minContent") : null);
            String thumb = CollectorService.str(item, "thumbnail");
            info.addProperty("image", thumb == null ? null : base + "/third/collector-res/v1/download?hash=" + thumb);
        }
        info.addProperty("collectionGuid", roomGuid);
        info.addProperty("collectionName", CollectorService.str(room.info, "collectionName"));
        info.addProperty("clipperSourceType", 0);
        JsonObject answer = new JsonObject();
        answer.add("shareInfo", info);
        return answer;
    }

    /** An item's share link: published in the room it names, or (no room) the user's own item, with the room it is published in. */
    private static Object shareItem(CollectorService service, CollectorStore.Space s, Accounts.User user, JsonObject req) throws Exception {
        CollectorStore store = service.store;
        String itemGuid = CollectorService.str(req, "itemGuid");
        String roomGuid = CollectorService.str(req, "collectionGuid");
        if (roomGuid != null && !roomGuid.isEmpty()) {
            CollectorStore.Room room = room(store, roomGuid);
            JsonObject item;
            synchronized (room) {
                item = room.published.get(itemGuid);
            }
            if (item == null) throw CollectorService.refusal(CollectorService.ITEMS_NOT_EXIST, "not published there");
            return share(service, room, item);
        }
        JsonObject item = CollectorService.item(s, itemGuid);
        JsonObject info = new JsonObject();
        info.addProperty("url", service.baseUrl() + "/third/ever-collector/share/item?user=" + s.userId + "&guid=" + itemGuid);
        info.addProperty("title", CollectorService.str(item, "title"));
        JsonElement a = item.get("attrs");
        info.addProperty("description", a != null && a.isJsonObject() ? CollectorService.str(a.getAsJsonObject(), "minContent") : null);
        for (CollectorStore.Room r : mine(store, user)) {
            if (!r.published.containsKey(itemGuid)) continue;
            info.addProperty("collectionGuid", CollectorService.str(r.info, "collectionGuid"));
            info.addProperty("collectionName", CollectorService.str(r.info, "collectionName"));
            break;
        }
        info.addProperty("clipperSourceType", 0);
        JsonObject answer = new JsonObject();
        answer.add("shareInfo", info);
        return answer;
    }

    /** The page a share link opens: the room's published items, or one item's title and content. */
    private static void sharePage(HttpExchange exchange, CollectorService service) throws IOException {
        Map<String, String> q = Http.params(exchange);
        CollectorStore store = service.store;
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        String guid = q.get("guid");
        if (exchange.getRequestURI().getPath().endsWith("/collection")) {
            CollectorStore.Room room = guid == null ? null : store.rooms.get(guid);
            if (room == null) {
                Http.send(exchange, 404, "text/plain", "no such room".getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (room) {
                html.append("<h1>").append(esc(CollectorService.str(room.info, "collectionName"))).append("</h1><ul>");
                for (JsonObject item : room.published.values()) html.append("<li>").append(esc(CollectorService.str(item, "title"))).append("</li>");
            }
            html.append("</ul>");
        } else {
            JsonObject item = null;
            String content = "";
            if (q.get("collection") != null && store.rooms.get(q.get("collection")) != null) {
                CollectorStore.Room room = store.rooms.get(q.get("collection"));
                synchronized (room) {
                    item = room.published.get(guid);
                }
                if (item != null) content = contentOf(store.ofId(room.owner), guid);
            } else if (q.get("user") != null && q.get("user").matches("\\d+")) {
                CollectorStore.Space s = store.ofId(Integer.parseInt(q.get("user")));
                synchronized (s) {
                    item = guid == null ? null : s.items.get(guid);
                    if (item != null) item = item.deepCopy();
                }
                if (item != null) content = contentOf(s, guid);
            }
            if (item == null) {
                Http.send(exchange, 404, "text/plain", "no such item".getBytes(StandardCharsets.UTF_8));
                return;
            }
            html.append("<h1>").append(esc(CollectorService.str(item, "title"))).append("</h1>").append(content);
        }
        html.append("</body></html>");
        Http.send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String contentOf(CollectorStore.Space s, String guid) {
        return s.contents.getOrDefault(guid, "");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Object subscribe(CollectorService service, Accounts.User user, JsonObject req) throws Exception {
        CollectorStore.Room room = room(service.store, CollectorService.str(req, "collectionGuid"));
        if (room.owner == user.id) throw CollectorService.refusal(CollectorService.PARAMS_ERROR, "your own room");
        boolean followed = false;
        synchronized (room) {
            if (CollectorService.bool(req, "doSubscribe")) followed = room.subscribers.add(user.id);
            else room.subscribers.remove(user.id);
        }
        if (followed) {
            notice(service, room, user, FOLLOWED, "yxkollector://openCollectionsDetail?guid=" + CollectorService.str(room.info, "collectionGuid"),
                    CollectorService.str(room.info, "collectionName"));
        }
        return new JsonObject();
    }

    /**
     * Tells the room's owner over the message socket that another user liked or saved an item of the room or followed it:
     * who (customData), what (content) and where the notice opens (url). None for the owner's own.
     */
    private static void notice(CollectorService service, CollectorStore.Room room, Accounts.User from, int kind, String url, String what) {
        if (room.owner == from.id) return;
        JsonObject customData = new JsonObject();
        customData.addProperty("type", kind);
        customData.addProperty("fromUsername", from.name);
        customData.addProperty("fromUserAvatar", "");
        customData.addProperty("collectionName", CollectorService.str(room.info, "collectionName"));
        JsonObject data = MessageSocket.data("2", CollectorService.str(room.info, "collectionGuid"), from,
                kind == LIKED ? "Item liked" : kind == FOLLOWED ? "Room followed" : "Item saved", what);
        data.addProperty("url", url);
        data.addProperty("customData", customData.toString());
        MessageSocket.of(service.server).push(room.owner, MessageSocket.NOTICE, data);
    }

    private static String itemUrl(CollectorStore.Room room, String itemGuid) {
        return "yxkollector://openPublishedCollection?guid=" + itemGuid + "&collectionsGuid=" + CollectorService.str(room.info, "collectionGuid");
    }

    /** The user's publishing settings (PublishConfigInfo). */
    private static JsonObject config(CollectorStore store, CollectorStore.Space s, Accounts.User user) {
        if (s.publishConfig == null) {
            s.publishConfig = new JsonObject();
            s.publishConfig.addProperty("commentPublish", false);
            s.publishConfig.addProperty("publishCollection", false);
            s.publishConfig.add("defaultCollectionGuid", JsonNull.INSTANCE);
        }
        String guid = CollectorService.str(s.publishConfig, "defaultCollectionGuid");
        CollectorStore.Room room = guid == null ? null : store.rooms.get(guid);
        if (room != null) s.publishConfig.add("defaultCollectionInfo", roomOut(store, room, user));
        else s.publishConfig.add("defaultCollectionInfo", JsonNull.INSTANCE);
        return s.publishConfig;
    }

    /** The owner's rooms mark the one that the publishing settings name as the default (isDefaultSelect). */
    private static JsonObject markDefault(JsonObject list, CollectorStore.Space s) {
        String guid = s.publishConfig == null ? null : CollectorService.str(s.publishConfig, "defaultCollectionGuid");
        for (JsonElement info : list.getAsJsonArray("collectionInfos")) {
            info.getAsJsonObject().addProperty("isDefaultSelect", CollectorService.str(info.getAsJsonObject(), "collectionGuid").equals(guid));
        }
        return list;
    }

    private static Object applyConfig(CollectorStore store, CollectorStore.Space s, Accounts.User user, JsonObject req) throws Exception {
        JsonObject c = config(store, s, user);
        if (req.has("commentPublish")) c.addProperty("commentPublish", CollectorService.bool(req, "commentPublish"));
        if (req.has("publishCollection")) c.addProperty("publishCollection", CollectorService.bool(req, "publishCollection"));
        String guid = CollectorService.str(req, "defaultCollectionGuid");
        if (guid != null && !guid.isEmpty()) {
            own(store, user, guid);
            c.addProperty("defaultCollectionGuid", guid);
        }
        return 1;
    }

    private static JsonObject publishedIn(CollectorStore.Room room, String itemGuid) throws Exception {
        synchronized (room) {
            JsonObject item = room.published.get(itemGuid);
            if (item == null) throw CollectorService.refusal(CollectorService.ITEMS_NOT_EXIST, "not published there");
            return item;
        }
    }

    private static Object like(CollectorService service, Accounts.User user, JsonObject req, boolean like) throws Exception {
        CollectorStore.Room room = room(service.store, CollectorService.str(req, "collectionGuid"));
        String itemGuid = CollectorService.str(req, "itemGuid");
        JsonObject item = publishedIn(room, itemGuid);
        boolean liked = false;
        synchronized (room) {
            if (like) liked = room.likes.computeIfAbsent(itemGuid, k -> new HashSet<>()).add(user.id);
            else room.likes.getOrDefault(itemGuid, new HashSet<>()).remove(user.id);
        }
        if (liked) notice(service, room, user, LIKED, itemUrl(room, itemGuid), CollectorService.str(item, "title"));
        return new JsonObject();
    }

    /** Takes a copy of a published item (with its content) into the reader's own items. */
    private static Object favourite(CollectorService service, CollectorStore.Space s, Accounts.User user, JsonObject req) throws Exception {
        CollectorStore store = service.store;
        CollectorStore.Room room = room(store, CollectorService.str(req, "collectionGuid"));
        String itemGuid = CollectorService.str(req, "itemGuid");
        JsonObject published = publishedIn(room, itemGuid).deepCopy();
        String content = room.owner == user.id ? s.contents.getOrDefault(itemGuid, "") : contentOf(store.ofId(room.owner), itemGuid);
        String guid = CollectorService.newGuid();
        long now = System.currentTimeMillis();
        published.addProperty("itemGuid", guid);
        published.addProperty("collectionTime", now);
        published.addProperty("isRemark", false);
        published.addProperty("isArchive", false);
        published.addProperty("isPublished", false);
        published.addProperty("isHaveRead", false);
        published.addProperty("readCount", 0);
        published.addProperty("commentCount", 0);
        published.add("itemTags", new JsonArray());
        published.addProperty("isHaveTagged", false);
        for (String key : new String[] {"itemComments", "isLike", "isFavorite", "likeTotal", "favoriteTotal", "readTotal"}) {
            published.remove(key);
        }
        s.items.put(guid, CollectorService.touch(published));
        s.contents.put(guid, content);
        s.contentTimes.put(guid, now);
        synchronized (room) {
            room.favourites.computeIfAbsent(itemGuid, k -> new HashSet<>()).add(user.id);
        }
        notice(service, room, user, SAVED, itemUrl(room, itemGuid), CollectorService.str(published, "title"));
        JsonObject answer = service.totals(s);
        answer.addProperty("itemGuid", guid);
        answer.addProperty("contentSyncTime", now);
        return answer;
    }

    private static Object publishedItem(CollectorStore store, Accounts.User user, JsonObject req) throws Exception {
        CollectorStore.Room room = room(store, CollectorService.str(req, "collectionGuid"));
        JsonObject answer = new JsonObject();
        answer.add("item", publishedOut(store, room, publishedIn(room, CollectorService.str(req, "itemGuid")), user));
        return answer;
    }

    private static Object reading(CollectorStore store, JsonObject req) throws Exception {
        CollectorStore.Room room = room(store, CollectorService.str(req, "collectionGuid"));
        String itemGuid = CollectorService.str(req, "itemGuid");
        publishedIn(room, itemGuid);
        synchronized (room) {
            room.reads.merge(itemGuid, 1, Integer::sum);
        }
        return new JsonObject();
    }

    private static boolean inCategories(CollectorStore.Room room, String categoryGuids) {
        if (categoryGuids == null || categoryGuids.trim().isEmpty()) return true;
        JsonElement tags = room.info.get("categoryTags");
        if (tags == null || !tags.isJsonArray()) return false;
        for (String wanted : categoryGuids.split(",")) {
            for (JsonElement t : tags.getAsJsonArray()) {
                if (wanted.trim().equals(CollectorService.str(t.getAsJsonObject(), "categoryTagGuid"))) return true;
            }
        }
        return false;
    }

    /** The square: items published in other users' rooms (or in the room named), newest first. */
    private static Object square(CollectorStore store, Accounts.User user, JsonObject req) {
        String roomGuid = CollectorService.str(req, "collectionGuid");
        String keyword = CollectorService.str(req, "keyword");
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> pairs = new ArrayList<>();
        for (CollectorStore.Room room : store.rooms.values()) {
            if (roomGuid != null && !roomGuid.isEmpty() ? !roomGuid.equals(CollectorService.str(room.info, "collectionGuid"))
                    : room.owner == user.id) continue;
            if (!inCategories(room, CollectorService.str(req, "categoryTagGuids"))) continue;
            List<JsonObject> items;
            synchronized (room) {
                items = new ArrayList<>(room.published.values());
            }
            for (JsonObject item : items) {
                if (!k.isEmpty() && !String.valueOf(CollectorService.str(item, "title")).toLowerCase(Locale.ROOT).contains(k)) continue;
                JsonObject pair = publishedOut(store, room, item, user);
                pair.addProperty("isSolvira", true);
                pairs.add(pair);
            }
        }
        pairs.sort(Comparator.comparingLong((JsonObject p) -> CollectorService.lng(p.getAsJsonObject("item"), "syncTime")).reversed());
        JsonObject pageOut = new JsonObject();
        JsonArray list = new JsonArray();
        page(pairs, CollectorService.pagination(req, "page"), pageOut).forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.add("items", list);
        answer.add("page", pageOut);
        return answer;
    }

    /** Other users' rooms that have published items, most subscribed first (filtered by category and name). */
    private static Object publicRooms(CollectorStore store, Accounts.User user, JsonObject req, boolean withHighlights) {
        String keyword = CollectorService.str(req, "keyword");
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<CollectorStore.Room> rooms = new ArrayList<>();
        for (CollectorStore.Room room : store.rooms.values()) {
            if (room.owner == user.id || room.published.isEmpty()) continue;
            if (!inCategories(room, CollectorService.str(req, "categoryTagGuids"))) continue;
            if (!k.isEmpty() && !String.valueOf(CollectorService.str(room.info, "collectionName")).toLowerCase(Locale.ROOT).contains(k)) continue;
            rooms.add(room);
        }
        rooms.sort(Comparator.comparingInt((CollectorStore.Room r) -> r.subscribers.size()).reversed());
        JsonObject pageOut = new JsonObject();
        JsonArray list = new JsonArray();
        for (CollectorStore.Room r : page(rooms, CollectorService.pagination(req, "page"), pageOut)) list.add(roomOut(store, r, user));
        JsonObject answer = new JsonObject();
        answer.add("collections", list);
        answer.add("page", pageOut);
        if (withHighlights) {
            JsonArray h = new JsonArray();
            if (!k.isEmpty()) h.add(keyword.trim());
            answer.add("highlights", h);
        }
        return answer;
    }

    private static Object subscribedItems(CollectorStore store, Accounts.User user, JsonObject req) {
        List<JsonObject> pairs = new ArrayList<>();
        for (CollectorStore.Room room : subscribed(store, user)) {
            List<JsonObject> items;
            synchronized (room) {
                items = new ArrayList<>(room.published.values());
            }
            for (JsonObject item : items) pairs.add(publishedOut(store, room, item, user));
        }
        pairs.sort(Comparator.comparingLong((JsonObject p) -> CollectorService.lng(p.getAsJsonObject("item"), "syncTime")).reversed());
        JsonObject pageOut = new JsonObject();
        JsonArray list = new JsonArray();
        page(pairs, CollectorService.pagination(req, "page"), pageOut).forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.add("publishItems", list);
        answer.add("page", pageOut);
        return answer;
    }

    private static Object dressUp(CollectorStore store, Accounts.User user, JsonObject req) throws Exception {
        CollectorStore.Room room = own(store, user, CollectorService.str(req, "collectionGuid"));
        synchronized (room) {
            if (req.has("skinType")) room.info.add("skinType", req.get("skinType"));
            boolean isDefault = CollectorService.bool(req, "isDefaultBackgroundImage");
            room.info.addProperty("isDefaultBackgroundImage", isDefault);
            JsonElement image = req.get("backgroundImage");
            if (image != null && image.isJsonObject()) { // a catalog background (the flag set) or an own picture
                room.info.add("backgroundImage", image);
                room.info.add("backgroundImageThumbnail", image.getAsJsonObject().get("backgroundImageThumbnail"));
                room.info.add("backgroundImageThumbnailWidth", image.getAsJsonObject().get("backgroundImageThumbnailWidth"));
                room.info.add("backgroundImageThumbnailHeight", image.getAsJsonObject().get("backgroundImageThumbnailHeight"));
            } else {
                room.info.remove("backgroundImage");
                room.info.remove("backgroundImageThumbnail");
            }
        }
        return true;
    }

    // ---- the collector's user

    private static JsonObject membership() {
        JsonObject m = new JsonObject();
        m.addProperty("serviceLevel", 1); // the free membership
        m.addProperty("purchaseType", 0);
        m.addProperty("presentSource", 0);
        m.addProperty("npd", 0);
        m.addProperty("paymentMode", 0);
        m.addProperty("autorenewStatus", 0);
        return m;
    }

    private static Object userInfo(CollectorService service, CollectorStore.Space s, Accounts.User user, String name) {
        JsonObject info = new JsonObject();
        info.addProperty("serviceLevel", "BASIC");
        info.addProperty("registerTime", user.created);
        info.add("membership", membership());
        info.addProperty("nickName", user.name);
        if (name.equals("getUserExtendInfo")) {
            info.addProperty("email", user.username.contains("@") ? user.username : null);
            info.addProperty("phoneNumber", user.phone);
            info.addProperty("wxStatus", false);
            info.addProperty("weiboStatus", false);
        } else if (name.equals("getUserStatisticsInfo")) {
            JsonObject totals = service.totals(s);
            long today = System.currentTimeMillis() - System.currentTimeMillis() % (24L * 60 * 60 * 1000);
            long reading = 0;
            for (JsonObject item : s.items.values()) {
                if (CollectorService.lng(item, "syncTime") >= today) reading += CollectorService.lng(item, "readTime");
            }
            info.addProperty("todayReadingTime", reading);
            info.addProperty("collectionTotal", totals.get("itemTotal").getAsInt());
            info.addProperty("archiveTotal", totals.get("archiveTotal").getAsInt());
        }
        return info;
    }

    private static Object collectorInfo(CollectorService service, CollectorStore.Space s) {
        JsonObject answer = service.totals(s);
        JsonObject paywall = new JsonObject();
        paywall.addProperty("totalMax", FREE_ITEMS_MAX);
        paywall.addProperty("sizeMax", FREE_SIZE_MAX);
        answer.add("paywall", paywall);
        answer.add("membership", membership());
        return answer;
    }
}
