/*
 * Holds the reply for recently contacted people: a status code, then a DataBean with the overall
 * count and one page of ContactUserListBean entries, each giving a user's id, nickname, email,
 * icon url and phone. Only the page list can be replaced, through setContactedUsers; every other
 * value is read-only here.
 */
package com.obnevio.profile.bean;

import java.util.ArrayList;
import java.util.List;

/** A page of the people the user recently shared with, and how many there are in all. */
public class FetchContactedUserList {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The count of all contacts, not the size of contactedUsers, which holds one page only.
         */
        private int totalCount;
        /**
         * Has no default, so it stays null until set or filled; check it before iterating.
         */
        private List<ContactUserListBean> contactedUsers;

        public int getTotalCount() {
            return totalCount;
        }

        public List<ContactUserListBean> getContactedUsers() {
            return contactedUsers;
        }

        public void setContactedUsers(List<ContactUserListBean> contactedUsers) {
            this.contactedUsers = contactedUsers;
        }

        public static class ContactUserListBean {
            private String userId;
            private String nickName;
            private String email;
            private String iconUrl;
            private String phone;

            public String getUserId() {
                return userId;
            }

            public String getNickName() {
                return nickName;
            }

            public String getEmail() {
                return email;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public String getPhone() {
                return phone;
            }
        }
    }
}
