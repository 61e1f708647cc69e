package com.evernote.clipper;

import com.evernote.client.AbstractAccount;

/** One clip to run: the page at url clipped (in the given mode) into the note noteGuid of account. */
public class ClipRequest {

    public final AbstractAccount account;
    public final String url;
    public final String noteGuid;
    /** Set for a note in a linked notebook, null otherwise. */
    public final String linkedNotebookGuid;
    public final ClipperConfig.ClipMode mode;
    public final String title;

    public ClipRequest(AbstractAccount account, String url, String noteGuid, String linkedNotebookGuid,
                       ClipperConfig.ClipMode mode, String title) {
        this.account = account;
        this.url = url;
        this.noteGuid = noteGuid;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.mode = mode;
        this.title = title;
    }
}
