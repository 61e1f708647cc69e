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
