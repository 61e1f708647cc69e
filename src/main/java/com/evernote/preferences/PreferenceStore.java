package com.evernote.preferences;

import android.content.SharedPreferences;

import java.util.EnumMap;
import java.util.Map;

/**
 * A screen's unsaved field values by PreferenceKey; written to and read from SharedPreferences under the key names
 * so an unfinished note comes back when the screen opens again.
 */
public class PreferenceStore {
    private final Map<PreferenceKey, Object> values = new EnumMap<>(PreferenceKey.class);

    public void putString(PreferenceKey key, String value) {
        values.put(key, value);
    }

    public String getString(PreferenceKey key, String defaultValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public void putLong(PreferenceKey key, long value) {
        values.put(key, value);
    }

    public long getLong(PreferenceKey key, long defaultValue) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** Writes the values of the given keys; keys without a value are removed. */
    public void writeTo(SharedPreferences prefs, PreferenceKey[] keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (PreferenceKey key : keys) {
            Object value = values.get(key);
            if (value instanceof String) {
                editor.putString(key.name(), (String) value);
            } else if (value instanceof Long) {
                editor.putLong(key.name(), (Long) value);
            } else {
                editor.remove(key.name());
            }
        }
        editor.apply();
    }

    /** Reads the given keys back as writeTo stored them. */
    public static PreferenceStore readFrom(SharedPreferences prefs, PreferenceKey[] keys) {
        PreferenceStore store = new PreferenceStore();
        for (PreferenceKey key : keys) {
            Object value = prefs.getAll().get(key.name());
            if (value != null) {
                store.values.put(key, value);
            }
        }
        return store;
    }
}
