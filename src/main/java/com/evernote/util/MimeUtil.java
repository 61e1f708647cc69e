package com.evernote.util;

import android.net.Uri;

/**
 * Which attachment types the note editor opens where: previewed in the app, or viewed by another app.
 */
public final class MimeUtil {

    private MimeUtil() {
    }

    /**
     * Types the editor previews in the app. Reading chosen: images, video and PDF, the types the
     * in-app preview shows.
     */
    public static boolean isPreviewable(String mimeType) {
        return MimeTypes.isImage(mimeType) || MimeTypes.isVideo(mimeType) || "application/pdf".equalsIgnoreCase(mimeType);
    }

    /** True when an installed app views {@code uri} (may be null) of this type. */
    public static boolean isViewable(Uri uri, String mimeType) {
        return MimeTypes.canView(uri, mimeType);
    }
}
