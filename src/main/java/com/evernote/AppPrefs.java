package com.evernote;

/**
 * Preference switches grouped by use, beside those of {@link Pref}; each registers itself with Pref.
 */
public final class AppPrefs {
    private AppPrefs() {
    }

    /** Debug switches, kept in the test preferences like Pref.Test. */
    public static final class Debug {
        /** Shows the note menu item that crashes the editor's web view, for testing crash recovery. */
        public static final Pref.BooleanPref CRASH_WEB_VIEW = new Pref.BooleanPref("CRASH_WEB_VIEW", false, true);

        private Debug() {
        }
    }
}
