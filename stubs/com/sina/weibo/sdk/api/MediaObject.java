// Stand-in for the Weibo SDK's MediaObject: a shared card (id, title, description, link, thumbnail).
package com.sina.weibo.sdk.api;

public abstract class MediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;
}
