package com.evernote.ui.helper;

import com.evernote.PreferenceHelper;

/**
 * App-wide login state kept in the default preferences.
 */
public class LoginStateHelper {

    private static final LoginStateHelper INSTANCE = new LoginStateHelper();

    public static LoginStateHelper getInstance() {
        return INSTANCE;
    }

    /** Whether the user must sign in again, whatever tokens the account still holds. */
    public boolean isReauthRequired() {
        return PreferenceHelper.getDefaultPreferences().getBoolean("reauth_required", false);
    }
}
