/*
 * Deferred action that has the activity's presenter apply for the note with guid, then logs a
 * SHARING_NOTE event tagged with source; joinPresenter must be set when it runs, since it is read
 * without a check.
 */
package com.obnevio.profile.join;

import com.evernote.client.tracker.Tracker;

class ShareApplyRunnable implements Runnable {

    final ApplyJoinActivity activity;
    final String guid;
    final String source;

    ShareApplyRunnable(ApplyJoinActivity activity, String guid, String source) {
        this.activity = activity;
        this.guid = guid;
        this.source = source;
    }

    @Override
    public void run() {
        activity.joinPresenter.applyForNote(guid);
        Tracker.trackEvent("SHARING_NOTE", "Click_Apply_From", source, null);
    }

}
