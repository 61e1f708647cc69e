package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.util.List;

/**
 * One page of a user's home page: the user, the reply permission, and the published notes.
 */
@Keep
public class UserHomePageInfo {

    public ChannelCommonResponse commonResponse;

    public BlogUser blogUser;

    public SetReplyPermissionRequest.Permission permission;

    public boolean hasMoreNote;

    public List<NoteFeedsItem> blogNote;

    public ShareInfo shareInfo;

    @Override
    public String toString() {
        return "UserHomePageInfo{blogUser=" + blogUser + ", hasMoreNote=" + hasMoreNote
                + ", blogNote=" + (blogNote == null ? null : blogNote.size()) + "}";
    }
}
