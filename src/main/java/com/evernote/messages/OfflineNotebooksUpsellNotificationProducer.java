package com.evernote.messages;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;

/**
 * The reminder notifications about offline notebooks, offered from the offline notebooks card.
 * Whether the user asked for them is kept in the package preferences.
 */
public final class OfflineNotebooksUpsellNotificationProducer {

    private static final String WANT_TO_SHOW_KEY = "offline_notebooks_upsell_notifications_wanted";

    private OfflineNotebooksUpsellNotificationProducer() {
    }

    public static void setWantToShowNotifications(boolean wanted) {
        PreferenceHelper.getPackagePreferences(Evernote.getAppContext()).edit()
                .putBoolean(WANT_TO_SHOW_KEY, wanted).apply();
    }
}
