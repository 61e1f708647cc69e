/*
 * Runnable that polls save status by passing the activity held by its SavePollCallback to
 * EverHubNoteDetailWebActivity.pollSaveStatus.
 */
package com.obnevio.discoveryinxiang;

public final class EverHubNoteDetailRunnable implements Runnable {
    public EverHubNoteDetailRunnable(SavePollCallback source) {
        this.source = source;
    }

    @Override
    public final void run() {
        EverHubNoteDetailWebActivity.pollSaveStatus(this.source.activity);
    }

    public final SavePollCallback source;
}
