/*
 * Opens the target's url when clicked and records a tracker event. An empty or null url does
 * nothing.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evernote.client.tracker.Tracker;

import app.deeplink.DeepLinkHandler;

class NewNoteLotteryClickListener implements View.OnClickListener {
    final NewNoteFragment.LotteryTarget target;

    NewNoteLotteryClickListener(NewNoteFragment.LotteryTarget lotteryTarget) {
        this.target = lotteryTarget;
    }

    public void onClick(View view) {
        String str = this.target.url;
        if (!TextUtils.isEmpty(str)) {
            // URLs that the deep-link handler accepts open through its intent. Any other URL opens
            // in WebActivity with Uri.parse of the string and both flags set to true.
            Intent buildIntent = DeepLinkHandler.isSupportedUrlDefault(str) ? DeepLinkHandler.getIntentForDeepLink(this.target.fragment.getAccount(), this.target.fragment.getContext(), str) : WebActivity.createIntent(this.target.fragment.getContext(), Uri.parse(str), true, true);
            this.target.fragment.startActivity(buildIntent);
            // The event is tracked only after startActivity returns, so it is skipped if starting
            // the activity throws.
            Tracker.trackEvent("2020_double_11_promotion", "click_home_lottery_2", "", null);
        }
    }
}
