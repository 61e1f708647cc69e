/*
 * Model for one page of the recommended-article list: its notes, share info, a more-pages flag,
 * and the cursor read from the "pagination" key.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 类作用: 本期推荐列表实体类
 */
@Keep
public class EverHubRecArticleListInfor {

    public boolean hasMoreNote; // 是否有更多

    public ShareInfo shareInfo; // 分享信息

    public List<NoteFeedsItem> blogNote;

    @SerializedName("pagination")
    public NotePagination pagination;
}
