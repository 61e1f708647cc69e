package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Public profile of a user, as the profile service sends it.
 */
@Keep
public class CommonUserInfo implements Serializable {

    public int userId;

    public String encryptedUserId;

    public String nickname;

    public String avatarUrl;

    public String backgroundImageUrl;

    public String introduction;

    public long registerTime;
}
