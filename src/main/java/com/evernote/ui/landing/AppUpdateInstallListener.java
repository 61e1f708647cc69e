/*
 * Click handler for the update dialog's update control: it records an update event, opens the app
 * store from the activity, then finishes the activity so it does not stay behind the store.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.common.util.AppConstants;

class AppUpdateInstallListener implements View.OnClickListener {

    final AppUpdateActivity activity;

    AppUpdateInstallListener(final AppUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Tracker.trackEvent("app_update", "unregistered_users_update_dialog", "update", null);
        AppConstants.openAppStore(activity);
        activity.finish();
    }
}
