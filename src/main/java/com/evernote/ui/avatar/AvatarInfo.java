package com.evernote.ui.avatar;

/**
 * A user shown as an avatar: user id, display name, avatar picture URL and email.
 */
public class AvatarInfo {
    public int userId;
    public String name;
    public String avatarUrl;
    public String email;
}
