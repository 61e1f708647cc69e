package com.evernote.ui.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.BusinessSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.NoteStoreClient;
import com.evernote.publicinterface.ProviderContract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import tiers.NoteMetadata;

/**
 * Works out what may be done to notes: a note's own restrictions (note_restrictions) and, for
 * notes of linked notebooks, the restrictions of their notebook (remote_notebooks'
 * permissions). Personal notebooks restrict nothing.
 *
 * Note restriction bits: 1 no title update, 2 no content update, 4 no email, 8 no share, 16 no
 * public share. Notebook restriction bits follow {@link NoteMetadata}'s fields: bit n-1 for field
 * n (4 no update, 8 no expunge, 16 no share, 8192 no tag creation, 1 << 22 no move).
 */
public final class NoteInfoUtils {

    public static final int NOTE_NO_UPDATE_CONTENT = 2;
    public static final int NOTE_NO_SHARE = 8;

    public static final int NB_NO_UPDATE_NOTES = 1 << 2;
    public static final int NB_NO_EXPUNGE_NOTES = 1 << 3;
    public static final int NB_NO_SHARE_NOTES = 1 << 4;
    public static final int NB_NO_CREATE_TAGS = 1 << 13;
    public static final int NB_NO_MOVE_NOTE = 1 << 22;

    private NoteInfoUtils() {
    }

    public static NotePermissions getDefaultPermissions() {
        return new NotePermissions();
    }

    /** The permissions of a note from its restrictions and, when linked, its notebook's. */
    public static NotePermissions getPermissions(int noteRestrictions, NoteMetadata notebookRestrictions, boolean linked) {
        NotePermissions permissions = new NotePermissions();
        permissions.cannotEdit = (noteRestrictions & NOTE_NO_UPDATE_CONTENT) != 0;
        if (linked && notebookRestrictions != null) {
            permissions.cannotEdit |= notebookRestrictions.isNoUpdateNotes();
            permissions.cannotEditTags = notebookRestrictions.isNoCreateTags() || notebookRestrictions.isNoUpdateNotes();
            permissions.cannotMove = notebookRestrictions.isNoCanMoveNote();
            permissions.isExpungeBlocked = notebookRestrictions.isNoExpungeNotes();
        }
        permissions.readOnly = permissions.cannotEdit && permissions.cannotEditTags;
        return permissions;
    }

    /** The permissions of a note with noteRestrictions, in linkedNotebookGuid when linked. */
    public static NotePermissions getNotePermissions(int noteRestrictions, String linkedNotebookGuid, boolean linked) {
        NotePermissions permissions = new NotePermissions();
        permissions.cannotEdit = (noteRestrictions & NOTE_NO_UPDATE_CONTENT) != 0;
        if (linked) {
            int nb = notebookRestrictions(linkedNotebookGuid);
            permissions.cannotEdit |= (nb & NB_NO_UPDATE_NOTES) != 0;
            permissions.cannotEditTags = (nb & (NB_NO_CREATE_TAGS | NB_NO_UPDATE_NOTES)) != 0;
            permissions.cannotMove = (nb & NB_NO_MOVE_NOTE) != 0;
            permissions.isExpungeBlocked = (nb & NB_NO_EXPUNGE_NOTES) != 0;
        }
        permissions.readOnly = permissions.cannotEdit && permissions.cannotEditTags;
        return permissions;
    }

    /** A note's notebook (its linked notebook for a linked note) and what the note allows. */
    public static final class NoteInfo {
        public String notebookGuid;
        /** The note can't be changed at all. */
        public boolean readOnly;
        /** The note may not be shared, by its own restrictions or its notebook's. */
        public boolean restricted;
        /** 0 for a note of a personal notebook, 1 for one of a linked notebook. */
        public int notebookType;

        public int getNotebookType() {
            return notebookType;
        }
    }

