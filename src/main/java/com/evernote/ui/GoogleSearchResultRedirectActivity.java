/*
 * Forwards an incoming view intent to a note list or to a single note screen, then finishes
 * itself. When the action is "com.evernote.intent.action.VIEW" and the data begins with "tag:" or
 * "notebook:", the same intent goes on to the drawer note list. Other data is treated as a note
 * guid and sent in a new intent to the activity named by the note router. Intents that fail the
 * action and data test are forwarded to NoteListAloneActivity. onResume passes the current account
 * to SyncUtils.
 */
package com.evernote.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.phone.DrawerNoteListAloneActivity;
import com.evernote.ui.tablet.NoteListAloneActivity;
import com.evernote.util.SyncUtils;
import logging.TaggedLogger;
import eldaren.nav.EldarenIntents;

public class GoogleSearchResultRedirectActivity extends ENActivity {

    protected static final TaggedLogger log = TaggedLogger.forClass(GoogleSearchResultRedirectActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent == null ? null : intent.getAction();
        if (intent != null && "com.evernote.intent.action.VIEW".equals(action) && intent.getDataString() != null) {
            String dataString = intent.getDataString();
            if (dataString.startsWith("tag:") || dataString.startsWith("notebook:")) {
                // The incoming intent is reused, so its data and extras reach the note list
                // unchanged.
                intent.setClass(this, DrawerNoteListAloneActivity.class);
                startActivity(intent);
                finish();
            } else {
                String word = intent.getStringExtra(SearchManager.USER_QUERY);
                // A new intent is built here, so only the guid and the optional query reach the
                // note screen, not the original extras.
                Intent intentDummy = new Intent("com.obnevio.action.DUMMY_ACTION");
                intentDummy.putExtra("guid", dataString);
                intentDummy.setClass(this, EldarenIntents.NoteRouter.getAloneNoteActivity());
                if (word != null) {
                    // The query gets an asterisk appended, so "meet" is stored under "EXTRA_KEY"
                    // as "meet*"; without a query the extra is left out.
                    intentDummy.putExtra("EXTRA_KEY", word + "*");
                }
                startActivity(intentDummy);
                finish();
            }
        } else {
            log.debugWithThrowable("EvernoteSearchActivity intent to fallback", null);
            intent.setClass(this, NoteListAloneActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SyncUtils.getInstance().onAccountChanged(getAccount());
    }
}
