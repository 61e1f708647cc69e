// Stand-in service: the official materials (/third/official-material-service/**) from the catalogue in
// official-materials/ (catalogue.json, copied to the class path under standin/): getPublishedMaterial answers a signed-in
// user the published materials of the asked materialType whose version is newer than the sent one, and the newest
// version of that type ({"material": [...], "version": ...}); files/NAME serves the catalogue's files (a font, a picture).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

final class OfficialMaterialService {

    static final String PREFIX = "/third/official-material-service/";

    private final ServiceServer server;
    /** The catalogue's materials, their files' URLs on this server, each content as the JSON text the app stores. */
    private final JsonArray materials;

    private OfficialMaterialService(ServiceServer server) throws IOException {
        this.server = server;
        String text = new String(catalogueFile("catalogue.json").readAllBytes(), StandardCharsets.UTF_8);
        materials = JsonParser.parseString(text.replace("{files}", server.url() + PREFIX + "files"))
                .getAsJsonObject().getAsJsonArray("materials");
        for (JsonElement m : materials) {
            m.getAsJsonObject().addProperty("content", m.getAsJsonObject().get("content").toString());
        }
    }

    static void register(ServiceServer server) {
        OfficialMaterialService service;
        try {
            service = new OfficialMaterialService(server);
        } catch (IOException e) {
            throw new IllegalStateException("no official materials catalogue", e);
        }
        server.route(PREFIX + "material/getPublishedMaterial", service::published);
        server.route(PREFIX + "files/", service::file);
    }

    private static InputStream catalogueFile(String name) {
        return OfficialMaterialService.class.getResourceAsStream("official-materials/" + name);
    }

    private static long version(JsonElement v) {
        try {
            return v == null ? 0 : Long.parseLong(v.getAsString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void published(HttpExchange exchange) throws IOException {
        if (server.accounts.user(exchange) == null) {
            Http.send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject ask = Http.json(exchange);
        int type = ask.has("materialType") ? ask.get("materialType").getAsInt() : -1;
        long sent = version(ask.get("version"));
        long newest = sent;
        JsonArray newer = new JsonArray();
        for (JsonElement m : materials) {
            long v = version(m.getAsJsonObject().get("version"));
            if (m.getAsJsonObject().get("materialType").getAsInt() == type && v > sent) {
                newer.add(m);
                newest = Math.max(newest, v);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("material", newer);
        reply.addProperty("version", String.valueOf(newest));
        Http.sendJson(exchange, 200, reply);
    }

    private void file(HttpExchange exchange) throws IOException {
        if (server.accounts.user(exchange) == null) {
            Http.send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = exchange.getRequestURI().getPath().substring((PREFIX + "files/").length());
        InputStream in = name.matches("[\\w-]+\\.(ttf|png)") ? catalogueFile(name) : null;
        if (in == null) {
            Http.send(exchange, 404, "text/plain", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (in) {
            Http.send(exchange, 200, name.endsWith(".png") ? "image/png" : "font/ttf", in.readAllBytes());
        }
    }
}
