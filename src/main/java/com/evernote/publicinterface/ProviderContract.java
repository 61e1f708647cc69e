package com.evernote.publicinterface;

import android.net.Uri;

/**
 * The content URIs of the app's note store: notes, notebooks, tags, resources and their linked
 * (shared or business) counterparts, shortcuts and searches.
 */
public final class ProviderContract {

    public static final String AUTHORITY = "com.obnevio.eldaren.yinxiangprovider";

    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    private ProviderContract() {
    }

    private static Uri uri(String path) {
        return Uri.withAppendedPath(BASE_URI, path);
    }

    /** The uri as this provider's content uri: the same path under this provider's authority. */
    public static Uri normalizeUri(Uri uri) {
        return uri.buildUpon().scheme("content").authority(AUTHORITY).build();
    }

    public static final class Notes {
        public static final Uri CONTENT_URI = uri("notes");
    }

    public static final class LinkedNotes {
        public static final Uri CONTENT_URI = uri("linkednotes");
        /** Linked notes of every linked notebook, business ones included. */
        public static final Uri ALL_CONTENT_URI = uri("alllinkednotes");
    }

    public static final class Notebooks {
        public static final Uri CONTENT_URI = uri("notebooks");
    }

    public static final class LinkedNotebooks {
        public static final Uri CONTENT_URI = uri("linkednotebooks");
    }

    /** The account's sync state: the personal and business update counts (usn, business_usn). */
    public static final class SyncStateContract {
        public static final Uri CONTENT_URI = uri("syncstate");
    }

    public static final class Tags {
        public static final Uri CONTENT_URI = uri("tags");
    }

    public static final class LinkedTags {
        public static final Uri CONTENT_URI = uri("linkedtags");
    }

    public static final class LinkedNoteTags {
        public static final Uri CONTENT_URI = uri("linkednotetags");
    }

    public static final class Resources {
        public static final Uri CONTENT_URI = uri("resources");

        /** A resource's uri by its guid, as NoteAttributeStore.getUris gives it; the user id is not part of it. */
        public static Uri buildUri(int userId, boolean isLinked, String resourceGuid) {
            return (isLinked ? LinkedResources.CONTENT_URI : CONTENT_URI).buildUpon().appendPath(resourceGuid).build();
        }
    }

    /**
     * The uri of one resource of a note, by its hex hash: user/{userId}/{notes|linkednotes}/{noteGuid}/resources/{hash},
     * the path shape CeWebViewClient takes apart (user id at 2, notes kind at 3, guid at 4, hash at 6).
     */
    public static final class ResourceUris {
        public static Uri build(int userId, boolean isLinked, String noteGuid, String hexHash) {
            return BASE_URI.buildUpon().appendPath("user").appendPath(String.valueOf(userId))
                    .appendPath(isLinked ? "linkednotes" : "notes").appendPath(noteGuid)
                    .appendPath("resources").appendPath(hexHash).build();
        }
    }

    public static final class LinkedResources {
        public static final Uri CONTENT_URI = uri("linkedresources");
    }

    public static final class Snippets {
        public static final Uri CONTENT_URI = uri("snippets");
    }

    public static final class Thumbnails {
        public static final Uri CONTENT_URI = uri("thumbnails");
        public static final Uri LINKED_CONTENT_URI = uri("linkedthumbnails");
    }

    public static final class SavedSearches {
        public static final Uri CONTENT_URI = uri("savedsearches");
    }

    public static final class LinkedSearchHistory {
        public static final Uri CONTENT_URI = uri("linkedsearchhistory");
    }

    public static final class Shortcuts {
        public static final Uri CONTENT_URI = uri("shortcuts");
        public static final Uri REORDER_URI = uri("shortcuts/reorder");
    }
}
