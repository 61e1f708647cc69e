// Stand-in for android-state's InjectionHelper: typed Bundle access under the saver's key prefix, used by the Name$$StateSaver classes.
package com.evernote.android.state;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

/**
 * Covers only booleans, ints, strings, parcelables and string lists and never reads bundlers;
 * android-state's helper takes many more types and can store through bundlers.
 */
public class InjectionHelper {
    private final String baseKey;
    private final Map<String, Bundler<?>> bundlers;

    public InjectionHelper(String baseKey, Map<String, Bundler<?>> bundlers) {
        this.baseKey = baseKey;
        this.bundlers = bundlers;
    }

    private String key(String name) {
        return baseKey + name;
    }

    public boolean getBoolean(Bundle state, String key) {
        return state.getBoolean(key(key));
    }

    public void putBoolean(Bundle state, String key, boolean value) {
        state.putBoolean(key(key), value);
    }

    public int getInt(Bundle state, String key) {
        return state.getInt(key(key));
    }

    public void putInt(Bundle state, String key, int value) {
        state.putInt(key(key), value);
    }

    public String getString(Bundle state, String key) {
        return state.getString(key(key));
    }

    public void putString(Bundle state, String key, String value) {
        state.putString(key(key), value);
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T getParcelable(Bundle state, String key) {
        return (T) state.getParcelable(key(key));
    }

    public void putParcelable(Bundle state, String key, Parcelable value) {
        state.putParcelable(key(key), value);
    }

    public ArrayList<String> getStringArrayList(Bundle state, String key) {
        return state.getStringArrayList(key(key));
    }

    public void putStringArrayList(Bundle state, String key, ArrayList<String> value) {
        state.putStringArrayList(key(key), value);
    }
}
