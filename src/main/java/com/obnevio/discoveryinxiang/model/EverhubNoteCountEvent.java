package com.obnevio.discoveryinxiang.model;

/**
 * Posted on the RxBus when a public note's "saved" or "liked" count changes.
 */
public class EverhubNoteCountEvent {

    public String noteGuid;

    public String mTag;

    public int mCount;

    public EverhubNoteCountEvent(String noteGuid, String tag, int count) {
        this.noteGuid = noteGuid;
        this.mTag = tag;
        this.mCount = count;
    }
}
