package com.evernote.util;

/**
 * Which attachment types survive converting a note to the rich-text editor.
 */
public final class MimeUtils {
    private MimeUtils() {
    }

    /**
     * Reading chosen: the types the editor shows inline or as attachment cards (images, audio,
     * video, PDF and office documents); ink is handled apart by the caller.
     */
    public static boolean isConvertibleMime(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        return MimeTypes.isImage(mimeType) || MimeTypes.isVideo(mimeType) || mimeType.startsWith("audio/")
                || "application/pdf".equalsIgnoreCase(mimeType) || MimeTypes.getOfficeMimeTypes().contains(mimeType);
    }
}
