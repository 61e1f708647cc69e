/*
 * Handles a tap on the promo banner by opening its URL either as an in-app deep link or in the web
 * activity, then recording the click.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evernote.client.tracker.Tracker;

import app.deeplink.DeepLinkHandler;

class NoteListPromoClickListener implements View.OnClickListener {
    final NoteListFragment.PromoBannerCallback task;

    NoteListPromoClickListener(NoteListFragment.PromoBannerCallback c1Var) {
        this.task = c1Var;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // An empty or null URL makes the tap do nothing, with no tracking.
        if (!TextUtils.isEmpty(this.task.url)) {
            // Supported URLs go through the deep-link handler for the fragment's account; any
            // other URL opens in WebActivity with both flags set to true.
            Intent intentForDeepLink = DeepLinkHandler.isSupportedUrlDefault(this.task.url) ? DeepLinkHandler.getIntentForDeepLink(this.task.outer.getAccount(), this.task.outer.getContext(), this.task.url) : WebActivity.createIntent(this.task.outer.getContext(), Uri.parse(this.task.url), true, true);
            this.task.outer.startActivity(intentForDeepLink);
            // The event is recorded only after a launch was attempted.
            Tracker.trackEvent("2020_double_11_promotion", "click_home_lottery_1", "", null);
        }
    }
}
