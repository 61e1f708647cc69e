package com.evernote.android.edam;

import android.net.Uri;

import com.evernote.publicinterface.ProviderContract;

/**
 * The icon urls the note editor shows for a non-image attachment, served by the app's provider
 * next to its "overflowicon" url.
 */
public final class EdamUrls {

    /** The urls are the app provider's, the same under any context; the note HTML converter takes one (notehtml.NoteHtmlUrls). */
    public EdamUrls(android.content.Context context) {
    }

    /** The icon of the attachment's type: mimeicon/{mime}. */
    public static String getThumbnailUrl(String mime) {
        return ProviderContract.BASE_URI.buildUpon().appendPath("mimeicon")
                .appendPath(mime == null ? "" : mime).build().toString();
    }

    /** The icon of the attachment's default action (open): defaultactionicon/{mime}, with actualsize=true at actual size. */
    public static String getDefaultActionUrl(String mime, boolean isActualSize) {
        Uri.Builder builder = ProviderContract.BASE_URI.buildUpon().appendPath("defaultactionicon")
                .appendPath(mime == null ? "" : mime);
        if (isActualSize) {
            builder.appendQueryParameter("actualsize", "true");
        }
        return builder.build().toString();
    }
}
