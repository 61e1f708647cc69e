package com.evernote.util;

import androidx.annotation.Nullable;

import java.util.Collection;

/**
 * File name and small string helpers.
 */
public final class FileNameUtils {

    private FileNameUtils() {
    }

    /**
     * @return the extension without the dot, or null if the name has none
     */
    @Nullable
    public static String getExtension(@Nullable String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = getFileName(fileName);
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? null : name.substring(dot + 1);
    }

    /**
     * @return the last path segment
     */
    @Nullable
    public static String getFileName(@Nullable String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    /**
     * @return the index of the text in the string, -1 if absent or the string is null
     */
    public static int indexOf(@Nullable String string, String text) {
        return string == null ? -1 : string.indexOf(text);
    }

    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    public static String collectionToString(@Nullable Collection<?> items) {
        return items == null ? "null" : "[" + join(items, ", ") + "]";
    }
}
