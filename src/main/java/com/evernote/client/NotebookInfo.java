package com.evernote.client;

/** A linked notebook's owner and where the notebook is served, as a lookup of the notebook gives them. */
public class NotebookInfo {
    /** User id of the notebook's owner; 0 when the lookup did not find it. */
    public int ownerId;
    /** The shared notebook's record: shard, note store and web API URL prefix. */
    public tiers.FallbackPayload serviceInfo;
}
