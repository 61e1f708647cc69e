/*
 * Kotlin Function1 callback that, given the prior follow state, adjusts the cached fans count on
 * the author, sends a follow or unfollow tracking event and rewrites the holder's fans label.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.content.res.Resources;
import android.widget.TextView;

import com.evernote.client.tracker.Tracker;
import com.obnevio.discoveryinxiang.model.RecommendAuthorInfor;
import com.obnevio.eldaren.R;

import ui.DialogWindowUtil;

import kotlin.jvm.functions.Function1;

// Updates the fans counter after the follow state was toggled.
public final class FollowToggleCallback implements Function1 {
    public final RecommendAuthorInfor.BlogUser blogUser;
    public final NoteRecommendAuthorAdapter.RecommendAuthorHolder holder;

    public FollowToggleCallback(RecommendAuthorInfor.BlogUser blogUser, NoteRecommendAuthorAdapter.RecommendAuthorHolder holder) {
        this.blogUser = blogUser;
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object wasFollowing) {
        RecommendAuthorInfor.BlogUser blogUser = this.blogUser;
        NoteRecommendAuthorAdapter.RecommendAuthorHolder holder = this.holder;
        // The argument is cast to Boolean, so any other value fails here; true means the user was
        // following, so the count drops by one.
        if ((Boolean) wasFollowing) {
            blogUser.followedCounter--;
            Tracker.trackEvent("discover", "recommend", "cancel_follow", null);
        } else {
            blogUser.followedCounter++;
            Tracker.trackEvent("discover", "recommend", "add_follow", null);
        }
        TextView textView = holder.fansNumView;
        Resources resources = holder.fansNumView.getResources();
        int followedCounter = blogUser.followedCounter;
        // The raw count picks the plural form, while the number shown goes through
        // DialogWindowUtil.cap with 999.
        textView.setText(resources.getQuantityString(R.plurals.everhub_fans, followedCounter, DialogWindowUtil.cap(followedCounter, 999)));
        // Returns null, so callers get no value back.
        return null;
    }
}
