package com.evernote.ui.helper;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.ProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's shortcuts (notes, notebooks, stacks, tags, saved searches, trash), one row each,
 * with the name and click intent of what each one points at.
 */
public class NoteListCursor {

    /** One shortcut of the list: its row, and 1 for a stack (named by its identifier), else 0. */
    public static class ShortcutItem {
        public int id;
        public int kind;
        public int cursorPosition;
    }

    private static final String[] PROJECTION = {"shortcut_type", "identifier", "linked_notebook_guid"};

    private Cursor cursor;
    private final List<ShortcutItem> items = new ArrayList<>();
    private final AbstractAccount account;
    private final android.util.SparseIntArray unreadCounts = new android.util.SparseIntArray();
    private final android.util.SparseIntArray flags = new android.util.SparseIntArray();

    /**
     * The shortcuts of account in their order, read through the app's provider. listStyle is the caller's list
     * style (1 compact); the rows are the same for both.
     */
    public NoteListCursor(AbstractAccount account, int listStyle) {
        this.account = account;
        cursor = Evernote.getAppContext().getContentResolver().query(ProviderContract.Shortcuts.CONTENT_URI,
                PROJECTION, null, null, "shortcut_order");
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                ShortcutItem item = new ShortcutItem();
                item.id = i;
                item.cursorPosition = i;
                item.kind = getType(i) == ShortcutType.STACK ? 1 : 0;
                items.add(item);
            }
        }
    }

    public boolean isLoaded() {
        return cursor != null;
    }

    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public boolean moveToFirst() {
        return cursor != null && cursor.moveToFirst();
    }

    public List<ShortcutItem> items() {
        return items;
    }

    public List<ShortcutItem> getItems() {
        return items;
    }

    public void release() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    private String column(int position, int column) {
        return cursor != null && cursor.moveToPosition(position) ? cursor.getString(column) : null;
    }

    /** The text of the shortcut row's column, null past its columns. */
    public String getText(int position, int column) {
        return cursor != null && column < cursor.getColumnCount() ? column(position, column) : null;
    }

    public ShortcutType getType(int position) {
        return ShortcutType.Companion.fromValue(column(position, 0));
    }

    /** What the shortcut points at: a guid, or the name of a stack. */
    public String getSpaceId(int position) {
        return column(position, 1);
    }

    public String getStackName(int position) {
        return column(position, 1);
    }

    public boolean isLinked(int position) {
        return !TextUtils.isEmpty(column(position, 2));
    }

    /** The notebook of a notebook shortcut, or the notebook a note shortcut's note is in. */
    public String getNotebookGuid(int position) {
        ShortcutType type = getType(position);
        if (type == ShortcutType.NOTEBOOK) {
            return getSpaceId(position);
        }
        if (type == ShortcutType.NOTE) {
            Uri uri = isLinked(position) ? ProviderContract.LinkedNotes.CONTENT_URI : ProviderContract.Notes.CONTENT_URI;
            return lookup(uri, "notebook_guid", getSpaceId(position));
        }
        return null;
    }

    /** The name of what the shortcut points at. */
    public String getName(int position) {
        ShortcutType type = getType(position);
        String identifier = getSpaceId(position);
        boolean linked = isLinked(position);
        if (type == null) {
            return null;
        }
        switch (type) {
            case NOTE:
                return lookup(linked ? ProviderContract.LinkedNotes.CONTENT_URI : ProviderContract.Notes.CONTENT_URI,
                        "title", identifier);
            case NOTEBOOK:
                return linked ? lookup(ProviderContract.LinkedNotebooks.CONTENT_URI, "share_name", identifier)
                        : lookup(ProviderContract.Notebooks.CONTENT_URI, "name", identifier);
            case TAG:
                return lookup(linked ? ProviderContract.LinkedTags.CONTENT_URI : ProviderContract.Tags.CONTENT_URI,
                        "name", identifier);
            case SAVED_SEARCH:
                return lookup(ProviderContract.SavedSearches.CONTENT_URI, "name", identifier);
            case STACK:
                return identifier;
            default:
                return null;
        }
    }

    private static String lookup(Uri uri, String column, String guid) {
        return lookup(uri, column, "guid=?", guid);
    }

    /** The column of the first row that selection, taking arg, gives under uri; null for no row or a null arg. */
    static String lookup(Uri uri, String column, String selection, String arg) {
        if (arg == null) {
            return null;
        }
        Cursor c = Evernote.getAppContext().getContentResolver().query(uri, new String[]{column}, selection,
                new String[]{arg}, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The intent that opens the shortcut: a note's screen by its guid, any other kind as a note list
     * (VIEW_NOTELIST) with the filter the kind stands for (FILTER_BY: 1 tag, 2 notebook, 3 search,
     * 5 stack, 15 trash).
     */
    public Intent getIntent(int position) {
        ShortcutType type = getType(position);
        String identifier = getSpaceId(position);
        String linkedNotebookGuid = column(position, 2);
        Intent intent;
        if (type == ShortcutType.NOTE) {
            intent = account.getHelperSet().getViewNoteIntent(identifier, false);
        } else {
            intent = new Intent("com.obnevio.action.VIEW_NOTELIST");
            int filterBy;
            if (type == ShortcutType.TAG) {
                filterBy = 1;
            } else if (type == ShortcutType.NOTEBOOK) {
                filterBy = 2;
            } else if (type == ShortcutType.SAVED_SEARCH) {
                filterBy = 3;
            } else if (type == ShortcutType.STACK) {
                filterBy = 5;
            } else {
                filterBy = 15;
            }
            intent.putExtra("FILTER_BY", filterBy);
            intent.putExtra("KEY", identifier);
            intent.putExtra("NAME", getName(position));
        }
        if (!TextUtils.isEmpty(linkedNotebookGuid)) {
            intent.putExtra("LINKED_NB", linkedNotebookGuid);
        }
        return intent;
    }

    /** Puts the cursor back on the shortcut's row. */
    public void refresh(int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
        }
    }

    /** Recounts the unread notes of a notebook shortcut (0 for other kinds). */
    public void refreshCounts(int position) {
        unreadCounts.put(position, getType(position) == ShortcutType.NOTEBOOK
                ? account.providerCache().getUnreadCount(getSpaceId(position), isLinked(position)) : 0);
    }

    /** The unread count refreshCounts last found for the shortcut. */
    public int getUnreadCount(int position) {
        return unreadCounts.get(position);
    }

    /** The line under the shortcut's label: the notebook a note shortcut's note is in. */
    public String getSubtitle(int position) {
        if (getType(position) != ShortcutType.NOTE) {
            return null;
        }
        String notebookGuid = getNotebookGuid(position);
        return notebookGuid == null ? null : account.providerCache().getNotebookName(notebookGuid, isLinked(position));
    }

    /** Sets flag bits on the shortcut's row. */
    public void setFlag(int position, int flag) {
        flags.put(position, flags.get(position) | flag);
    }
}
