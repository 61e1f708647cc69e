package com.obnevio.c2t.bean;

import oe.a_2;

/**
 * Holds two text variants of one item, under the keys "normal" and "highlighted"; either may be
 * null.
 */
public class C2tAttributedTextBean {
    @a_2("normal")
    private C2tTextBaseBean normal;
    @a_2("highlighted")
    private C2tTextBaseBean highlighted;

    public C2tTextBaseBean getHighlighted() {
        return highlighted;
    }

    public C2tTextBaseBean getNormal() {
        return normal;
    }

    public void setHighlighted(C2tTextBaseBean highlighted) {
        this.highlighted = highlighted;
    }

    public void setNormal(C2tTextBaseBean normal) {
        this.normal = normal;
    }
}
