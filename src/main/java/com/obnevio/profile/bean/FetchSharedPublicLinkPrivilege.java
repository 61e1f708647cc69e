/*
 * Holds the public-link reply: a status code and a DataBean with two ints, privilege and
 * permission, both read-only here and 0 until set.
 */
package com.obnevio.profile.bean;

/** The privilege and permission a note's public link gives. */
public class FetchSharedPublicLinkPrivilege {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int privilege;
        private int permission;

        public int getPrivilege() {
            return privilege;
        }

        public int getPermission() {
            return permission;
        }
    }
}
