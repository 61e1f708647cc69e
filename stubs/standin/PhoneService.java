// Stand-in service: phone-number sign-in and binding (/SendOneTimePassword.action, /VerifyOneTimePassword.action,
// /CreateAccountWithPhone.action, /CheckLoginStatus.action, /BindPhoneNumberJSON.action), a plain sign-in stand-in.
// No SMS is sent: the code that would go by SMS is printed to the server's console (a scripted run may fix it
// with the system property standin.otp, as it can't read the console). A code holds for one use, for
// ten minutes, and only until a newer code is sent to the number; a wrong or stale code is refused. A new number
// registers, a known one (registered by phone, or bound to a user) signs in; binding gives the signed-in user the number.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class PhoneService {

    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    /** A code sent to a number, under the session id that the send answered. */
    private static final class Code {
        final String code;
        final String sessionId;
        final long sent = System.currentTimeMillis();

        Code(String code, String sessionId) {
            this.code = code;
            this.sessionId = sessionId;
        }
    }

    private final ServiceServer server;
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private PhoneService(ServiceServer server) {
        this.server = server;
    }

    static void register(ServiceServer server) {
        PhoneService phones = new PhoneService(server);
        server.route("/SendOneTimePassword.action", phones::send);
        server.route("/VerifyOneTimePassword.action", phones::verify);
        server.route("/CreateAccountWithPhone.action", phones::create);
        server.route("/CheckLoginStatus.action", phones::loginStatus);
        server.route("/BindPhoneNumberJSON.action", phones::bind);
    }

    /** recipient: the number; answers success and the session id that the later calls name. */
    private void send(HttpExchange exchange) throws IOException {
        String number = Http.params(exchange).get("recipient");
        if (number == null || number.isEmpty()) {
            Http.sendJson(exchange, 200, failure("SendOneTimePasswordAction.recipient.not.found"));
            return;
        }
        String otp = System.getProperty("standin.otp", String.format("%06d", random.nextInt(1000000)));
        Code code = new Code(otp, UUID.randomUUID().toString());
        codes.put(number, code);
        System.out.println("Service stand-in: one-time code for " + number + ": " + code.code);
        JsonObject reply = success();
        reply.addProperty("sessionId", code.sessionId);
        Http.sendJson(exchange, 200, reply);
    }

    /** recipient, otp, sessionId: whether the code is the number's current one (it stays usable). */
    private void verify(HttpExchange exchange) throws IOException {
        Map<String, String> p = Http.params(exchange);
        boolean right = matches(p.get("recipient"), p.get("otp"), p.get("sessionId"), false);
        Http.sendJson(exchange, 200, right ? success() : failure("phone.number.bind.invalid.otp"));
    }

    /**
     * phoneNumber, otp, password, resetOldAuth, sessionId: with the right code, a new number registers with the password
     * and a known one signs in (with resetOldAuth, its password becomes the new one). Answers the user's token.
     */
    private void create(HttpExchange exchange) throws IOException {
        Map<String, String> p = Http.params(exchange);
        String number = p.get("phoneNumber");
        if (!matches(number, p.get("otp"), p.get("sessionId"), true)) {
            Http.sendJson(exchange, 200, failure("phone.number.bind.invalid.otp"));
            return;
        }
        Accounts.User user = server.accounts.byPhone(number);
        String password = p.getOrDefault("password", "");
        if (user == null) {
            user = server.accounts.signIn(number, password);
            user.phone = number;
        } else if (Boolean.parseBoolean(p.get("resetOldAuth")) && !password.isEmpty()) {
            user.password = password;
        }
        JsonObject reply = success();
        reply.addProperty("authenticationToken", user.token);
        reply.addProperty("userId", user.id);
        Http.sendJson(exchange, 200, reply);
    }

    /** username: a number that signs in (PASSWORD) or none (NOT_FOUND), as a phone number identity. */
    private void loginStatus(HttpExchange exchange) throws IOException {
        boolean known = server.accounts.byPhone(Http.params(exchange).get("username")) != null;
        JsonObject reply = new JsonObject();
        reply.addProperty("loginStatus", known ? "PASSWORD" : "NOT_FOUND");
        reply.addProperty("identityType", "PHONE_NUMBER");
        if (!known) reply.addProperty("identityStatus", "NOT_FOUND_PHONE");
        Http.sendJson(exchange, 200, reply);
    }

    /** phoneNumber, otp, sessionId, with the signed-in user's auth cookie: the number becomes the user's. */
    private void bind(HttpExchange exchange) throws IOException {
        Accounts.User user = server.accounts.user(exchange);
        Map<String, String> p = Http.params(exchange);
        String number = p.get("phoneNumber");
        Accounts.User owner = server.accounts.byPhone(number);
        if (user == null) {
            Http.sendJson(exchange, 200, failure("validation.required.valueNotPresent"));
        } else if (owner != null && owner != user) {
            Http.sendJson(exchange, 200, failure("phone.number.bind.error.used"));
        } else if (!matches(number, p.get("otp"), p.get("sessionId"), true)) {
            Http.sendJson(exchange, 200, failure("phone.number.bind.invalid.otp"));
        } else {
            user.phone = number;
            Http.sendJson(exchange, 200, success());
        }
    }

    /** Whether otp is the number's current code (of the named session, when one is named); use spends it. */
    private boolean matches(String number, String otp, String sessionId, boolean use) {
        Code code = number == null ? null : codes.get(number);
        boolean right = code != null && code.code.equals(otp)
                && (sessionId == null || sessionId.isEmpty() || sessionId.equals(code.sessionId))
                && System.currentTimeMillis() - code.sent < CODE_LIFETIME_MS;
        if (right && use) codes.remove(number, code);
        return right;
    }

    private static JsonObject success() {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return reply;
    }

    /** A refusal as the app's reply models read it: success false and the error's code. */
    private static JsonObject failure(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.add("errors", errors);
        return reply;
    }
}
