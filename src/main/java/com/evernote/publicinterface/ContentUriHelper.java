package com.evernote.publicinterface;

import android.net.Uri;

/** Builders of the provider's per-user uris. */
public final class ContentUriHelper {

    private ContentUriHelper() {
    }

    /** A builder at user/{userId}, the prefix of ProviderContract.ResourceUris and InkUris, to append the rest to. */
    public static Uri.Builder userUriBuilder(int userId) {
        return ProviderContract.BASE_URI.buildUpon().appendPath("user").appendPath(String.valueOf(userId));
    }
}
