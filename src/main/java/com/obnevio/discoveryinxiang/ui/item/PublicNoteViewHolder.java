/*
 * Binds one public note to a feed row. The mode flags set through hideRecommend, enableSearchMode,
 * hideAvatar, enableMoreRecTrack and enableChannelTrack must be set before bind, since bind reads
 * them on each call and none can be cleared. bind fills every view from the item, logs a one-time
 * show event, sizes the title and description to share three lines, and wires click handlers that
 * carry the current item. Unpublish and comment-permission clicks go to UnpublishClickListener and
 * ReplyPermissionClickListener, which send requests and update the row on success.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.util.LocaleUtils;
import com.evernote.util.ServiceLocator;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;
import com.obnevio.discoveryinxiang.model.SetReplyPermissionRequest;
import com.obnevio.discoveryinxiang.ui.SwipeView;
import com.obnevio.eldaren.R;
import com.obnevio.utils.DarkThemeKt;

import java.util.HashMap;

import app.config.ConfigManager;
import listener.NoteClickListener;
import broadcast.Broadcaster;
import ui.DialogWindowUtil;
import logging.TaggedLogger;
import text2.AppUtils2;

public class PublicNoteViewHolder extends RecyclerView.ViewHolder {
    public SwipeView swipeView;
    public ImageView clipperLogo;
    public AvatarImageView avatar;
    public TextView nickName;
    public TextView title;
    public ImageView img;
    public ImageView recommendLogo;
    public TextView recommendDesc;
    public TextView commentTimes;
    public TextView savedTimes;
    public TextView likedTimes;
    public TextView desc;
    public View auditPendingLayout;
    public View unpublishBtn;
    /**
     * Package-visible so ReplyPermissionCallback can swap its icon after a successful permission
     * change.
     */
    ImageView commentSwitch;
    private boolean moreRecMode;
    private boolean channelTrackMode;
    private boolean recommendHidden;
    private boolean searchMode;
    private boolean avatarHidden;
    /**
     * Pixel widths the title may use without and with the snapshot image; bind divides the
     * measured title width by one of them to estimate its line count.
     */
    private int contentTitleWidth;
    private int imageTitleWidth;
    /**
     * Read when the row is clicked, not at bind time, so setting it after bind still takes effect.
     */
    private NoteClickListener itemClickListener;

    public PublicNoteViewHolder(@NonNull View v) {
        super(v);
        swipeView = v.findViewById(R.id.swipe_view);
        clipperLogo = v.findViewById(R.id.from_wechat_clipper_logo);
        avatar = v.findViewById(R.id.avatar);
        nickName = v.findViewById(R.id.nick_name);
        title = v.findViewById(R.id.title);
        img = v.findViewById(R.id.img);
        recommendLogo = v.findViewById(R.id.recommend_logo);
        recommendDesc = v.findViewById(R.id.recommend_desc);
        commentTimes = v.findViewById(R.id.comment_times);
        savedTimes = v.findViewById(R.id.saved_times);
        likedTimes = v.findViewById(R.id.liked_times);
        desc = v.findViewById(R.id.desc);
        auditPendingLayout = v.findViewById(R.id.audit_pending_layout);
        unpublishBtn = v.findViewById(R.id.unpublish_btn);
        commentSwitch = v.findViewById(R.id.item_comment_switch);
        // E.g. a 1080 px screen where 32 dp is 96 px gives 984; if 148 dp is 444 px, the image
        // case gets 540.
        contentTitleWidth = v.getResources().getDisplayMetrics().widthPixels - Broadcaster.dpToPx(v.getContext(), 32);
        imageTitleWidth = contentTitleWidth - Broadcaster.dpToPx(v.getContext(), 148);
    }

    private void setCountText(TextView view, int size, int cap) {
        // The text comes from DialogWindowUtil.cap with the per-counter cap that bind passes: 99
        // replies, 999 saves, 9999 likes.
        view.setText(DialogWindowUtil.cap(size, cap));
    }

    public void enableChannelTrack() {
        this.channelTrackMode = true;
    }

    public void bind(final NoteFeedsItem item, boolean isAuthor, SetReplyPermissionRequest.Permission permission, Runnable runnable) {
        // A null item leaves the row showing whatever it held before.
        if (item == null) {
            return;
        }
        // hadTrack is stored on the item, so the show event fires once per item even as recycled
        // rows rebind it; if both tracking modes are on, only this first block fires because it
        // sets hadTrack first.
        if (moreRecMode && !item.hadTrack) {
            TaggedLogger.logInfo("more rec track -----" + item);
            item.hadTrack = true;
            Tracker.trackEvent("discover", "recommend", "note_more_feed_show", null);
        }

        if (channelTrackMode && !item.hadTrack) {
            item.hadTrack = true;
            HashMap<String, String> params = new HashMap<>();
            params.put("userid", String.valueOf(ServiceLocator.accountManager().getAccount().getUserId()));
            params.put("noteid", item.noteGuid);
            params.put("channelid", String.valueOf(item.discoveryCategoryId));
            Tracker.trackEvent("discover", "channel", "show_note", null, params);
        }

        // Only the author may swipe, and not while the note is audit-pending; close drops any open
        // swipe left from the item this recycled row showed before.
        swipeView.setIsSlideable(isAuthor && !item.isAuditPending());
        swipeView.close();

        // In more-rec mode the logo shows only for rec-cursor items, which get the cursor icon;
        // likes are also filled here and again below.
        if (moreRecMode) {
            clipperLogo.setVisibility(item.isRecBlogCursorType() ? View.VISIBLE : View.GONE);
            if (item.isWechatClipperType()) {
                clipperLogo.setImageResource(R.drawable.everhub_clipper_logo);
            }

            if (item.isRecBlogCursorType()) {
                clipperLogo.setImageResource(R.drawable.ic_everhub_cursor);
            }

            if (item.likedCounter > 0) {
                likedTimes.setVisibility(View.VISIBLE);
                setCountText(likedTimes, item.likedCounter, 9999);
            } else {
                likedTimes.setVisibility(View.GONE);
            }
        } else {
            // Outside more-rec mode the logo shows only for clipper-type items.
            clipperLogo.setVisibility(item.isWechatClipperType() ? View.VISIBLE : View.GONE);
            clipperLogo.setImageResource(R.drawable.everhub_clipper_logo);
        }
        auditPendingLayout.setVisibility(item.isAuditPending() ? View.VISIBLE : View.GONE);
        if (avatarHidden) {
            avatar.setVisibility(View.GONE);
            nickName.setVisibility(View.GONE);
        } else {
            avatar.setVisibility(View.VISIBLE);
            nickName.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.userAvatarUrl)) {
                Glide.with(avatar).load(item.userAvatarUrl).into(avatar);
            } else {
                // Clearing stops a recycled row from showing the previous item's avatar.
                Glide.with(avatar).clear(avatar);
            }
            if (!TextUtils.isEmpty(item.userNickname)) {
                nickName.setText(item.userNickname);
            } else {
                nickName.setText("");
            }
        }
        // Search results use the spanned title and description; the description is filled later by
        // DescriptionPreDrawListener, once the title's real line count is known.
        if (searchMode && item instanceof SearchResultNoteInfo) {
            SearchResultNoteInfo resultNoteInfo = (SearchResultNoteInfo) item;
            if (!TextUtils.isEmpty(resultNoteInfo.getSpannedTitle())) {
                if (!TextUtils.isEmpty(resultNoteInfo.getSpannedDescription())) {
                    title.setMaxLines(2);
                } else {
                    title.setMaxLines(3);
                }
                title.setText(resultNoteInfo.getSpannedTitle());
                title.getViewTreeObserver().addOnPreDrawListener(new DescriptionPreDrawListener(this, item, resultNoteInfo));
            } else {
                // With no title, the description gets all three lines.
                title.setText("");
                desc.setMaxLines(3);
                desc.setText(resultNoteInfo.getSpannedDescription());
            }
        } else if (!TextUtils.isEmpty(item.title)) {
            // The title gets two lines when a description follows, otherwise three.
            if (!TextUtils.isEmpty(item.description)) {
                title.setMaxLines(2);
            } else {
                title.setMaxLines(3);
            }

            title.setText(item.title);
            // Estimate how many lines the title takes from its text width
            int lineCount = (int) Math.ceil(title.getPaint().measureText(item.title)
                    / (TextUtils.isEmpty(item.snapshotUrl) ? contentTitleWidth : imageTitleWidth));
            // Clamp to the title's max: e.g. text 1500 px wide over the 540 px image width gives
            // ceil(2.78) = 3, cut to 2, leaving one description line.
            if (lineCount > title.getMaxLines()) {
                lineCount = title.getMaxLines();
            }
            desc.setMaxLines(3 - lineCount);
            desc.setText(item.description);
        } else {
            title.setText("");
            desc.setMaxLines(3);
            desc.setText(item.description);
        }

        // The recommendation badge shows only for items in discovery and only when hideRecommend
        // was not called.
        if (recommendHidden
                || !item.isInDiscovery) {
            recommendLogo.setVisibility(View.GONE);
            recommendDesc.setVisibility(View.GONE);
        } else {
            recommendLogo.setVisibility(View.VISIBLE);
            recommendDesc.setVisibility(View.VISIBLE);
        }
        // Replies and saves are hidden only at exactly zero, while likes are hidden at zero or
        // below.
        if (item.repliedCounter == 0) {
            commentTimes.setVisibility(View.GONE);
        } else {
            commentTimes.setVisibility(View.VISIBLE);
            setCountText(commentTimes, item.repliedCounter, 99);
        }

        if (item.savedCounter == 0) {
            savedTimes.setVisibility(View.GONE);
        } else {
            savedTimes.setVisibility(View.VISIBLE);
            setCountText(savedTimes, item.savedCounter, 999);
        }

        if (item.likedCounter > 0) {
            likedTimes.setVisibility(View.VISIBLE);
            setCountText(likedTimes, item.likedCounter, 9999);
        } else {
            likedTimes.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.snapshotUrl)) {
            img.setVisibility(View.VISIBLE);
            // Shows a gray placeholder while loading, with corners rounded to 4 dp.
            BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.default_gray_img_radius_4_dp);
            requestOptions.transform(new RoundedCorners(AppUtils2.dpToPx(img.getContext(), 4.0F)));
            Glide.with(img).load(item.snapshotUrl).apply(requestOptions).into(img);
        } else {
            img.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind so each click uses the item this row shows now.
        View.OnClickListener profileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomePageActivity.startByEncryptedId(v.getContext(), item.encryptedUserId, "");
                Tracker.trackEvent("discover", "shitang", "click_profile", "note_id=" + item.noteGuid);
            }
        };
        avatar.setOnClickListener(profileClickListener);
        nickName.setOnClickListener(profileClickListener);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on audit-pending notes are ignored.
                if (item.isAuditPending()) {
                    return;
                }
                if (itemClickListener != null) {
                    itemClickListener.onNoteClick(v, item.noteGuid);
                }
            }
        });
        // UnpublishCallback posts runnable after the unpublish request succeeds.
        unpublishBtn.setOnClickListener(new UnpublishClickListener(this, item, runnable));
        // The comment switch shows only when the comment-enable config flag is on, which defaults
        // to true; its icon reflects isRepliable, chosen by locale and, for the off state, by dark
        // theme.
        if (ConfigManager.getInstance().getConfig("everhub_comment_enable", Boolean.TRUE)) {
            commentSwitch.setVisibility(View.VISIBLE);
            commentSwitch.setImageResource(item.isRepliable ?
                    (LocaleUtils.isChinese() ? R.drawable.everhub_item_comment_enable : R.drawable.everhub_item_comment_enable_eng)
                    : LocaleUtils.isChinese() ? (DarkThemeKt.isDarkTheme() ? R.drawable.everhub_item_comment_disable_dark : R.drawable.everhub_item_comment_disable) :
                    (DarkThemeKt.isDarkTheme() ? R.drawable.everhub_item_comment_disable_eng_dark : R.drawable.everhub_item_comment_disable_eng));
            if (ConfigManager.getInstance().getConfig("everhub_comment_enable", Boolean.TRUE)) {
                commentSwitch.setAlpha(1F);
                commentSwitch.setEnabled(true);
            } else {
                commentSwitch.setAlpha(0.3F);
                commentSwitch.setEnabled(false);
            }
            // Each click asks the server to flip the reply permission for this note.
            commentSwitch.setOnClickListener(new ReplyPermissionClickListener(this, item));
        } else {
            commentSwitch.setVisibility(View.GONE);
        }
        // A known permission overrides the switch state: NO_ACCESS dims it to 0.3 and disables it,
        // READ_AND_WRITE restores it, and any other level leaves it as set above.
        if (permission != null) {
            if (TextUtils.equals(permission.permissionLevel, SetReplyPermissionRequest.PermissionLevel.NO_ACCESS.toString())) {
                commentSwitch.setAlpha(0.3F);
                commentSwitch.setEnabled(false);
            } else if (TextUtils.equals(permission.permissionLevel, SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString())) {
                commentSwitch.setAlpha(1F);
                commentSwitch.setEnabled(true);
            }
        }
    }

    public void hideRecommend() {
        recommendHidden = true;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public PublicNoteViewHolder enableSearchMode() {
        searchMode = true;
        return this;
    }

    public void hideAvatar() {
        avatarHidden = true;
    }

    public void enableMoreRecTrack() {
        moreRecMode = true;
    }

    public void setItemClickListener(NoteClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
