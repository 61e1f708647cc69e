/*
 * Holds what one share sends. The message kind and the originating screen are stored as private
 * int codes that are reached only through paired set and is methods, so callers never handle the
 * numbers. Each kind and origin setter overwrites a single field, so only the last call counts.
 * clone gives a copy whose channel list can change without touching the original.
 */
package com.evernote.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a share sends: texts, link, images, the WeChat mini program card, the kind of message and
 * the screen the share starts from (which the share tracking reports).
 */
public class ShareInfo implements Cloneable, java.io.Serializable {

    /**
     * msgType holds exactly one of these, so setting one kind clears the others.
     */
    private static final int MSG_TYPE_COMMON = 0;
    private static final int MSG_TYPE_IMG = 1;
    private static final int MSG_TYPE_FILE = 2;

    /**
     * from holds one of these; each setFrom method replaces whatever was set before.
     */
    private static final int FROM_UNKNOWN = 0;
    private static final int FROM_USER_HOME_PAGE = 1;
    private static final int FROM_PUBLIC_NOTE_DETAIL = 2;
    private static final int FROM_EVER_HUB_NOTE_DETAIL = 3;
    private static final int FROM_TOPIC_LIST = 4;
    private static final int FROM_TAG_TOPIC_LIST = 5;
    private static final int FROM_FOLLOW_LIST_NO_FANS = 6;
    private static final int FROM_REC_BLOG_MORE = 7;
    private static final int FROM_CHANNEL = 8;

    public String title;
    public String summary;
    public String targetUrl;
    /** Image URL. */
    public String image;
    public String imageLocalPath;
    /**
     * Raw bytes. Unlike the transient bitmaps, these are serialized with the object, and clone
     * shares the same array.
     */
    public byte[] thumbData;
    // Uri and Bitmap are not Serializable: they do not travel with the object.
    public transient Uri uri;
    public String owner;
    public boolean isActivityShare;
    public String promotionShareIcon;
    /** Channels the share dialog offers, such as "wechat", "moments", "qq", "weibo", "copylink". */
    public List<String> showChannels = new ArrayList<>();

    public String wxMiniAppId;
    public int wxMiniAppType;
    public String wxMiniAppPath;
    public String wxMiniAppIcon;
    public String wxMiniAppImage;
    /** The WeChat mini-program code image, decoded by codec.QrCodeDecoder (a Bitmap: read as ShareUserHomePageActivity uses it). */
    public transient Bitmap wxQrCode;

    public String articleSnapshotUrl;
    public String articleUserNickname;
    public String articleUserAvatarUrl;

    /**
     * Transient like wxQrCode, so after deserialization it is null until setBmp is called again.
     */
    private transient Bitmap bmp;
    private int shareType;
    private long publishTime;
    private boolean clipper;
    private boolean displayMiniAppOnWxMsg;
    /**
     * A new ShareInfo is a common message from an unknown screen until a setter changes it.
     */
    private int msgType = MSG_TYPE_COMMON;
    private int from = FROM_UNKNOWN;

    public ShareInfo() {
    }

    /**
     * Leaves image and owner null.
     */
    public ShareInfo(String title, String summary, String targetUrl) {
        this(title, summary, targetUrl, null, null);
    }

    public ShareInfo(String title, String summary, String targetUrl, @Nullable String image, @Nullable String owner) {
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
        this.image = image;
        this.owner = owner;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(@Nullable Bitmap bmp) {
        this.bmp = bmp;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public boolean isClipper() {
        return clipper;
    }

    public void setIsClipper(boolean clipper) {
        this.clipper = clipper;
    }

    @Nullable
    public Bitmap getWxQrCode() {
        return wxQrCode;
    }

    public void setWxQrCode(@Nullable Bitmap wxQrCode) {
        this.wxQrCode = wxQrCode;
    }

    public void setArticleInfo(String snapshotUrl, String userNickname, String userAvatarUrl) {
        this.articleSnapshotUrl = snapshotUrl;
        this.articleUserNickname = userNickname;
        this.articleUserAvatarUrl = userAvatarUrl;
    }

    /**
     * Off by default; this is only a flag for the code that reads isDisplayMiniAppOnWxMsg.
     */
    public void enableDisplayMiniAppOnWxMsg() {
        displayMiniAppOnWxMsg = true;
    }

    public void disableDisplayMiniAppOnWxMsg() {
        displayMiniAppOnWxMsg = false;
    }

    public boolean isDisplayMiniAppOnWxMsg() {
        return displayMiniAppOnWxMsg;
    }

    public void setMsgTypeToCommon() {
        msgType = MSG_TYPE_COMMON;
    }

    public void setMsgTypeToImg() {
        msgType = MSG_TYPE_IMG;
    }

    public void setMsgTypeToFile() {
        msgType = MSG_TYPE_FILE;
    }

    public boolean isMsgTypeCommon() {
        return msgType == MSG_TYPE_COMMON;
    }

    public boolean isMsgTypeImg() {
        return msgType == MSG_TYPE_IMG;
    }

    public boolean isMsgTypeFile() {
        return msgType == MSG_TYPE_FILE;
    }

    /**
     * True until any setFrom method runs; no setter leads back to unknown.
     */
    public boolean isFromTypeUnkown() {
        return from == FROM_UNKNOWN;
    }

    public boolean isFromUserHomePage() {
        return from == FROM_USER_HOME_PAGE;
    }

    public void setFromUserHomePage() {
        from = FROM_USER_HOME_PAGE;
    }

    public boolean isFromPublicNoteDetail() {
        return from == FROM_PUBLIC_NOTE_DETAIL;
    }

    public void setFromPublicNoteDetail() {
        from = FROM_PUBLIC_NOTE_DETAIL;
    }

    public boolean isFromEverHubNoteDetail() {
        return from == FROM_EVER_HUB_NOTE_DETAIL;
    }

    public void setFromEverHubNoteDetail() {
        from = FROM_EVER_HUB_NOTE_DETAIL;
    }

    public boolean isFromTopicList() {
        return from == FROM_TOPIC_LIST;
    }

    public void setFromTopicList() {
        from = FROM_TOPIC_LIST;
    }

    public boolean isFromTagTopicList() {
        return from == FROM_TAG_TOPIC_LIST;
    }

    public void setFromTagTopicList() {
        from = FROM_TAG_TOPIC_LIST;
    }

    public boolean isFromFollowListNoFans() {
        return from == FROM_FOLLOW_LIST_NO_FANS;
    }

    public void setFromFollowListNoFans() {
        from = FROM_FOLLOW_LIST_NO_FANS;
    }

    public boolean isFromRecBlogMore() {
        return from == FROM_REC_BLOG_MORE;
    }

    public void setFromRecBlogMore() {
        from = FROM_REC_BLOG_MORE;
    }

    public boolean isFromChannel() {
        return from == FROM_CHANNEL;
    }

    public void setFromChannel() {
        from = FROM_CHANNEL;
    }

    /**
     * A copy with its own channel list; images and byte arrays are shared.
     */
    @Override
    public ShareInfo clone() {
        try {
            // Object.clone copies field by field, transient ones included, so the uri is shared as
            // well. The channel list gets a new ArrayList, so adding a channel to the copy leaves
            // the original's list alone. A null showChannels makes this throw
            // NullPointerException.
            ShareInfo copy = (ShareInfo) super.clone();
            copy.showChannels = new ArrayList<>(showChannels);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable; AssertionError marks that.
            throw new AssertionError(e);
        }
    }
}
