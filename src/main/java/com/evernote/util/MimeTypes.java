/*
 * Classifies and resolves MIME types for attachments: it maps types to file extensions and back,
 * to display categories, and to Word, office and archive groups, and builds file names from a
 * type. When a type is missing, is a URI list or is a wildcard, resolveMimeType fills it in from
 * the content resolver, then from the file extension through a local table and the platform
 * MimeTypeMap, then from a default. The lookup tables are immutable static fields built in
 * declaration order, and the later tables read the earlier ones while they are being built.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import logging.TaggedLogger;
import text2.LayoutUtils;

public class MimeTypes {
    public static final int DEFAULT_FLAGS = 0;
    protected static final TaggedLogger LOG = TaggedLogger.forClass(MimeTypes.class);
    /**
     * Local MIME-to-extension overrides, consulted before the platform MimeTypeMap. Its inverse,
     * MIME_BY_EXTENSION, is built from it, so the static block that fills it must run before that
     * field is initialized.
     */
    protected static final Map<String, String> EXTENSIONS_BY_MIME;

    static {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("audio/aac", "");
        hashMap.put("audio/amr", "");
        hashMap.put("audio/mp3", "");
        hashMap.put("audio/mp4", "");
        hashMap.put("audio/ogg", "");
        hashMap.put("audio/wav", "wav");
        hashMap.put("", "");
        hashMap.put("video/ogg", "");
        hashMap.put("", "");
        hashMap.put("application/vnd.evernote.ink", "inkpng");
        hashMap.put("application/x-iwork-keynote-sffkey", "key");
        hashMap.put("application/x-iwork-pages-sffpages", "pages");
        hashMap.put("application/x-iwork-numbers-sffnumbers", "numbers");
        hashMap.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "");
        hashMap.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "");
        hashMap.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "");
        hashMap.put("application/spd", "");
        // Wrapped read-only, so the inverted map built later stays consistent with this one.
        EXTENSIONS_BY_MIME = Collections.unmodifiableMap(hashMap);
    }

    /**
     * Entries must be lowercase, because isArchive lowercases its argument before checking
     * membership.
     */
    protected static final Set<String> ARCHIVE_MIME_TYPES = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add("application/x-tar");
            add("application/x-bzip2");
            add("application/x-gzip");
            add("application/x-compress");
            add("application/x-7z-compressed");
            add("application/vnd.android.package-archive");
            add("application/x-apple-diskimage");
            add("application/x-rar-compressed");
            add("application/zip");
        }
    });
    /**
     * Maps types to display category names, and generateFileName uses those names as file name
     * prefixes. The initializer copies every ARCHIVE_MIME_TYPES entry, so this field must stay
     * declared after that set: static fields initialize in textual order, and the set would still
     * be null otherwise.
     */
    private static final Map<String, String> CATEGORY_BY_MIME = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("image/*", "Image");
            put("audio/*", "Audio");
            put("video/*", "Video");
            put("application/msword", "Document");
            put("application/doc", "Document");
            put("application/vnd.msword", "Document");
            put("application/winword", "Document");
            put("application/word", "Document");
            put("application/x-msw6", "Document");
            put("application/x-msword", "Document");
            put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "Document");
            put("appl/text", "Document");
            put("text/plain", "Document");
            put("", "Document");
            put("text/comma-separated-values", "Document");
            put("application/rtf", "Document");
            put("application/vnd.ms-excel", "Spreadsheet");
            put("application/msexcel", "Spreadsheet");
            put("application/x-msexcel", "Spreadsheet");
            put("application/x-ms-excel", "Spreadsheet");
            put("application/vnd.ms-excel", "Spreadsheet");
            put("application/x-excel", "Spreadsheet");
            put("application/x-dos_ms_excel", "Spreadsheet");
            put("application/xls", "Spreadsheet");
            put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "Spreadsheet");
            put("application/x-xls", "Spreadsheet");
            put("application/vnd.ms-powerpoint", "Presentation");
            put("application/mspowerpoint", "Presentation");
            put("application/ms-powerpoint", "Presentation");
            put("application/mspowerpnt", "Presentation");
            put("application/vnd-mspowerpoint", "Presentation");
            put("application/powerpoint", "Presentation");
            put("application/x-powerpoint", "Presentation");
            put("application/x-mspowerpoint", "Presentation");
            put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "Presentation");
            put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", "Presentation");
            put("application/pdf", "PDF");
            put("application/x-iwork-keynote-sffkey", "Keynote");
            put("application/x-iwork-pages-sffpages", "Page");
            put("application/x-iwork-numbers-sffnumbers", "Number");
            put("application/spd", "SNote");
            // Each archive type is given the category "Archive", so adding a type to
            // ARCHIVE_MIME_TYPES also categorizes it.
            for (String archiveType : MimeTypes.ARCHIVE_MIME_TYPES) {
                put(archiveType, "Archive");
            }
        }
    });
    /**
     * Exposed through getWordMimeTypes; callers can't modify it.
     */
    private static final Set<String> WORD_MIME_TYPES = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add("application/msword");
            add("application/doc");
            add("application/vnd.msword");
            add("application/winword");
            add("application/word");
            add("application/x-msw6");
            add("application/x-msword");
            add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        }
    });
    /**
     * The office group covers PDF, word-processing, plain-text, CSV, spreadsheet and presentation
     * types, and is exposed through getOfficeMimeTypes.
     */
    private static final Set<String> OFFICE_MIME_TYPES = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add("application/pdf");
            add("application/msword");
            add("application/doc");
            add("application/vnd.msword");
            add("application/winword");
            add("application/word");
            add("application/x-msw6");
            add("application/x-msword");
            add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            add("appl/text");
            add("text/plain");
            add("");
            add("application/rtf");
            add("application/vnd.ms-excel");
            add("application/msexcel");
            add("application/x-msexcel");
            add("application/x-ms-excel");
            add("application/vnd.ms-excel");
            add("application/x-excel");
            add("application/x-dos_ms_excel");
            add("application/xls");
            add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            add("application/x-xls");
            add("text/csv");
            add("text/comma-separated-values");
            add("application/vnd.ms-powerpoint");
            add("application/mspowerpoint");
            add("application/ms-powerpoint");
            add("application/mspowerpnt");
            add("application/vnd-mspowerpoint");
            add("application/powerpoint");
            add("application/x-powerpoint");
            add("application/x-mspowerpoint");
            add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
            add("application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        }
    });
    /**
     * Inverts EXTENSIONS_BY_MIME, so getMimeTypeForFile can look up a type from an extension. When
     * several types share one extension value, only one of them survives, and HashMap iteration
     * order decides which.
     */
    private static final Map<String, String> MIME_BY_EXTENSION = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            for (String mimeType : EXTENSIONS_BY_MIME.keySet()) {
                put((String) EXTENSIONS_BY_MIME.get(mimeType), mimeType);
            }
        }
    });

    /**
     * True when the filtered activity query for an EDIT intent carrying this uri and type returns
     * at least one entry.
     */
    public static boolean canEdit(Uri uri, String mimeType) {
        return ActivityTracker.queryFilteredActivities(new Intent("android.intent.action.EDIT").setDataAndType(uri, mimeType)).size() > 0;
    }

    /**
     * Same as canEdit, but queries for a VIEW intent.
     */
    public static boolean canView(Uri uri, String mimeType) {
        return ActivityTracker.queryFilteredActivities(new Intent("android.intent.action.VIEW").setDataAndType(uri, mimeType)).size() > 0;
    }

    public static boolean isWildcardType(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.endsWith("/*");
    }

    public static String generateFileName(String mimeType) {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(mimeType)) {
            sb.append("File_");
        } else {
            // Only the prefix checks use this lowercased, trimmed copy. The category lookup below
            // uses the raw argument, so there case and whitespace must match exactly.
            String normalized = mimeType.toLowerCase().trim();
            if (normalized.startsWith("image")) {
                sb.append("Image_");
            } else if (normalized.startsWith("audio")) {
                sb.append("Audio_");
            } else if (normalized.startsWith("video")) {
                sb.append("Video_");
            } else if (CATEGORY_BY_MIME.containsKey(mimeType)) {
                // Category names carry no trailing underscore, so "application/pdf" yields "PDF"
                // followed directly by the millisecond digits.
                sb.append(CATEGORY_BY_MIME.get(mimeType));
            } else {
                sb.append("File_");
            }
        }
        // The current time in milliseconds makes names differ between calls, except when two calls
        // land in the same millisecond.
        sb.append(System.currentTimeMillis());
        return sb.toString();
    }

    @NonNull
    public static String resolveMimeType(@Nullable String mimeType, @Nullable String defaultMimeType, @Nullable Uri uri, Context context) {
        String fallback;
        if (defaultMimeType == null) {
            fallback = "application/octet-stream";
        } else {
            fallback = defaultMimeType;
        }
        // "text/uri-list" counts as having no real type, so it is resolved from the uri just like
        // null.
        if ((mimeType == null || "text/uri-list".equals(mimeType)) && uri != null) {
            // getMimeType never returns null here, so the fallback below is used only when
            // mimeType was null and no uri was given.
            mimeType = getMimeType(uri, context);
        }
        if (mimeType == null) {
            mimeType = fallback;
        }
        return resolveWildcardType(mimeType, uri, context);
    }

    public static String getExtensionForMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        // Any entry present in the local table, whatever its value, is returned without consulting
        // the platform map.
        String extension = EXTENSIONS_BY_MIME.get(mimeType);
        return extension == null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) : extension;
    }

    public static Map<String, String> getCategoryMap() {
        // The returned map is read-only, so callers that try to modify it get
        // UnsupportedOperationException.
        return CATEGORY_BY_MIME;
    }

    public static Set<String> getWordMimeTypes() {
        return WORD_MIME_TYPES;
    }

    public static Set<String> getOfficeMimeTypes() {
        return OFFICE_MIME_TYPES;
    }

    public static boolean isArchive(String mimeType) {
        // The lowercase comparison means "Application/ZIP" also counts as an archive.
        return mimeType != null && ARCHIVE_MIME_TYPES.contains(mimeType.toLowerCase());
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.toLowerCase().startsWith("audio/");
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.toLowerCase().startsWith("image/");
    }

    public static boolean isText(String mimeType) {
        return mimeType != null && mimeType.toLowerCase().startsWith("text/");
    }

    public static boolean isVCard(String mimeType) {
        // Exact, case-sensitive matches only; a null argument gives false because equals is called
        // on the literals.
        return "text/vcard".equals(mimeType) || "text/x-vcard".equals(mimeType) || "text/directory;profile=vCard".equals(mimeType) || "text/directory".equals(mimeType);
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.toLowerCase().startsWith("video/");
    }

    public static String getMimeTypeForFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "application/octet-stream";
        }
        // Lookup order is the local inverted table, then the platform MimeTypeMap, then
        // "application/octet-stream", so the result is never empty.
        String extension = FileNameUtils.getExtension(fileName);
        String mimeType = MIME_BY_EXTENSION.get(extension);
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "application/octet-stream";
        }
        // Logs every lookup at info level, with the extension and the type chosen.
        LOG.infoWithThrowable(LayoutUtils.concatFour("mimeTypeForFile()::extension=", extension, " mimeType=", mimeType), null);
        return mimeType;
    }

    public static String getMimeType(Uri uri, Context context) {
        if (uri == null) {
            return "application/octet-stream";
        }
        String type;
        try {
            // Any exception from the resolver is swallowed, so a failing provider falls through to
            // the extension-based guess.
            type = context.getContentResolver().getType(uri);
        } catch (Exception e) {
            type = null;
        }
        if (TextUtils.isEmpty(type)) {
            // Guesses from the extension of the whole uri string.
            type = getMimeTypeForFile(uri.toString());
        }
        if (TextUtils.isEmpty(type)) {
            type = "application/octet-stream";
        }
        // Every non-null uri ends here, so an alias such as "application/excel" or a wildcard type
        // reported by a provider is rewritten before it is returned.
        return normalizeMimeType(type);
    }

    public static String resolveWildcardType(@Nullable String mimeType, @Nullable Uri uri, @Nullable Context context) {
        // The input is returned unchanged unless it is a wildcard and both uri and context are
        // available for detection.
        return (TextUtils.isEmpty(mimeType) || !isWildcardType(mimeType) || uri == null || context == null) ? mimeType : refineWildcardType(mimeType, getMimeType(uri, context));
    }

    public static String refineWildcardType(@Nullable String wildcardType, @Nullable String mimeType) {
        // Refines only when a wildcard is paired with a non-empty concrete type; otherwise the
        // wildcard argument is returned as given.
        if (!TextUtils.isEmpty(wildcardType) && isWildcardType(wildcardType) && !TextUtils.isEmpty(mimeType) && !isWildcardType(mimeType)) {
            return (mimeType.startsWith(wildcardType.substring(0, wildcardType.length() - 1)) || !mimeType.contains("*")) ? mimeType : wildcardType;
        }
        return wildcardType;
    }

    /**
     * The argument must be non-null, since equals is called on it; getMimeType always passes a
     * non-empty value.
     */
    public static String normalizeMimeType(String mimeType) {
        String normalized;
        if (mimeType.equals("application/excel")) {
            normalized = "application/vnd.ms-excel";
        } else {
            normalized = mimeType;
        }
        if (normalized.endsWith("/*")) {
            if (normalized.startsWith("image")) {
                normalized = "image/jpeg";
            } else {
                normalized = "application/octet-stream";
            }
        }
        return normalized;
    }
}
