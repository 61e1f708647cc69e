package com.obnevio.c2t.bean;

import oe.a_2;

/**
 * One string per language; either may be null when that language is absent.
 */
public class C2tTextBaseBean {
    @a_2("cn")
    private String cn;
    @a_2("en")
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
