package com.evernote.util;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Null-safe checks and copies of collections and arrays.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isCollectionEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isArrayEmpty(@Nullable Object[] array) {
        return array == null || array.length == 0;
    }

    public static <T> boolean containsObject(@Nullable T object, @Nullable T[] array) {
        if (array == null) {
            return false;
        }
        for (T item : array) {
            if (item == null ? object == null : item.equals(object)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return a new list with the same items, empty for null
     */
    public static <T> List<T> copyList(@Nullable Collection<? extends T> source) {
        return source == null ? new ArrayList<T>() : new ArrayList<T>(source);
    }

    /**
     * @param trim whether the kept strings are trimmed; whitespace-only strings count as empty then
     * @return the strings that are not null or empty, in order
     */
    public static String[] removeEmptyStrings(@Nullable String[] strings, boolean trim) {
        List<String> result = new ArrayList<>();
        if (strings != null) {
            for (String s : strings) {
                String value = s != null && trim ? s.trim() : s;
                if (value != null && !value.isEmpty()) {
                    result.add(value);
                }
            }
        }
        return result.toArray(new String[0]);
    }
}
