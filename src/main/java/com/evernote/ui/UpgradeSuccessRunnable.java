/*
 * After a successful upgrade, starts a sync when the account is ready to sync, then refreshes the
 * web activity on the UI thread. Otherwise the state is logged. Any exception thrown here is
 * caught and logged, not rethrown.
 */
package com.evernote.ui;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;

class UpgradeSuccessRunnable implements Runnable {
    final WebActivity activity;

    UpgradeSuccessRunnable(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (activity.getAccount().isReadyToSync()) {
                AppAccountInfo appAccountInfo = activity.getAccount().getAccountInfo();
                SyncService.startSync(EvernoteService.getSession(activity, appAccountInfo).getAccount());
                // startSync has returned by the time refreshAfterUpgrade is queued, and the
                // refresh then runs on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.refreshAfterUpgrade();
                    }
                });
                return;
            }
            // Reached only when the account is not ready to sync. Nothing is refreshed.
            WebActivity.LOG.errorWithThrowable("upgradeSuccessCallback - account is not logged in", null);
        } catch (Exception e) {
            WebActivity.LOG.errorWithThrowable("upgradeSuccessCallback - exception thrown: ", e);
        }
    }
}
