package com.evernote.ui.helper;

import com.evernote.client.AbstractAccount;

/**
 * The rows of notes a note screen reads by position, with whose notes they are.
 */
public class NoteHelper extends NoteListAdapter {

    /** Whose note it is: the user's own, one in a notebook shared with the user, or a business note. */
    public enum OwnerType {
        PERSONAL,
        LINKED,
        BUSINESS
    }

    public NoteHelper(AbstractAccount account) {
        super(account);
    }
}
