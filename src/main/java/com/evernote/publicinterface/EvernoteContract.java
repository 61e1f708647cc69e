package com.evernote.publicinterface;

import android.net.Uri;

/**
 * The note store's search uris: search results, searches inside a notebook, recent and saved
 * searches, each in a personal and a business form, under {@link ProviderContract#AUTHORITY}.
 */
public final class EvernoteContract {

    private EvernoteContract() {
    }

    private static Uri uri(String path) {
        return Uri.withAppendedPath(ProviderContract.BASE_URI, path);
    }

    public static final class Notebooks {
        public static final Uri CONTENT_URI = ProviderContract.Notebooks.CONTENT_URI;
    }

    public static final class SmartTags {
        public static final Uri CONTENT_URI = uri("smarttags");
    }

    /** Search suggestions across all notes, or inside one notebook (its query appended). */
    public static final class SearchResults {
        public static final Uri ALL_URI = uri("searchresults/all");
        public static final Uri BUSINESS_ALL_URI = uri("businesssearchresults/all");
        public static final Uri NOTEBOOK_URI = uri("searchresults/notebook");
        public static final Uri BUSINESS_NOTEBOOK_URI = uri("businesssearchresults/notebook");
    }

    /** Searches inside the user's own or a linked notebook. */
    public static final class NotebookSearch {
        public static final Uri PERSONAL_URI = uri("notebooksearch");
        public static final Uri LINKED_URI = uri("linkednotebooksearch");
    }

    public static final class SharedNotebookSearch {
        public static final Uri CONTENT_URI = uri("sharednotebooksearch");
    }

    public static final class RecentSearches {
        public static final Uri PERSONAL_URI = uri("searchhistory");
        public static final Uri BUSINESS_URI = ProviderContract.LinkedSearchHistory.CONTENT_URI;
    }

    public static final class SavedSearches {
        public static final Uri PERSONAL_URI = ProviderContract.SavedSearches.CONTENT_URI;
        /** The same table; business rows are told apart by is_business = 1. */
        public static final Uri BUSINESS_URI = ProviderContract.SavedSearches.CONTENT_URI;
    }
}
