/*
 * Holds the reply listing a note's memberships: a code, a success flag and a message, and a
 * DataBean with the Membership entries. Each entry gives the recipient's id, name, email and
 * photo, the sharer's id and the privilege.
 */
package com.obnevio.profile.bean;

import java.util.ArrayList;
import java.util.List;

/** The server's list of the people a note is shared with (its memberships). */
public class FetchValidSharedPrivilegeList {
    private int code;
    private boolean success;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Starts as an empty list, so a DataBean with no memberships filled in yields an empty
         * list rather than null.
         */
        private List<Membership> memberships = new ArrayList<>();

        public List<Membership> getMemberships() {
            return memberships;
        }
    }

    /** One person the note is shared with, and who shared it. */
    public static class Membership {
        /**
         * This id is an int, while sharerUserId below is a String, so comparing the two needs a
         * conversion.
         */
        private int recipientUserId;
        private String displayName;
        private String email;
        private String photoUrl;
        private String sharerUserId;
        private int privilege;

        public int getRecipientUserId() {
            return recipientUserId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getEmail() {
            return email;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public String getSharerUserId() {
            return sharerUserId;
        }

        public int getPrivilege() {
            return privilege;
        }
    }
}
