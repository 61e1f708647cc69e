/*
 * Starts a search from the keyboard: on the search action or an Enter key press it shows the
 * results and logs a begin_search event with the typed word.
 */
package com.obnevio.discoveryinxiang;

import android.view.KeyEvent;
import android.widget.TextView;

import com.evernote.client.tracker.Tracker;

import java.util.HashMap;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final EverHubNoteSearchActivity activity;

    SearchEditorActionListener(EverHubNoteSearchActivity activity2) {
        this.activity = activity2;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 3 is the IME search action, and key code 66 with action 0 is an Enter key-down; anything
        // else returns false so default handling runs.
        if (actionId != 3 && (event == null || event.getKeyCode() != 66 || event.getAction() != 0)) {
            return false;
        }
        this.activity.showSearchResult();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("word", this.activity.searchInput.getText().toString());
        Tracker.trackEvent("discover", "search_page", "begin_search", null, hashMap);
        return true;
    }
}
