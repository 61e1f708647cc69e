package com.evernote.help;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences of help and feature-discovery tips: each tip key holds the time it was last
 * shown (-1 when never).
 */
public final class HelpPrefs {

    private HelpPrefs() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("help_prefs", Context.MODE_PRIVATE);
    }

    public static void markShown(Context context, String key) {
        getPreferences(context).edit().putLong(key, System.currentTimeMillis()).apply();
    }
}
