/*
 * Gson bean for one text entry: an enable flag, a url string and a cn/en text value read from the
 * "text" key.
 */
package com.obnevio.c2t.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class C2tSingleTextBean {
    @SerializedName("enable")
    private boolean enable;
    @SerializedName("url")
    private String url;
    @SerializedName("text")
    private C2tTextBaseBean text;

    public boolean isEnable() {
        return enable;
    }

    public String getUrl() {
        return url;
    }

    public C2tTextBaseBean getText() {
        return text;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setText(C2tTextBaseBean text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns Object's default class name and hash code, so logging this bean shows none of its
     * field values.
     */
    @NonNull
    @Override
    public String toString() {
        return super.toString();
    }
}
