// Stand-in service: the material library and common files (/material-lib-service/**, /files/common-services/**)
// and the third-party materials (third/3rd-material/**). Each user's materials are kept in memory: an upload
// (serviceType 1, with its metadata's status 1 create, 2 update, 3 delete) stores, updates or deletes one and its
// file; the metadata pull lists what changed since a time; search finds materials by name; binary-datas gives a
// stored file back. Other uploads (images, avatars) are stored and answered with a public URL. The third-party
// pictures come from the catalogue in third-party-materials/ (catalogue.json and its files, copied to the class path
// under standin/): search finds those holding the keywords and the filters' values, a page at a time; detail gives
// one; rest/download gives its file (none for a picture with a price, which is never paid here); files/NAME its
// thumbnail. The material calls name their user by token (the yxbj-auth-token header; the third-party ones the auth
// header).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class MaterialService {

    /** ImportResult codes, as the app reads them. */
    static final int SUCCESS = 0, NOT_EXIST = 5, UPDATE_SUCCESS = 11, DELETE_SUCCESS = 12;
    static final int CREATE = 1, UPDATE = 2, DELETE = 3;
    static final long UPLOAD_LIMIT = 2L * 1024 * 1024 * 1024;
    static final String THIRD_PARTY = "/third/3rd-material/";
    /** ThirdPartyMaterialType.IMAGE_TYPE: the catalogue's pictures. */
    static final int IMAGE_TYPE = 1;

    /** A material: its metadata (the app's Material fields) and its file. */
    static final class Material {
        JsonObject metadata;
        byte[] file;
        byte[] cover;
    }

    private final ServiceServer server;
    /** Each user's materials by id, in order of change. */
    private final Map<String, Map<String, Material>> materials = new HashMap<>();
    /** Other uploaded files (images) by id. */
    private final Map<String, byte[]> files = new HashMap<>();
    private long lastChange;
    /** The third-party catalogue's pictures, best first, each with its file's size in bytes. */
    private final JsonArray thirdPartyCatalogue;

    private MaterialService(ServiceServer server) throws IOException {
        this.server = server;
        try (InputStream in = thirdPartyFile("catalogue.json")) {
            thirdPartyCatalogue = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("materials");
        }
        for (JsonElement e : thirdPartyCatalogue) {
            try (InputStream in = thirdPartyFile(e.getAsJsonObject().get("file").getAsString())) {
                e.getAsJsonObject().addProperty("bytes", in.readAllBytes().length);
            }
        }
    }

    static void register(ServiceServer server) {
        MaterialService service;
        try {
            service = new MaterialService(server);
        } catch (IOException e) {
            throw new IllegalStateException("no third-party materials catalogue", e);
        }
        server.route("/material-lib-service/", service::library);
        server.route("/files/common-services/", service::files);
        server.route(THIRD_PARTY, service::thirdParty);
    }

    /** The user's key: the id of the user that the request's token names, else null. */
    private String owner(HttpExchange exchange) {
        Accounts.User user = server.accounts.user(exchange);
        return user == null ? null : String.valueOf(user.id);
    }

    private void library(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String owner = owner(exchange);
        if (owner == null) {
            Http.send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> params = Http.params(exchange);
        JsonObject reply;
        synchronized (this) {
            Map<String, Material> mine = materials.computeIfAbsent(owner, k -> new LinkedHashMap<>());
            if (path.endsWith("/materials/metadatas")) {
                reply = metadatas(mine, params);
            } else if (path.endsWith("/materials/search")) {
                reply = search(mine, params);
            } else if (path.endsWith("/materials/translate")) {
                JsonObject common = new JsonObject();
                common.addProperty("code", 1);
                common.addProperty("commonCode", "SYSTEM_EXCEPTION");
                common.addProperty("msg", "translation is not available");
                reply = new JsonObject();
                reply.add("commonResponse", common);
            } else {
                Http.send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        Http.sendJson(exchange, 200, reply);
    }

    /** LibraryDataBean: the materials changed after afterUpdateTime (and after afterMaterialId at that time). */
    private JsonObject metadatas(Map<String, Material> mine, Map<String, String> params) {
        long after = longParam(params, "afterUpdateTime", 0);
        String afterId = params.getOrDefault("afterMaterialId", "");
        int size = (int) longParam(params, "pageSize", 50);
        List<Material> changed = new ArrayList<>();
        for (Material m : mine.values()) {
            long time = m.metadata.get("updateTime").getAsLong();
            String id = m.metadata.get("materialId").getAsString();
            if (time > after || time == after && !afterId.isEmpty() && id.compareTo(afterId) > 0) changed.add(m);
        }
        changed.sort((a, b) -> {
            int c = Long.compare(a.metadata.get("updateTime").getAsLong(), b.metadata.get("updateTime").getAsLong());
            return c != 0 ? c : a.metadata.get("materialId").getAsString().compareTo(b.metadata.get("materialId").getAsString());
        });
        JsonArray page = new JsonArray();
        for (int i = 0; i < Math.min(size, changed.size()); i++) page.add(changed.get(i).metadata);
        JsonObject reply = new JsonObject();
        reply.addProperty("uploadLimit", String.valueOf(UPLOAD_LIMIT));
        reply.addProperty("usedQuota", String.valueOf(usedQuota(mine)));
        reply.addProperty("hasMore", changed.size() > size);
        reply.add("metadatas", page);
        return reply;
    }

    /** LibrarySearchBean: the live materials whose name holds the keyword, by id after lastId. */
    private JsonObject search(Map<String, Material> mine, Map<String, String> params) {
        String keyword = params.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        String lastId = params.getOrDefault("lastId", "");
        int size = (int) longParam(params, "pageSize", 20);
        List<String> found = new ArrayList<>();
        for (Material m : mine.values()) {
            if (m.metadata.get("status").getAsInt() == DELETE) continue;
            String name = m.metadata.has("name") && !m.metadata.get("name").isJsonNull() ? m.metadata.get("name").getAsString() : "";
            String id = m.metadata.get("materialId").getAsString();
            if (!keyword.isEmpty() && name.toLowerCase(Locale.ROOT).contains(keyword) && id.compareTo(lastId) > 0) found.add(id);
        }
        found.sort(null);
        JsonArray hits = new JsonArray();
        for (int i = 0; i < Math.min(size, found.size()); i++) {
            JsonObject hit = new JsonObject();
            hit.addProperty("materialId", found.get(i));
            hit.addProperty("score", 1);
            JsonArray fields = new JsonArray();
            fields.add("name");
            hit.add("matchedFields", fields);
            hits.add(hit);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("hasMore", found.size() > size);
        reply.add("materials", hits);
        return reply;
    }

    private void files(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String owner = owner(exchange);
        if (owner == null) {
            Http.send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        if (path.endsWith("/uploaded/single")) {
            Map<String, byte[]> parts = multipart(exchange);
            for (String field : new String[] {"serviceType", "serviceData", "realDeleted"}) {
                if (parts.containsKey(field)) params.put(field, new String(parts.get(field), StandardCharsets.UTF_8));
            }
            JsonObject reply;
            synchronized (this) {
                reply = "1".equals(params.get("serviceType")) ? uploadMaterial(owner, params, parts) : uploadFile(parts);
            }
            Http.sendJson(exchange, 200, reply);
        } else if (path.endsWith("/binary-datas")) {
            byte[] bytes;
            synchronized (this) {
                bytes = binary(owner, params);
            }
            if (bytes == null) {
                Http.send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            } else {
                Http.send(exchange, 200, "application/octet-stream", range(exchange, bytes));
            }
        } else {
            Http.send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** ServiceDataBean for a material's create, update or delete. */
    private JsonObject uploadMaterial(String owner, Map<String, String> params, Map<String, byte[]> parts) {
        Map<String, Material> mine = materials.computeIfAbsent(owner, k -> new LinkedHashMap<>());
        JsonObject sent = serviceData(params.get("serviceData")).getAsJsonObject("metadata");
        int status = sent.has("status") ? sent.get("status").getAsInt() : CREATE;
        String id = sent.has("materialId") && !sent.get("materialId").isJsonNull() ? sent.get("materialId").getAsString() : null;
        Material material = id == null ? null : mine.get(id);
        long now = Math.max(System.currentTimeMillis(), lastChange + 1);
        lastChange = now;
        JsonObject data = new JsonObject();
        if (status == DELETE || status == UPDATE) {
            if (material == null || material.metadata.get("status").getAsInt() == DELETE) {
                data.addProperty("code", NOT_EXIST);
                data.addProperty("message", "no such material");
            } else {
                if (status == DELETE) {
                    material.metadata.addProperty("status", DELETE);
                    material.file = null;
                } else {
                    for (String key : new String[] {"name", "mime", "extension", "audioLength", "clientUpdateTime"}) {
                        if (sent.has(key)) material.metadata.add(key, sent.get(key));
                    }
                    material.metadata.addProperty("status", UPDATE);
                }
                material.metadata.addProperty("updateTime", now);
                mine.remove(material.metadata.get("materialId").getAsString());
                mine.put(material.metadata.get("materialId").getAsString(), material);
                data.addProperty("code", status == DELETE ? DELETE_SUCCESS : UPDATE_SUCCESS);
                data.addProperty("message", "");
                data.addProperty("isUpdated", true);
                data.add("metadata", material.metadata);
            }
        } else {
            material = new Material();
            material.metadata = sent.deepCopy();
            if (id == null || id.isEmpty()) id = UUID.randomUUID().toString().replace("-", "");
            material.metadata.addProperty("materialId", id);
            material.metadata.addProperty("status", CREATE);
            material.metadata.addProperty("updateTime", now);
            if (!material.metadata.has("clientUpdateTime")) material.metadata.addProperty("clientUpdateTime", now);
            material.file = parts.get("file");
            material.cover = parts.get("videoCoverImgFile");
            if (material.file != null) material.metadata.addProperty("resourceSize", material.file.length);
            for (String field : new String[] {"transferType", "content", "source"}) {
                if (parts.containsKey(field)) {
                    String value = new String(parts.get(field), StandardCharsets.UTF_8);
                    if (field.equals("content")) material.metadata.addProperty(field, value);
                    else material.metadata.addProperty(field, Integer.parseInt(value.trim()));
                }
            }
            if (parts.containsKey("mark")) {
                JsonArray mark = new JsonArray();
                for (String m : new String(parts.get("mark"), StandardCharsets.UTF_8).split(",")) mark.add(Integer.parseInt(m.trim()));
                material.metadata.add("mark", mark);
            }
            mine.put(id, material);
            data.addProperty("code", SUCCESS);
            data.addProperty("message", "");
            data.add("metadata", material.metadata);
        }
        data.addProperty("usedQuota", String.valueOf(usedQuota(mine)));
        JsonObject reply = new JsonObject();
        reply.add("serviceData", data);
        return reply;
    }

    /** Another upload (an image): stored, answered with the URL that gives it back. */
    private JsonObject uploadFile(Map<String, byte[]> parts) {
        String id = UUID.randomUUID().toString().replace("-", "");
        files.put(id, parts.getOrDefault("file", new byte[0]));
        String data = "{\"fileId\":\"" + id + "\"}";
        String url = server.url() + "/files/common-services/binary-datas?serviceType=2&serviceData="
                + URLEncoder.encode(data, StandardCharsets.UTF_8);
        JsonObject reply = new JsonObject();
        reply.addProperty("publicAccessUrl", url);
        reply.addProperty("fileId", id);
        return reply;
    }

    /** A material's file (materialDataType 2 is its thumbnail: its cover, if any), or an uploaded image. */
    private byte[] binary(String owner, Map<String, String> params) {
        JsonObject data = serviceData(params.get("serviceData"));
        if (data.has("fileId")) return files.get(data.get("fileId").getAsString());
        Material m = materials.getOrDefault(owner, new HashMap<>()).get(data.has("materialId") ? data.get("materialId").getAsString() : "");
        if (m == null) return null;
        boolean thumbnail = data.has("materialDataType") && data.get("materialDataType").getAsInt() != 1;
        return thumbnail && m.cover != null ? m.cover : m.file;
    }

    private void thirdParty(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(THIRD_PARTY + "files/")) { // thumbnails, public as a picture library's are
            String name = path.substring((THIRD_PARTY + "files/").length());
            sendThirdPartyFile(exchange, name.matches("[\\w-]+\\.png") ? name : null, "image/png");
            return;
        }
        if (server.accounts.user(exchange) == null) {
            Http.send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.endsWith("/rest/download")) {
            JsonObject m = thirdPartyMaterial(Http.params(exchange).get("id"));
            if (m != null && m.has("price")) {
                Http.send(exchange, 402, "text/plain", "this picture is not paid for".getBytes(StandardCharsets.UTF_8));
                return;
            }
            sendThirdPartyFile(exchange, m == null ? null : m.get("file").getAsString(), "application/octet-stream");
            return;
        }
        JsonObject body = Http.json(exchange);
        JsonObject common = new JsonObject();
        JsonObject reply = new JsonObject();
        JsonObject detail = path.endsWith("/detail") && body.has("id") ? thirdPartyMaterial(body.get("id").getAsString()) : null;
        if (path.endsWith("/search")) {
            reply.add("searchResult", thirdPartySearch(body));
        } else if (detail != null) {
            reply.add("data", thirdPartyReply(detail));
        }
        boolean answered = reply.size() > 0;
        common.addProperty("success", answered);
        common.addProperty("status", answered ? 0 : 404);
        common.addProperty("msg", answered ? "" : "no such material");
        reply.add("commonResponse", common);
        Http.sendJson(exchange, 200, reply);
    }

    /**
     * ThirdPartySearchResult: the catalogue's pictures that hold every one of the keywords (in the title, the
     * description or a tag) and have each filter's value that is sent (NO_FILTER or none is no filter), the page
     * pageIndex (from 1) of pageNum of them.
     */
    private JsonObject thirdPartySearch(JsonObject body) {
        String keywords = body.has("keywords") && !body.get("keywords").isJsonNull() ? body.get("keywords").getAsString() : "";
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : thirdPartyCatalogue) {
            JsonObject m = e.getAsJsonObject();
            StringBuilder words = new StringBuilder(m.get("title").getAsString()).append(' ').append(m.get("description").getAsString());
            for (JsonElement tag : m.getAsJsonArray("tags")) words.append(' ').append(tag.getAsString());
            String text = words.toString().toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String word : keywords.toLowerCase(Locale.ROOT).trim().split("\\s+")) match &= text.contains(word);
            for (String filter : new String[] {"materialType", "graphicalStyle", "orientation", "colorType", "assetFormat"}) {
                JsonElement sent = body.get(filter);
                if (sent == null || sent.isJsonNull() || sent.getAsString().equals("NO_FILTER")) continue;
                JsonElement value = filter.equals("materialType") ? new JsonPrimitive(IMAGE_TYPE) : m.get(filter);
                match &= value.getAsString().equalsIgnoreCase(sent.getAsString());
            }
            if (match) found.add(m);
        }
        int perPage = body.has("pageNum") ? Math.max(1, body.get("pageNum").getAsInt()) : 10;
        int page = body.has("pageIndex") ? Math.max(1, body.get("pageIndex").getAsInt()) : 1;
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(page * perPage, found.size()); i++) data.add(thirdPartyReply(found.get(i)));
        JsonObject result = new JsonObject();
        result.add("data", data);
        result.addProperty("totalCount", found.size());
        result.addProperty("totalPage", (found.size() + perPage - 1) / perPage);
        result.addProperty("perPage", perPage);
        result.addProperty("curPage", page);
        return result;
    }

    /** The catalogue's picture of that id, else null. */
    private JsonObject thirdPartyMaterial(String id) {
        for (JsonElement e : thirdPartyCatalogue) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * A catalogue picture as a ThirdPartyMaterial: its content the image's size and its file's; free, or with a price and
     * a productCode still to be bought (NEED_PURCHASE: nothing is paid here).
     */
    private JsonObject thirdPartyReply(JsonObject m) {
        JsonObject image = new JsonObject();
        image.add("width", m.get("width"));
        image.add("height", m.get("height"));
        image.addProperty("maxStoreSize", String.format(Locale.ROOT, "%.1f KB", m.get("bytes").getAsLong() / 1024.0));
        JsonObject reply = new JsonObject();
        for (String key : new String[] {"id", "title", "description", "assetFormat"}) reply.add(key, m.get(key));
        reply.addProperty("content", image.toString());
        reply.addProperty("thumbnailUrl", server.url() + THIRD_PARTY + "files/" + m.get("thumbnail").getAsString());
        reply.addProperty("productCode", m.has("productCode") ? m.get("productCode").getAsString() : "");
        reply.addProperty("price", m.has("price") ? m.get("price").getAsInt() : 0);
        reply.addProperty("materialType", IMAGE_TYPE);
        reply.addProperty("purchaseType", m.has("price") ? 1 : 0);
        return reply;
    }

    /** The catalogue's file of that name, else (no name or no such file) 404. */
    private static void sendThirdPartyFile(HttpExchange exchange, String name, String type) throws IOException {
        InputStream in = name == null ? null : thirdPartyFile(name);
        if (in == null) {
            Http.send(exchange, 404, "text/plain", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (in) {
            Http.send(exchange, 200, type, in.readAllBytes());
        }
    }

    private static InputStream thirdPartyFile(String name) {
        return MaterialService.class.getResourceAsStream("third-party-materials/" + name);
    }

    private static long usedQuota(Map<String, Material> mine) {
        long used = 0;
        for (Material m : mine.values()) {
            if (m.file != null) used += m.file.length;
        }
        return used;
    }

    /** serviceData: JSON, sent URL-encoded once more by the upload calls. */
    private static JsonObject serviceData(String s) {
        if (s == null) return new JsonObject();
        String json = s.trim();
        if (!json.startsWith("{")) json = URLDecoder.decode(json, StandardCharsets.UTF_8); // the client's URLEncoder form
        return json.startsWith("{") ? JsonParser.parseString(json).getAsJsonObject() : new JsonObject();
    }

    /** A query value, keeping a '+' as it is (the inner serviceData form uses it for spaces). */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static long longParam(Map<String, String> params, String key, long fallback) {
        try {
            return Long.parseLong(params.get(key));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The bytes of a Range header's "bytes=from-to" (to inclusive, past the end allowed), else all of them. */
    private static byte[] range(HttpExchange exchange, byte[] bytes) {
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) return bytes;
        String[] ends = range.substring(6).split("-", -1);
        try {
            int from = (int) Math.min(Long.parseLong(ends[0]), bytes.length);
            int to = ends.length > 1 && !ends[1].isEmpty() ? (int) Math.min(Long.parseLong(ends[1]) + 1, bytes.length) : bytes.length;
            return Arrays.copyOfRange(bytes, from, Math.max(from, to));
        } catch (NumberFormatException e) {
            return bytes;
        }
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) return parts;
        int b = type.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = Http.body(exchange);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                parts.put(name, Arrays.copyOfRange(body, headerEnd + 4, next - 2)); // the CRLF before the delimiter
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
