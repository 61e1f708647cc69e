/*
 * Gson bean for a text entry with an on/off flag, a url string and one cn/en text value.
 */
package com.obnevio.c2t.bean;

import com.google.gson.annotations.SerializedName;

public class C2tMultipleTextBean {
    @SerializedName("enable")
    private boolean enable;
    /**
     * Filled from the JSON key "attributedText", but typed as the plain cn/en pair rather than the
     * normal/highlighted bean.
     */
    @SerializedName("attributedText")
    private C2tTextBaseBean text;
    @SerializedName("url")
    private String url;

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
}
