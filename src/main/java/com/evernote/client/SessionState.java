package com.evernote.client;

import android.preference.PreferenceManager;

import com.evernote.Evernote;

/**
 * The app's session as a whole: local-only while the user goes on without signing in. Kept in the
 * app's default preferences under "session_local_only".
 */
public final class SessionState {

    private SessionState() {
    }

    public static boolean isLocalOnly() {
        return PreferenceManager.getDefaultSharedPreferences(Evernote.getAppContext()).getBoolean("session_local_only", false);
    }
}
