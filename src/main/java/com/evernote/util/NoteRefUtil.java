package com.evernote.util;

import com.evernote.client.AbstractAccount;

/**
 * Turns a note guid into the reference the note tasks take: the note's current guid (sync may
 * have replaced the one the screen holds), as EntityLockManager resolves it.
 */
public final class NoteRefUtil {
    private static final NoteRefUtil INSTANCE = new NoteRefUtil();

    private NoteRefUtil() {
    }

    public static NoteRefUtil getInstance() {
        return INSTANCE;
    }

    public String toNoteRefs(AbstractAccount account, String noteGuid) {
        return EntityLockManager.getInstance().resolveGuid(account, noteGuid);
    }
}
