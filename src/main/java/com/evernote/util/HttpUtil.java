package com.evernote.util;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import com.evernote.thrift.transport.TTransportException;

import network.HttpClient;

/** Builds requests to the service and runs them on the app's shared client, reading the reply as JSON. */
public final class HttpUtil {
    private HttpUtil() {
    }

    /** A request builder aimed at {@code url}; callers add headers, method and body. */
    public static Request.Builder newRequest(String url) {
        return new Request.Builder().url(url);
    }

    /** Runs {@code request} and parses the reply body as a JSON object. */
    public static JSONObject executeForJson(Request request) throws IOException, JSONException, TTransportException {
        try (Response response = HttpClient.getInstance().getOkHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            return new JSONObject(body == null ? "" : body.string());
        }
    }
}
