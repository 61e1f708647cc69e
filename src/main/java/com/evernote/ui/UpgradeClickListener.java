/*
 * Opens the tier carousel at the Plus level with the offline feature highlighted when the upgrade
 * control is tapped. It uses the host's account and activity, and does nothing while the host has
 * no activity.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import tiers.ServiceLevel;

class UpgradeClickListener implements View.OnClickListener {
    final TierUpsellHost host;

    UpgradeClickListener(TierUpsellHost host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        if (host.activity != null) {
            Activity activity = host.activity;
            Intent intent = TierCarouselActivity.createCarouselIntent(host.account, host.activity, true, ServiceLevel.PLUS,
                    "rglr_notebook_creation_dialog_DRDNOTE-24611_plus");
            TierCarouselActivity.addHighlightedFeatureToIntent(intent, "OFFLINE");
            activity.startActivity(intent);
        }
    }
}
