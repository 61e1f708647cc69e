/*
 * When run, binds the note's info into the detail page, and does nothing while the activity has no
 * note yet.
 */
package com.obnevio.discoveryinxiang;

class WebActivityAutoRunnable implements Runnable {
    final EverHubNoteDetailWebActivity activity;

    WebActivityAutoRunnable(EverHubNoteDetailWebActivity activity2) {
        this.activity = activity2;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.activity.note == null) {
            return;
        }
        EverHubNoteDetailWebActivity.bindNoteInfo(this.activity);
    }
}
