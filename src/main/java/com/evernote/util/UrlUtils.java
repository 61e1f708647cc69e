package com.evernote.util;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Query string helpers for links.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Parses the query part of the URL into decoded names and values; a name without "=" maps to
     * an empty value. Malformed parts are skipped, so this never throws.
     */
    public static Map<String, String> parseQueryParamsSafely(@Nullable String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null) {
            return params;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        String query = url.substring(start + 1);
        int fragment = query.indexOf('#');
        if (fragment >= 0) {
            query = query.substring(0, fragment);
        }
        for (String part : query.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            try {
                String name = URLDecoder.decode(eq >= 0 ? part.substring(0, eq) : part, "UTF-8");
                String value = eq >= 0 ? URLDecoder.decode(part.substring(eq + 1), "UTF-8") : "";
                params.put(name, value);
            } catch (Exception e) {
                // a malformed escape: skip this parameter
            }
        }
        return params;
    }

    /**
     * @param decode whether values are decoded
     */
    public static Map<String, Object> getQueryParameters(Uri uri, boolean decode) {
        Map<String, Object> params = new HashMap<>();
        String query = uri.getEncodedQuery();
        if (query == null) {
            return params;
        }
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                String name = part.substring(0, eq);
                String value = part.substring(eq + 1);
                params.put(decode ? Uri.decode(name) : name, decode ? Uri.decode(value) : value);
            } else if (!part.isEmpty()) {
                params.put(decode ? Uri.decode(part) : part, "");
            }
        }
        return params;
    }

    /**
     * @return the text after the first occurrence of the marker, or null if it does not occur
     */
    @Nullable
    public static String substringAfter(@Nullable String text, String marker) {
        if (text == null) {
            return null;
        }
        int index = text.indexOf(marker);
        return index < 0 ? null : text.substring(index + marker.length());
    }

    public static boolean urlContainsQueryParam(@Nullable String url, String name) {
        return parseQueryParamsSafely(url).containsKey(name);
    }

    /**
     * @return the URL without the named parameter
     */
    public static String removeQueryParamsFromUrl(String url, String name) {
        int start = url.indexOf('?');
        if (start < 0) {
            return url;
        }
        String base = url.substring(0, start);
        String rest = url.substring(start + 1);
        String fragment = "";
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            fragment = rest.substring(hash);
            rest = rest.substring(0, hash);
        }
        StringBuilder query = new StringBuilder();
        for (String part : rest.split("&")) {
            String partName = part.contains("=") ? part.substring(0, part.indexOf('=')) : part;
            if (part.isEmpty() || partName.equals(name)) {
                continue;
            }
            query.append(query.length() == 0 ? "" : "&").append(part);
        }
        return base + (query.length() == 0 ? "" : "?" + query) + fragment;
    }

    /**
     * @return true if the parameter holds an http or https URL
     */
    public static boolean queryParamsMapContainsValidUrl(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null) {
            return false;
        }
        String scheme = Uri.parse(value).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