    /** The info of the note guid, from the personal notes or else the linked notes; an unknown note allows all. */
    public static NoteInfo getNoteInfo(AbstractAccount account, String guid) {
        NoteInfo info = new NoteInfo();
        boolean linked = false;
        int noteRestrictions = 0;
        Cursor c = Evernote.getAppContext().getContentResolver().query(ProviderContract.Notes.CONTENT_URI,
                new String[]{"notebook_guid", "note_restrictions"}, "guid=?", new String[]{guid}, null);
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            linked = true;
            c = Evernote.getAppContext().getContentResolver().query(ProviderContract.LinkedNotes.CONTENT_URI,
                    new String[]{"linked_notebook_guid", "note_restrictions"}, "guid=?", new String[]{guid}, null);
            if (c != null && !c.moveToFirst()) {
                c.close();
                c = null;
            }
        }
        if (c != null) {
            try {
                info.notebookGuid = c.getString(0);
                noteRestrictions = c.getInt(1);
            } finally {
                c.close();
            }
        }
        info.notebookType = linked ? 1 : 0;
        info.readOnly = getNotePermissions(noteRestrictions, info.notebookGuid, linked).readOnly;
        info.restricted = (noteRestrictions & NOTE_NO_SHARE) != 0
                || (linked && (notebookRestrictions(info.notebookGuid) & NB_NO_SHARE_NOTES) != 0);
        return info;
    }

    public static boolean canDeleteNotes(AbstractAccount account, Collection<String> guids) {
        return noneRestricted(guids, NB_NO_UPDATE_NOTES, 0);
    }

    public static boolean canExpungeNotes(AbstractAccount account, Collection<String> guids) {
        return noneRestricted(guids, NB_NO_EXPUNGE_NOTES, 0);
    }

    public static boolean canMoveNotes(AbstractAccount account, Collection<String> guids) {
        return noneRestricted(guids, NB_NO_MOVE_NOTE, 0);
    }

    public static boolean canTagNotes(AbstractAccount account, Collection<String> guids) {
        return noneRestricted(guids, NB_NO_CREATE_TAGS | NB_NO_UPDATE_NOTES, 0);
    }

    public static boolean canShareNotes(AbstractAccount account, Collection<String> guids) {
        return noneRestricted(guids, NB_NO_SHARE_NOTES, NOTE_NO_SHARE);
    }

    /**
     * The business session the note is shared through (its notebook's), or null when the note may
     * not be shared or its notebook is no business notebook.
     */
    public static BusinessSession getSessionForNote(String notebookGuid, String noteGuid, AbstractAccount account) {
        if (!canShareNotes(account, Collections.singletonList(noteGuid))) {
            return null;
        }
        NoteStoreClient session = EvernoteService.getNotebookSession(account, notebookGuid, 0);
        return session instanceof BusinessSession ? (BusinessSession) session : null;
    }

    /**
     * True when no note of guids carries a note restriction of noteMask, and none in a linked
     * notebook whose restrictions hold notebookMask. Notes that are not linked only have their own
     * restrictions.
     */
    private static boolean noneRestricted(Collection<String> guids, int notebookMask, int noteMask) {
        if (guids == null || guids.isEmpty()) {
            return true;
        }
        List<String> args = new ArrayList<>(guids);
        String in = "guid IN (" + TextUtils.join(",", java.util.Collections.nCopies(args.size(), "?")) + ")";
        String[] selectionArgs = args.toArray(new String[0]);
        if (noteMask != 0) {
            Cursor c = Evernote.getAppContext().getContentResolver().query(ProviderContract.Notes.CONTENT_URI,
                    new String[]{"note_restrictions"}, in, selectionArgs, null);
            if (anyBit(c, 0, noteMask)) {
                return false;
            }
        }
        Cursor linked = Evernote.getAppContext().getContentResolver().query(ProviderContract.LinkedNotes.CONTENT_URI,
                new String[]{"note_restrictions", "linked_notebook_guid"}, in, selectionArgs, null);
        if (linked == null) {
            return true;
        }
        try {
            while (linked.moveToNext()) {
                if ((linked.getInt(0) & noteMask) != 0
                        || (notebookRestrictions(linked.getString(1)) & notebookMask) != 0) {
                    return false;
                }
            }
        } finally {
            linked.close();
        }
        return true;
    }

    private static boolean anyBit(Cursor c, int column, int mask) {
        if (c == null) {
            return false;
        }
        try {
            while (c.moveToNext()) {
                if ((c.getInt(column) & mask) != 0) {
                    return true;
                }
            }
            return false;
        } finally {
            c.close();
        }
    }

    /** The restrictions of one of the account's linked notebooks, as its stored row holds them; read on subscription. */
    public static Single<NoteMetadata> loadNotebookRestrictions(final AbstractAccount account, final String linkedNotebookGuid) {
        return Single.fromCallable(() -> account.getProviderCache().getLinkedNotebook(linkedNotebookGuid).metadata);
    }

    /** The restrictions of the linked notebook guid; 0 when it is unknown. */
    private static int notebookRestrictions(String linkedNotebookGuid) {
        if (linkedNotebookGuid == null) {
            return 0;
        }
        Cursor c = Evernote.getAppContext().getContentResolver().query(ProviderContract.LinkedNotebooks.CONTENT_URI,
                new String[]{"permissions"}, "guid=?", new String[]{linkedNotebookGuid}, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
