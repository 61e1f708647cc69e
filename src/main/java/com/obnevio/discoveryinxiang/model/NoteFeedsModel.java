/*
 * Response model for a feed page. It bundles blog notes, card groups, recommended authors,
 * courses, banners and recommended articles with three separate pagination cursors.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep
public class NoteFeedsModel {
    public List<NoteFeedsItem> blogNote;

    public List<CardGroupInfo> cardHolder;

    public List<RecommendAuthorInfor> follower;

    public boolean hasMoreCardHolder;

    public boolean hasMoreNote;

    @SerializedName("pagination")
    public NotePagination pagination;  //笔记分页游标

    public NotePagination coursePagination;  //课程分页游标

    /**
     * The JSON key "hasMore" fills this field, not hasMoreNote, which is read under its own name.
     */
    @SerializedName("hasMore")
    public boolean isCanLookMoreRecBlog;   //是否拉取分页

    public ChannelCommonResponse commonResponse;

    public List<RecommendCourseItem> courses;

    public String recommendTitle;

    public List<NoteFeedsItem> recommendArtcle;

    public List<NoteFeedsBannerInfo> banner;

    @SerializedName("notePagination")
    public NotePagination notePagination;  //推荐笔记分页游标
}
