/*
 * Kotlin Function1 callback that applies a fetched follow status to one recommended-author row. It
 * captures the row holder and the blog user at construction. When invoked with a response, it sets
 * the follow button's state for that user, shows the button and attaches a toggle callback bound
 * to the same user and holder.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse;
import com.obnevio.discoveryinxiang.model.RecommendAuthorInfor;

import kotlin.jvm.functions.Function1;

public final class FollowStatusCallback implements Function1 {
    public final NoteRecommendAuthorAdapter.RecommendAuthorHolder holder;
    public final RecommendAuthorInfor.BlogUser blogUser;

    public FollowStatusCallback(NoteRecommendAuthorAdapter.RecommendAuthorHolder holder, RecommendAuthorInfor.BlogUser blogUser) {
        this.holder = holder;
        this.blogUser = blogUser;
    }

    @Override
    public final Object invoke(Object obj) {
        EverHubGetFollowStatusResponse everHubGetFollowStatusResponse = (EverHubGetFollowStatusResponse) obj;
        if (everHubGetFollowStatusResponse != null) {
            this.holder.followButton.setStateByResponse(everHubGetFollowStatusResponse, this.blogUser.encryptedUserId, String.valueOf(this.blogUser.userId));
            // Visibility 0 is View.VISIBLE. The null branch below uses 4, View.INVISIBLE, so the
            // hidden button still keeps its space in the row.
            this.holder.followButton.setVisibility(0);
            this.holder.followButton.setFollowClickedEvent(new FollowToggleCallback(this.blogUser, this.holder));
        } else {
            // Hide the follow button when the status could not be fetched
            this.holder.followButton.setVisibility(4);
        }
        // Function1 must return an Object, and callers get null here.
        return null;
    }
}
