/*
 * Binds a list of recommended authors into cards showing title, name, avatar, article and fan
 * counts, a follow button and a self marker. setAuthors fills the adapter's own list and width
 * mode. onCreateViewHolder inflates a card whose width is fixed from that mode. onBindViewHolder
 * fills the card, sends a one-time show event per author, asks FollowRequests for the follow state
 * and opens the author's home page on tap. Holders are inner instances so they can read fullWidth
 * when they are constructed.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.util.LocaleUtils;
import com.evernote.util.StringUtils;
import com.obnevio.discoveryinxiang.model.RecommendAuthorInfor;
import com.obnevio.discoveryinxiang.net.FollowRequests;
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import text2.AppUtils2;
import ui.DialogWindowUtil;
import views.InflaterUtils;
import logging.TaggedLogger;

public class NoteRecommendAuthorAdapter extends RecyclerView.Adapter {

    /**
     * Owned copy of the authors; setAuthors replaces its contents rather than the reference.
     */
    private List<RecommendAuthorInfor> authors = new ArrayList<>();
    /**
     * Read only when a holder is constructed, so changing it does not resize cards already
     * created.
     */
    private boolean fullWidth;

    @Override
    public int getItemCount() {
        return authors.size();
    }

    /**
     * Copies the given entries and does not notify observers, so refreshing the list is left to
     * the caller; call it before holders are created for the width mode to apply.
     */
    public void setAuthors(List<RecommendAuthorInfor> authors, boolean fullWidth) {
        this.authors.clear();
        this.authors.addAll(authors);
        this.fullWidth = fullWidth;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecommendAuthorInfor info = authors.get(position);
        RecommendAuthorInfor.BlogUser blogUser = info.blogUser;

        // hadTrack lives on the model object, so rebinding the same author does not repeat the
        // show event, while a new list of objects starts fresh.
        if (!info.hadTrack) {
            Tracker.trackEvent("discover", "recommend", "author_show", null);
            TaggedLogger.d("推荐作者 展现报点------" + position);
            info.hadTrack = true;
        }

        RecommendAuthorHolder recommendAuthorHolder = (RecommendAuthorHolder) holder;
        recommendAuthorHolder.articleNumView.setText(recommendAuthorHolder.articleNumView.getResources().getQuantityString(R.plurals.everhub_article, blogUser.publishCounter, DialogWindowUtil.cap(blogUser.publishCounter, 999)));
        recommendAuthorHolder.fansNumView.setText(recommendAuthorHolder.fansNumView.getResources().getQuantityString(R.plurals.everhub_fans, blogUser.followedCounter, DialogWindowUtil.cap(blogUser.followedCounter, 999)));

        if (info.isViewer) {
            recommendAuthorHolder.selfIcon.setVisibility(View.VISIBLE);
        } else {
            recommendAuthorHolder.selfIcon.setVisibility(View.INVISIBLE);
        }

        // Follow state is requested only for other users with a non-empty encrypted id and a
        // non-zero user id; in every other case the follow button is hidden.
        if (!info.isViewer && !StringUtils.isEmptyText(blogUser.encryptedUserId) && blogUser.userId != 0) {
            // 获取关注状态
            FollowRequests.INSTANCE.getFollowStatus(blogUser.encryptedUserId, new FollowStatusCallback(recommendAuthorHolder, blogUser));
        } else {
            recommendAuthorHolder.followButton.setVisibility(View.INVISIBLE);
        }

        // A new listener is set on every bind and captures this position's blogUser, so recycled
        // cards open the right home page.
        recommendAuthorHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("source", "recommend_author");
                Tracker.trackEvent("discover", "homepage", "click_homepage", null, map);
                HomePageActivity.startByEncryptedId(v.getContext(), blogUser.encryptedUserId, "recommend_author");
            }
        });

        String title = info.title;
        InputFilter[] inputFilters;
        // The length limit is 20 characters only when the title is empty and the locale is not a
        // Chinese country; otherwise it is 8. The filter is set before setText, so it also cuts
        // the placeholder text; for example, a 12-character title shows only its first 8.
        if (StringUtils.isEmptyText(title) && !LocaleUtils.isChineseCountry()) {
            InputFilter lf = new InputFilter.LengthFilter(20);
            inputFilters = new InputFilter[1];
            inputFilters[0] = lf;
        } else {
            InputFilter lf = new InputFilter.LengthFilter(8);
            inputFilters = new InputFilter[1];
            inputFilters[0] = lf;
        }
        recommendAuthorHolder.titleView.setFilters(inputFilters);
        title = StringUtils.isEmptyText(title) ? recommendAuthorHolder.titleView.getContext().getResources().getString(R.string.rec_author_title_empty) : title;
        recommendAuthorHolder.titleView.setText(title);
        recommendAuthorHolder.nameView.setText(blogUser.nickname);
        recommendAuthorHolder.avatarView.loadAvatar(blogUser.avatarUrl);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecommendAuthorHolder(InflaterUtils.inflate(parent,
                R.layout.feeds_recommend_author_item, parent, false));
    }

    public class RecommendAuthorHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView nameView;
        private TextView articleNumView;
        TextView fansNumView;
        private AvatarImageView avatarView;
        EverHubFollowButton followButton;
        private ConstraintLayout contentLayout;
        private ImageView selfIcon;

        public RecommendAuthorHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            nameView = itemView.findViewById(R.id.name);
            articleNumView = itemView.findViewById(R.id.article_num);
            fansNumView = itemView.findViewById(R.id.fans_num);
            avatarView = itemView.findViewById(R.id.head);
            followButton = itemView.findViewById(R.id.btn_follow);
            contentLayout = itemView.findViewById(R.id.content);
            selfIcon = itemView.findViewById(R.id.iv_self);
            followButton.setTextSizeCustom(11);
            // Without fullWidth the card matches the parent's width; with it the card is fixed at
            // 190 dp.
            if (!fullWidth) {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = AppUtils2.dpToPx(itemView.getContext(), 190);
                itemView.setLayoutParams(layoutParams);
            }
        }
    }
}
