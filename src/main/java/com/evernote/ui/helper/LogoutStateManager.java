package com.evernote.ui.helper;

import com.evernote.Pref;

/**
 * Tells whether a user logged out on purpose: such users are kept, comma-separated, in
 * {@link Pref#PERSISTED_LOGGED_OUT_USERS}.
 */
public class LogoutStateManager {

    private static final LogoutStateManager INSTANCE = new LogoutStateManager();

    public static LogoutStateManager getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedOutWillingly(int userId) {
        String users = Pref.PERSISTED_LOGGED_OUT_USERS.value();
        if (users == null || users.isEmpty()) {
            return false;
        }
        for (String user : users.split(",")) {
            if (user.trim().equals(Integer.toString(userId))) {
                return true;
            }
        }
        return false;
    }
}
