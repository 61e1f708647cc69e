package com.obnevio.discoveryinxiang.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.util.List;

/**
 * One page of a tag's note list.
 */
@Keep
public class EverhubTagListInfo {

    public String tagName;

    public String tagImageUrl;

    public boolean hasMoreNote;

    public ShareInfo shareInfo;

    public List<NoteFeedsItem> blogNote;

    /**
     * The header shows the tag's image and its name; null when the tag has neither.
     */
    public TopicHeaderInfo generateTopicHeaderInfo() {
        if (TextUtils.isEmpty(tagImageUrl) && TextUtils.isEmpty(tagName)) {
            return null;
        }
        return new TopicHeaderInfo(tagImageUrl, tagName);
    }
}
