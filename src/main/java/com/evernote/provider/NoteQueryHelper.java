package com.evernote.provider;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;

/**
 * Queries the app's content provider on behalf of one account.
 */
public class NoteQueryHelper {

    protected final AbstractAccount account;

    protected NoteQueryHelper(AbstractAccount account) {
        this.account = account;
    }

    public static NoteQueryHelper create(AbstractAccount account) {
        return new NoteQueryHelper(account);
    }

    /** The rows of uri, as the content resolver returns them; null when the provider gives none. */
    @Nullable
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return Evernote.getAppContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
