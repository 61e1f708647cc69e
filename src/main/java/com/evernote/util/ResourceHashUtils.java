package com.evernote.util;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import locking.ResourceLocker;

/**
 * Hashes of a note's resources.
 */
public final class ResourceHashUtils {

    private ResourceHashUtils() {
    }

    /** The MD5 digest of the content at uri, read while the note's resources are locked. */
    public static byte[] computeHash(String noteGuid, Context context, Uri uri) throws IOException {
        ResourceLocker.getInstance().lock(noteGuid);
        try {
            return BitmapFileUtil.computeHash(context, uri);
        } finally {
            ResourceLocker.getInstance().unlock(noteGuid);
        }
    }
}
