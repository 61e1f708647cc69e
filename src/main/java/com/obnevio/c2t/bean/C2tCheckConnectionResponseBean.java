package com.obnevio.c2t.bean;

import com.google.gson.annotations.SerializedName;

/** The server's answer to whether the account is connected to a team account. */
public class C2tCheckConnectionResponseBean {
    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("hasConnection")
        private Boolean hasConnection;

        public Boolean getHasConnection() {
            return hasConnection;
        }
    }
}
