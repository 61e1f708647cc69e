package com.evernote.publicinterface.contract;

import android.net.Uri;

import com.evernote.publicinterface.ProviderContract;

/**
 * Uris of the ink (handwriting) rendering of a resource, served by the app's provider.
 */
public final class InkUris {

    private InkUris() {
    }

    /**
     * user/{userId}/resources/{resourceGuid}/ink, under the same user prefix as
     * ProviderContract.ResourceUris; local (a note not yet synced) is passed as the "local" query value.
     */
    public static Uri buildUri(int userId, boolean local, String resourceGuid) {
        return ProviderContract.BASE_URI.buildUpon().appendPath("user").appendPath(String.valueOf(userId))
                .appendPath("resources").appendPath(String.valueOf(resourceGuid)).appendPath("ink")
                .appendQueryParameter("local", String.valueOf(local)).build();
    }
}
