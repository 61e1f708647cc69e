/*
 * Lazily created singleton over the private "notebook_display.pref" shared preferences, opened
 * with the application context; getInstance is synchronized, so only one instance is made.
 * isNotebookEnabled reads the flag stored under "H_R_" plus the style, so style 3 reads "H_R_3",
 * and an absent key counts as enabled.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import logging.TaggedLogger;

public class NotebookPreferences {
    protected static final TaggedLogger LOGGER = TaggedLogger.forName(NotebookPreferences.class.getSimpleName());

    private static NotebookPreferences instance = null;
    private SharedPreferences preferences;

    public static synchronized NotebookPreferences getInstance() {
        if (instance == null) {
            instance = new NotebookPreferences(Evernote.getAppContext());
        }

        return instance;
    }

    private NotebookPreferences(Context context) {
        LOGGER.debugWithThrowable("creating new NotebookPreferences()", null);

        preferences = context.getSharedPreferences("notebook_display.pref", Context.MODE_PRIVATE);
    }

    public boolean isNotebookEnabled(int style) {
        return preferences.getBoolean("H_R_" + style, true);
    }
}
