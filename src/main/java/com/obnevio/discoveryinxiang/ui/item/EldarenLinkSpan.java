/*
 * Click target for a span in the home-page header: when the holder has a listener, it logs a
 * tracking event, opens EldarenMainActivity with a FRAGMENT_ID extra and the clear-top flag, then
 * finishes the current activity; the span is drawn without an underline.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.HomePageActivity;
import com.obnevio.eldaren.activity.EldarenMainActivity;

import java.util.Objects;

class EldarenLinkSpan extends ClickableSpan {
    final HomePageHeaderHolder holder;

    EldarenLinkSpan(HomePageHeaderHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (holder.listener != null) {
            // The cast assumes the listener is a HomePageActivity; any other type throws
            // ClassCastException.
            HomePageActivity activity = (HomePageActivity) holder.listener;
            Objects.requireNonNull(activity);
            Tracker.trackEvent("discover", "homepage", "click_default_everhub", null);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT_ID", 6975);
            intent.setClass(activity, EldarenMainActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
