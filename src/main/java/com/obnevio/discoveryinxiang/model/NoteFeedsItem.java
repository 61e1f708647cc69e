package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.io.Serializable;

/**
 * Every field type added here must be Serializable, or serializing an item fails.
 */
@Keep
public class NoteFeedsItem implements Serializable {

    public int blogNoteId; // 印象笔记ID

    public int subjectBlogNoteId; // 推荐笔记ID

    public int noteType; // 笔记类型 3:微信剪藏 4:推荐笔记游标

    public String snapshotUrl;  // 笔记截图URL

    public int showIndex; // 展示的位置

    public String noteGuid; // 印象笔记GUID

    public double score;

    public String title;    // 文章标题

    public String description;  // 文章概述

    public long publishTime;    // 发布时间

    public int userId;  // 用户ID

    public String encryptedUserId;

    public String userNickname; // 用户昵称

    public String userAvatarUrl;    // 用户头像

    public double rankScore;

    public String tags; // 标签

    public boolean hasLikedByViewer;    // 标识 是否点赞

    public boolean hasSavedByViewer; // 标识 是否保存

    public int likedCounter;    // 赞数目

    public int savedCounter;    // 保存笔记数量

    public String htmlContent;    // html正文

    public int repliedCounter; // 笔记评论数量

    public String srcCreateTime; // 来源笔记创建时间

    public String srcNotebookGuid; // 来源笔记本guid

    public String clipperSourceUrl; // 来源网址

    public String enmlContent; // enml

    public int discoveryCategoryId; // 分区编号

    public String discoveryCategory; // 分区名称

    public String srcTitle; // 文章标题

    public boolean isInDiscovery; // 是否在印象花园中

    public boolean isRepliable; // 是否可评论

    public String serviceLevelFloor; // 用户等级

    public ShareInfo shareInfo;

    public boolean hadTrack = false; // 是否添加过track

    public int autoAuditStatus; // 1:刚提交审核，等待审核结果返回中

    /**
     * Only status 1 counts as pending. Every other value, including the default 0, does not.
     */
    public boolean isAuditPending() {
        return autoAuditStatus == 1;
    }

    /**
     * Cursor entries (4) and WeChat clips (3) share this class with ordinary notes, so check
     * noteType before treating an item as a note.
     */
    public boolean isRecBlogCursorType() {
        return noteType == 4;
    }

    public boolean isWechatClipperType() {
        return noteType == 3;
    }
}
