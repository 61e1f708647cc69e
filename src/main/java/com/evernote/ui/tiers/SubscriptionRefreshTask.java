/*
 * Runs on a background thread that TierSuccessConfirmationActivity starts when the account's
 * stored level differs from the level being confirmed. It forces a sync refresh, reads the level
 * again and logs whether it now matches, then runs the activity's subscription tracking if asked.
 * Every exception is caught and logged, so a failed refresh does not reach the thread's uncaught
 * handler and any tracking still pending is skipped.
 */
package com.evernote.ui.tiers;

import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncService;

import tiers.ServiceLevel;

class SubscriptionRefreshTask implements Runnable {

    final TierSuccessConfirmationActivity activity;
    /**
     * oldLevel is the level being confirmed, and currentLevel is what the account reported before
     * the refresh; only oldLevel is compared with the refreshed value.
     */
    final ServiceLevel oldLevel;
    final ServiceLevel currentLevel;
    final boolean trackAfterRefresh;

    SubscriptionRefreshTask(TierSuccessConfirmationActivity activity, ServiceLevel oldLevel, ServiceLevel currentLevel, boolean trackAfterRefresh) {
        this.activity = activity;
        this.oldLevel = oldLevel;
        this.currentLevel = currentLevel;
        this.trackAfterRefresh = trackAfterRefresh;
    }

    @Override
    public void run() {
        try {
            // get latest info from services
            AbstractAccount account = activity.accountInfo;
            SyncService.forceRefresh(account);
            ServiceLevel newServiceLevel = account.getAccountInfo().getServiceLevel();
            // ensure that the user's service level is now the pending level
            if (!oldLevel.equals(newServiceLevel)) {
                TierSuccessConfirmationActivity.LOG.warnWithThrowable("refreshSubscriptionInfo - after force refresh; user level is still mistaching -> serviceLevelOfConfirmation = " + oldLevel + " != userCurrentLevel = " + currentLevel, null);
            } else {
                TierSuccessConfirmationActivity.LOG.debugWithThrowable("refreshSubscriptionInfo - subscription info successfully updated", null);
            }

            if (trackAfterRefresh) {
                // trackSubscription runs here on the worker thread, not on the UI thread.
                activity.trackSubscription();
            }
        } catch (Exception e) {
            TierSuccessConfirmationActivity.LOG.errorWithThrowable("refreshSubscriptionInfo - exception thrown: ", e);
        }
    }
}
