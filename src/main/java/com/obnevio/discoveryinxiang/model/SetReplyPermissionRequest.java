package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * Body of the request that sets who may reply to a public note or to all of a user's notes;
 * also the permission a user home page reports.
 */
@Keep
public class SetReplyPermissionRequest {

    public Permission permission = new Permission();

    @Keep
    public static class Permission {

        public String targetType;

        public String targetId;

        public String permissionLevel;
    }

    public enum TargetType {
        BLOG_NOTE,
        BLOG_USER
    }

    public enum PermissionLevel {
        NO_ACCESS,
        READ_AND_WRITE
    }
}
