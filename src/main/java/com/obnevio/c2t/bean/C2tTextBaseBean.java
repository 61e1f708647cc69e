/*
 * Gson bean holding one text in two strings, filled from the JSON keys "cn" and "en"; the other
 * text beans here nest it.
 */
package com.obnevio.c2t.bean;

import com.google.gson.annotations.SerializedName;

public class C2tTextBaseBean {
    @SerializedName("cn")
    private String cn;
    @SerializedName("en")
    private String en;

    public String getCn() {
        return cn;
    }

    public String getEn() {
        return en;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setEn(String en) {
        this.en = en;
    }
}
