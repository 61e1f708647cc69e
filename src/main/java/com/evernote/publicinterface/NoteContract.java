package com.evernote.publicinterface;

import android.net.Uri;

/**
 * The note store's uris by what they hold: notes and linked notes, and the resource rows of
 * personal notes (ResourceUris) and of linked notes (AttachmentUris).
 */
public final class NoteContract {

    private NoteContract() {
    }

    public static final class Notes {
        public static final Uri CONTENT_URI = ProviderContract.Notes.CONTENT_URI;
    }

    public static final class LinkedNotes {
        public static final Uri CONTENT_URI = ProviderContract.LinkedNotes.CONTENT_URI;
    }

    public static final class ResourceUris {
        public static final Uri uri = ProviderContract.Resources.CONTENT_URI;
    }

    public static final class AttachmentUris {
        public static final Uri uri = ProviderContract.LinkedResources.CONTENT_URI;
    }
}
