/*
 * Click handler for the update dialog's dismiss control that records a dismiss analytics event and
 * then finishes the hosting update activity.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.tracker.Tracker;

class AppUpdateCloseListener implements View.OnClickListener {

    final AppUpdateActivity activity;

    AppUpdateCloseListener(final AppUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Tracker.trackEvent("app_update", "unregistered_users_update_dialog", "dismiss", null);
        activity.finish();
    }
}
