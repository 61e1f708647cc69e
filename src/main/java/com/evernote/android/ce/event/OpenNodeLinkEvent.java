package com.evernote.android.ce.event;

/**
 * A link on a mind map node is opened: its address and the title shown for it. A Java class, so that the mind map's
 * toolbar Moshi adapter can serialize it by reflection.
 */
public class OpenNodeLinkEvent extends CeEvent {
    private String url;
    private String title;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
