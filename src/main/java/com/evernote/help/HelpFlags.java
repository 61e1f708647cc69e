package com.evernote.help;

import com.evernote.Evernote;

/** One-time help tips; whether each was shown is kept in the help preferences. */
public enum HelpFlags {
    ACCOUNT_SWITCH_SHOWN;

    private String key() {
        return "help_flag_" + name();
    }

    public boolean wasShown() {
        return HelpPrefs.getPreferences(Evernote.getAppContext()).getLong(key(), -1L) != -1L;
    }

    public void markShown() {
        HelpPrefs.markShown(Evernote.getAppContext(), key());
    }
}
