package com.obnevio.discoveryinxiang.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.util.List;

/**
 * One page of a topic (专辑) note list.
 */
@Keep
public class EverhubTopicListInfo {

    public String name; // 专辑名称

    public String imageUrl; // 专辑封面

    public String description; // 专辑介绍

    public boolean hasMoreNote;

    public ShareInfo shareInfo;

    public List<NoteFeedsItem> subjectNoteSnapshots;

    /**
     * The header shows the cover and the description; null when the topic has neither.
     */
    public TopicHeaderInfo generateTopicHeaderInfo() {
        if (TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(description)) {
            return null;
        }
        return new TopicHeaderInfo(imageUrl, description);
    }
}
