package com.obnevio.discoveryinxiang;

/**
 * Posts the save-status poll for the activity that owns the given SavePollCallback.
 */
public final class WebActivityRefreshRunnable implements Runnable {
    public final SavePollCallback pollTask;

    @Override // java.lang.Runnable
    public final void run() {
        EverHubNoteDetailWebActivity.pollSaveStatus(this.pollTask.activity);
    }

    public WebActivityRefreshRunnable(SavePollCallback pollTask) {
        this.pollTask = pollTask;
    }
}
