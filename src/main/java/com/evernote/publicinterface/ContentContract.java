package com.evernote.publicinterface;

import android.net.Uri;

/** Content uris of the account's provider that the reading-notes export reads. */
public final class ContentContract {

    private ContentContract() {
    }

    /** The notes (ProviderContract.Notes). */
    public static final class Notes {
        public static final Uri CONTENT_URI = ProviderContract.Notes.CONTENT_URI;
    }

    /** Guids kept under a key (key, value, guid): a book id maps to the note made from it. */
    public static final class GuidMappings {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderContract.BASE_URI, "guidmappings");
    }
}
