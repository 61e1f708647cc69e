package com.evernote.client.gtm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.google.android.gms.tagmanager.Container;

import java.util.HashMap;
import java.util.Map;

/**
 * The split-test values ContainerManager reads: one value per experiment, taken from the tag
 * manager's container and kept in the app's preferences between launches.
 */
public final class ContainerStore {
    private static final String PREFS_NAME = "gtm_container_values";
    private static final String SOURCE_DEFAULT = "default";
    private static final String SOURCE_SERVER = "server";
    private static final ContainerStore INSTANCE = new ContainerStore();

    /** One experiment's value: key and name are the experiment's, group is the value's test group. */
    public static final class ContainerValue {
        public final String key;
        public final String name;
        public final String group;
        public final String source;
        public final String value;

        ContainerValue(String key, String value, String source) {
            this.key = key;
            this.name = key;
            this.group = value;
            this.source = source;
            this.value = value;
        }
    }

    private final Map<String, ContainerValue> values = new HashMap<>();

    public static ContainerStore getInstance() {
        return INSTANCE;
    }

    /** Takes each experiment's value the container holds (the container reads "" for none). */
    public synchronized void updateFromContainer(Container container) {
        String source = container.isDefault() ? SOURCE_DEFAULT : SOURCE_SERVER;
        for (Experiment experiment : Experiment.values()) {
            String value = container.getString(experiment.toString());
            if (!TextUtils.isEmpty(value)) {
                values.put(experiment.toString(), new ContainerValue(experiment.toString(), value, source));
            }
        }
    }

    /** The value of the key; null when none is known. Tracking the read is the caller's part. */
    @Nullable
    public synchronized ContainerValue getValue(String key, boolean track) {
        return values.get(key);
    }

    /** Saves the values, each as "source|value", so loadFromStorage finds them on the next launch. */
    public synchronized void flush() {
        SharedPreferences.Editor editor = prefs().edit().clear();
        for (ContainerValue value : values.values()) {
            editor.putString(value.key, value.source + "|" + value.value);
        }
        editor.apply();
    }

    public synchronized void clearValues() {
        values.clear();
        prefs().edit().clear().apply();
    }

    /** @return true when saved values were found */
    public synchronized boolean loadFromStorage() {
        values.clear();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            String stored = String.valueOf(entry.getValue());
            int split = stored.indexOf('|');
            if (split > 0) {
                values.put(entry.getKey(), new ContainerValue(entry.getKey(), stored.substring(split + 1), stored.substring(0, split)));
            }
        }
        return !values.isEmpty();
    }

    private static SharedPreferences prefs() {
        return Evernote.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
