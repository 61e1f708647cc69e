package com.evernote.offlineSearch;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The MIME types of the attachments whose text the offline search indexes (documents).
 */
public final class OfflineSearchMimeTypes {

    // Reading chosen: PDF and the office document formats.
    public static final List<String> MIME_TYPES = Arrays.asList(
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation");

    private OfflineSearchMimeTypes() {
    }

    /** The types as a comma-separated list of SQL string literals, for "mime IN (...)". */
    public static String getMimeTypesSql() {
        List<String> quoted = new ArrayList<>(MIME_TYPES.size());
        for (String mimeType : MIME_TYPES) {
            quoted.add(DatabaseUtils.sqlEscapeString(mimeType));
        }
        return TextUtils.join(",", quoted);
    }
}
