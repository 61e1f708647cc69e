/*
 * Handles the upgrade tap on the paywall dialog: it logs an event chosen by the activity's
 * paywallType, opens the tier carousel for the PRO level with a matching sub-source, then sets
 * RESULT_OK and finishes the dialog.
 */
package com.evernote.ui.tags;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evernote.client.tracker.Tracker;

import app.util.AppUtils;
import tiers.ServiceLevel;

class PaywallUpgradeClickListener implements View.OnClickListener {
    final GeneralPaywallDialogActivity activity;

    PaywallUpgradeClickListener(GeneralPaywallDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // Stays null for types other than 0 and 1, so the carousel gets no sub-source and no event
        // is logged.
        String subSource = null;
        if (activity.paywallType == 0) {
            Tracker.trackEvent("auto_tags", "auto_tags_upsell", "click_unlock", null);
            subSource = "auto_tags";
        } else if (activity.paywallType == 1) {
            Tracker.trackEvent("auto_summary", "accepted_upsell", "click_upgrade", null);
            subSource = "summary";
        }
        Intent intent = AppUtils.createTierCarouselIntent(activity.getAccount(), activity, ServiceLevel.PRO, subSource);
        activity.startActivity(intent);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
