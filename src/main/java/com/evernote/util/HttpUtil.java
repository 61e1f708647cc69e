package com.evernote.util;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds requests to the service and runs them on one shared client, reading the reply as JSON. */
public final class HttpUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private HttpUtil() {
    }

    /** A request builder aimed at {@code url}; callers add headers, method and body. */
    public static Request.Builder newRequest(String url) {
        return new Request.Builder().url(url);
    }

    /** Runs {@code request} and parses the reply body as a JSON object. */
    public static JSONObject executeForJson(Request request) throws IOException, JSONException {
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            return new JSONObject(body == null ? "" : body.string());
        }
    }
}
