/*
 * Returns the search preferences file for the current user of the app. The file name depends on
 * whether the current account is logged in.
 */
package com.obnevio.eldaren.util;

import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.util.ServiceLocator;

public class SearchRoomPrefs {

    // Each logged-in account gets its own preferences file; visitors share one.
    public static SharedPreferences getSearchPreferences() {
        String fileName;
        if (ServiceLocator.accountManager().getAccount().isLoggedIn()) {
            // The file name is the user id plus a suffix. For example, an id of 42 gives
            // 42_search_room, which keeps it apart from visitor_search_room.
            fileName = ServiceLocator.accountManager().getAccount().getUserId() + "_search_room";
        } else {
            fileName = "visitor_search_room";
        }
        return PreferenceHelper.getPreferencesFile(Evernote.getAppContext(), fileName);
    }
}
