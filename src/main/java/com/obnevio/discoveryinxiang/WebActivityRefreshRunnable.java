package com.obnevio.discoveryinxiang;

/**
 * Posts the save-status poll for the activity that owns the given PollTask.
 */
public final class WebActivityRefreshRunnable implements Runnable {
    public final EverHubNoteDetailWebActivity.PollTask pollTask;

    @Override // java.lang.Runnable
    public final void run() {
        EverHubNoteDetailWebActivity.pollSaveStatus(this.pollTask.activity);
    }

    public WebActivityRefreshRunnable(EverHubNoteDetailWebActivity.PollTask pollTask) {
        this.pollTask = pollTask;
    }
}
