package com.obnevio.discoveryinxiang.model;

/**
 * Header of a topic or tag note list: its cover image and description.
 */
public class TopicHeaderInfo {

    public String url;

    public String desc;

    public TopicHeaderInfo(String url, String desc) {
        this.url = url;
        this.desc = desc;
    }
}
