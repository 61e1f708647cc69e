package com.evernote.util;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.ConfigManager;

/**
 * The access restrictions in force for the app's remote-config fetches, kept in the app's remote
 * config under "access_restrictions" (a comma-separated list).
 */
public final class AccessPolicy {

    /** The restrictions in force as last read; empty when nothing is restricted. */
    public static final List<String> restrictions = new CopyOnWriteArrayList<>();

    private AccessPolicy() {
    }

    /** Reads the restrictions anew; true when any is in force. */
    public static boolean isRestricted() {
        String value = ConfigManager.getInstance().getConfig("access_restrictions", "");
        restrictions.clear();
        if (!TextUtils.isEmpty(value)) {
            for (String restriction : value.split(",")) {
                if (!restriction.trim().isEmpty()) {
                    restrictions.add(restriction.trim());
                }
            }
        }
        return !restrictions.isEmpty();
    }
}
