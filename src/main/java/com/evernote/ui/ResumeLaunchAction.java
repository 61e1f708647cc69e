package com.evernote.ui;

import io.reactivex.functions.Action;

/**
 * Resumes the start screen's launch once the splash checks are done.
 */
class ResumeLaunchAction implements Action {

    final HomeActivity activity;

    ResumeLaunchAction(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.resumeMainLaunchFlow(null);
    }
}
