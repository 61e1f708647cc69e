/*
 * Recommended-author entry holding a nested profile, a title, a tracking flag and the viewer and
 * follow relationship flags.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * 类作用: 推荐作者信息实体类
 */
@Keep
public class RecommendAuthorInfor {
    public BlogUser blogUser;
    public String title;
    public boolean hadTrack; // 是否添加过track
    public boolean isViewer;
    public boolean isFollowing;
    public boolean isFollowed;

    /**
     * Inner class that hides the package's top-level BlogUser within this class. Its counters are
     * plain ints, so absent values read as 0 rather than null.
     */
    public class BlogUser {
        public String avatarUrl;
        public String backgroundImageUrl;
        public String introduction;
        public String nickname;

        public int userId;

        public String encryptedUserId;

        public int registerTime;

        public int followingCounter;

        public int followedCounter;

        public int likedCounter;

        public int savedCounter;

        public int publishCounter;
    }
}
