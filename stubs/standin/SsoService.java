// Stand-in service: the sign-in authorization that another app asks for (the authorization screen's Allow). The signed-in
// user (the "auth" header's token) gets a one-time code at /third/auth/v1/sso/sessionCode, and /third/auth/v1/sso/login
// trades the code for that user's token (authenticationToken); a used or unknown code is refused.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class SsoService {

    private final ServiceServer server;
    /** The users that the codes not yet traded were handed to. */
    private final Map<String, Accounts.User> codes = new ConcurrentHashMap<>();

    private SsoService(ServiceServer server) {
        this.server = server;
    }

    static void register(ServiceServer server) {
        SsoService sso = new SsoService(server);
        server.route("/third/auth/v1/sso/sessionCode", sso::sessionCode);
        server.route("/third/auth/v1/sso/login", sso::login);
    }

    /** A new code for the request's user: {"code": ...}. */
    private void sessionCode(HttpExchange exchange) throws IOException {
        Accounts.User user = server.accounts.user(exchange);
        if (user == null) {
            Http.send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, user);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        Http.sendJson(exchange, 200, reply);
    }

    /** code: the token of the user it was handed to, {"authenticationToken": ...}; the code is spent. */
    private void login(HttpExchange exchange) throws IOException {
        String code = Http.params(exchange).get("code");
        Accounts.User user = code == null ? null : codes.remove(code);
        if (user == null) {
            Http.send(exchange, 401, "text/plain", "unknown code".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("authenticationToken", user.token);
        Http.sendJson(exchange, 200, reply);
    }
}
