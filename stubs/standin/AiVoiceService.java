// Stand-in service: the AI gateway and AI parse (/third/ai-gateway/**, /third/ai-resource/**) and voice
// (/third/voice/**), plain stand-ins: there is no AI and no speech recognition here. The AI calls answer that the
// service is unavailable (the request counter too, with the user's counter at zero, so the app shows no quota); a
// voice-to-text task is refused as unavailable, and a note's voice report is only acknowledged.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

final class AiVoiceService {

    static final int UNAVAILABLE = 503;

    private final ServiceServer server;

    private AiVoiceService(ServiceServer server) {
        this.server = server;
    }

    static void register(ServiceServer server) {
        AiVoiceService service = new AiVoiceService(server);
        server.route("/third/ai-gateway/", service::ai);
        server.route("/third/ai-resource/", service::ai);
        server.route("/third/voice/", service::voice);
    }

    /** AiRequestLimit for the counter (unavailable, at zero), else AiParseResponse: a status, and no data. */
    private void ai(HttpExchange exchange) throws IOException {
        if (server.accounts.user(exchange) == null) {
            Http.sendJson(exchange, 401, status(401, "not signed in"));
            return;
        }
        if (exchange.getRequestURI().getPath().endsWith("/user-request-counter")) {
            JsonObject reply = status(UNAVAILABLE, "the AI service is not available");
            JsonObject data = new JsonObject();
            data.addProperty("counter", 0);
            data.addProperty("limit", 0);
            reply.add("data", data);
            Http.sendJson(exchange, 200, reply);
        } else {
            Http.sendJson(exchange, 200, status(UNAVAILABLE, "the AI service is not available"));
        }
    }

    private void voice(HttpExchange exchange) throws IOException {
        if (server.accounts.user(exchange) == null) {
            Http.sendJson(exchange, 401, common(401, "INVALID_AUTH", "not signed in"));
            return;
        }
        if (exchange.getRequestURI().getPath().endsWith("/reportNoteWithVoice")) {
            Http.sendJson(exchange, 200, common(0, "SUCCESS", ""));
        } else {
            Http.sendJson(exchange, 200, common(UNAVAILABLE, "SYSTEM_EXCEPTION", "speech recognition is not available"));
        }
    }

    private static JsonObject status(int code, String msg) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("msg", msg);
        JsonObject reply = new JsonObject();
        reply.add("status", status);
        return reply;
    }

    /** CommonResponse, as the voice calls read it: code, commonCode and msg at the top. */
    private static JsonObject common(int code, String commonCode, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("commonCode", commonCode);
        reply.addProperty("msg", msg);
        reply.addProperty("data", "");
        return reply;
    }
}
