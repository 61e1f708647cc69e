package com.evernote.util;

import com.evernote.client.AbstractAccount;

/**
 * Resolves a note guid to the one it has now (sync may have given the note a new guid); the
 * lookup is EntityLockManager's guid_updates query.
 */
public final class NoteUtil {
    private static final NoteUtil INSTANCE = new NoteUtil();

    private NoteUtil() {
    }

    public static NoteUtil getInstance() {
        return INSTANCE;
    }

    public String resolveNote(AbstractAccount account, String noteGuid) {
        return EntityLockManager.getInstance().resolveGuid(account, noteGuid);
    }
}
