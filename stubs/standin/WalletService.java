// Stand-in service: wallet, orders, paywall, products and the payment tabs' display data (/third/wallet/**,
// /third/limitation/**, /third/product/**, /third/payment/LoadAndroidDisplayData and its /super form), a plain
// stand-in that answers unpaid: the plans (the membership answer for COLLECTOR_VIP), the resource pack (the membership
// answer with no membershipType: the MATERIAL_VIP pack) and the packs of the payment tabs (display data by
// membershipType, the /super form the super VIP's) and the single products (a paid picture's) are offered from the
// catalogue in wallet-catalogue/ (catalogue.json, copied to the class path under standin/; its renewal dates are a year
// and a month from the server's start); an order can be placed but is never paid, every payment (pay channel, balance,
// top-up) is answered as not completed, the balance holds nothing and the order history lists no paid order. The
// paywall's free trial is not granted here: it is answered as used up.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class WalletService {

    static final String UNPAID = "UNPAID";
    /** FreeTrialStatus code, as the app reads it: the trial is used up. */
    static final int TRIAL_USED = 2;

    private final ServiceServer server;
    /** Each user's orders by number. */
    private final Map<Integer, Map<String, JsonObject>> orders = new HashMap<>();
    /** What is on offer: "membership", "packs" by membershipType, "superVip", "products" by productCode. */
    private final JsonObject catalogue;

    private WalletService(ServiceServer server) throws IOException {
        this.server = server;
        try (InputStream in = WalletService.class.getResourceAsStream("wallet-catalogue/catalogue.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            catalogue = JsonParser.parseString(text.replace("{yearOn}", LocalDate.now().plusYears(1).toString())
                    .replace("{monthOn}", LocalDate.now().plusMonths(1).toString())).getAsJsonObject();
        }
    }

    static void register(ServiceServer server) {
        WalletService service;
        try {
            service = new WalletService(server);
        } catch (IOException e) {
            throw new IllegalStateException("no wallet catalogue", e);
        }
        server.route("/third/wallet/", service::wallet);
        server.route("/third/limitation/", service::limitation);
        server.route("/third/product/", service::product);
        server.route("/third/payment/", service::displayData);
    }

    private Accounts.User user(HttpExchange exchange) {
        Accounts.User user = server.accounts.user(exchange);
        return user != null ? user : server.accounts.byToken(exchange.getRequestHeaders().getFirst("authToken"));
    }

    private void wallet(HttpExchange exchange) throws IOException {
        Accounts.User user = user(exchange);
        if (user == null) {
            Http.sendJson(exchange, 401, message("not signed in"));
            return;
        }
        String call = exchange.getRequestURI().getPath().substring("/third/wallet/".length());
        Map<String, String> params = Http.params(exchange);
        JsonObject body = Http.json(exchange);
        for (Map.Entry<String, com.google.gson.JsonElement> e : body.entrySet()) {
            if (e.getValue().isJsonPrimitive()) params.putIfAbsent(e.getKey(), e.getValue().getAsString());
        }
        synchronized (this) {
            Map<String, JsonObject> mine = orders.computeIfAbsent(user.id, k -> new HashMap<>());
            switch (call) {
                case "orders/v1/create": {
                    JsonObject order = new JsonObject();
                    order.addProperty("orderNumber", UUID.randomUUID().toString().replace("-", ""));
                    order.addProperty("offerCode", params.get("offerCode"));
                    order.addProperty("skuCode", params.get("skuCode"));
                    order.addProperty("status", UNPAID);
                    mine.put(order.get("orderNumber").getAsString(), order);
                    JsonObject reply = new JsonObject();
                    reply.add("order", order);
                    Http.sendJson(exchange, 200, reply);
                    return;
                }
                case "orders/v1/status": {
                    JsonObject reply = new JsonObject();
                    JsonObject order = mine.get(params.getOrDefault("orderNumber", ""));
                    if (order != null) reply.add("order", order);
                    Http.sendJson(exchange, 200, reply);
                    return;
                }
                case "orders/v1/pay":
                case "balances/v1/recharge":
                    Http.sendJson(exchange, 402, message("payment is not available: the order stays unpaid"));
                    return;
                case "orders/v1/balancePay":
                    Http.sendJson(exchange, 402, message("the balance is 0"));
                    return;
                case "orders/v2/list": {
                    JsonObject reply = new JsonObject();
                    reply.addProperty("code", "0");
                    reply.addProperty("message", "");
                    reply.add("orders", new JsonArray()); // no order is paid
                    Http.sendJson(exchange, 200, reply);
                    return;
                }
                case "balances/v1/membership": {
                    String type = params.getOrDefault("membershipType", "");
                    JsonElement offer = type.isEmpty() ? catalogue.getAsJsonObject("packs").get("MATERIAL_VIP")
                            : type.equals("COLLECTOR_VIP") ? catalogue.get("membership") : null;
                    if (offer == null) {
                        Http.sendJson(exchange, 404, message("no " + type + " membership is on offer here"));
                        return;
                    }
                    JsonObject reply = new JsonObject();
                    reply.add("result", offer);
                    Http.sendJson(exchange, 200, reply);
                    return;
                }
                default:
                    Http.sendJson(exchange, 404, message("the wallet has no " + call + " here"));
            }
        }
    }

    /** The paywall's free trial: answered as used up, so no paid block opens without payment. */
    private void limitation(HttpExchange exchange) throws IOException {
        Accounts.User user = user(exchange);
        if (user == null) {
            Http.sendJson(exchange, 401, message("not signed in"));
            return;
        }
        if (!exchange.getRequestURI().getPath().endsWith("/updateUserFreeTrial")) {
            Http.sendJson(exchange, 404, message("no such call"));
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("freeTrialStatus", TRIAL_USED);
        reply.addProperty("freeTrialPeriod", 0);
        reply.add("paywallData", new JsonArray());
        Http.sendJson(exchange, 200, reply);
    }

    /**
     * A payment tab's display data for the user that the body's auth names: the catalogue's pack of the body's
     * membershipType, or for /super the super VIP's; a type the catalogue lacks is not on offer.
     */
    private void displayData(HttpExchange exchange) throws IOException {
        JsonObject body = Http.json(exchange);
        Accounts.User user = body.has("auth") && !body.get("auth").isJsonNull()
                ? server.accounts.byToken(body.get("auth").getAsString()) : user(exchange);
        if (user == null) {
            Http.sendJson(exchange, 401, message("not signed in"));
            return;
        }
        String call = exchange.getRequestURI().getPath().substring("/third/payment/".length());
        if (!call.equals("LoadAndroidDisplayData") && !call.equals("LoadAndroidDisplayData/super")) {
            Http.sendJson(exchange, 404, message("no such call"));
            return;
        }
        String type = body.has("membershipType") ? body.get("membershipType").getAsString() : "";
        JsonElement offer = call.endsWith("/super") ? catalogue.get("superVip") : catalogue.getAsJsonObject("packs").get(type);
        if (offer == null) {
            Http.sendJson(exchange, 404, message("no " + type + " pack is on offer here"));
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("result", offer);
        Http.sendJson(exchange, 200, reply);
    }

    /** A single product (/third/product/v1/products/{productCode}): the catalogue's product of that code, else 404. */
    private void product(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonElement product = catalogue.getAsJsonObject("products").get(path.substring(path.lastIndexOf('/') + 1));
        if (product == null) {
            Http.sendJson(exchange, 404, message("no such product is on offer here"));
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("product", product);
        Http.sendJson(exchange, 200, reply);
    }

    private static JsonObject message(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("message", msg);
        return o;
    }
}
