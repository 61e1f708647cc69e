// Stand-in for Google Tag Manager's DataLayer: keeps the key/values pushed to it; nothing sends them anywhere.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {
    private final Map<String, Object> values = new HashMap<>();

    DataLayer() {
    }

    public synchronized void push(String key, Object value) {
        values.put(key, value);
    }
}
