package com.obnevio.profile.bean;

/**
 * A note's public link, with what a share card shows (title, content, owner) and, for notes that
 * open in the WeChat mini program, its app id ({@code ma}) and path.
 */
public class GetPublicLink {
    private int code;
    private String publicLink;
    private String title;
    private String content;
    private String owner;
    private String contentClass;
    private String ma;
    private String wechatMiniLink;

    public int getCode() {
        return code;
    }

    public String getPublicLink() {
        return publicLink;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getOwner() {
        return owner;
    }

    public String getContentClass() {
        return contentClass;
    }

    public String getMa() {
        return ma;
    }

    public String getWechatMiniLink() {
        return wechatMiniLink;
    }
}
