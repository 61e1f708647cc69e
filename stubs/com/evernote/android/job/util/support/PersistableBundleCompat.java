// Stand-in for android-job's PersistableBundleCompat: the typed key/value extras of a job request.
package com.evernote.android.job.util.support;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only booleans, ints and strings in memory; android-job's class holds more types and has an
 * XML form for stored requests.
 */
public final class PersistableBundleCompat {
    private final Map<String, Object> values;

    public PersistableBundleCompat() {
        values = new HashMap<>();
    }

    public PersistableBundleCompat(@NonNull PersistableBundleCompat other) {
        values = new HashMap<>(other.values);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public void putString(String key, @Nullable String value) {
        values.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }
}
