/*
 * User profile model marked @Keep. It adds publish, save, follow and like counters and a service
 * level to CommonUserInfo. The three nullable counters are read through getters that turn null
 * into 0.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class BlogUser extends CommonUserInfo {

    public int publishCounter;

    public int savedCounter;

    @Nullable
    public Integer followedCounter;

    @Nullable
    public Integer followingCounter;

    @Nullable
    public Integer likedCounter;

    public int serviceLevel;

    /**
     * Copies only the seven inherited profile fields. The int counters stay 0 and the Integer
     * counters stay null, so their getters return 0.
     */
    public static BlogUser convertFromCommonUserInfo(CommonUserInfo commonUserInfo) {
        BlogUser blogUser = new BlogUser();
        blogUser.avatarUrl = commonUserInfo.avatarUrl;
        blogUser.nickname = commonUserInfo.nickname;
        blogUser.userId = commonUserInfo.userId;
        blogUser.backgroundImageUrl = commonUserInfo.backgroundImageUrl;
        blogUser.introduction = commonUserInfo.introduction;
        blogUser.registerTime = commonUserInfo.registerTime;
        blogUser.encryptedUserId = commonUserInfo.encryptedUserId;
        return blogUser;
    }

    public int getFollowedCounter() {
        return followedCounter == null ? 0 : followedCounter;
    }

    public int getFollowingCounter() {
        return followingCounter == null ? 0 : followingCounter;
    }

    /**
     * A null likedCounter reads as 0, as with the other two getters.
     */
    public int getLikedCounterCounter() {
        return likedCounter == null ? 0 : likedCounter;
    }
}
