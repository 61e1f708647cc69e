package com.evernote.android.multishotcamera.magic.image;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Tells the image files the multishot camera wrote.
 */
public final class MagicImageFileHelper {

    private MagicImageFileHelper() {
    }

    /**
     * True for a file uri inside the app's own files directories (internal or external), where the
     * camera keeps its captures. Reading chosen: no narrower camera folder stands in the tree.
     */
    public static boolean isMagicUri(Context context, Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        String path = uri.getPath();
        return isUnder(path, context.getFilesDir()) || isUnder(path, context.getExternalFilesDir(null));
    }

    private static boolean isUnder(String path, File dir) {
        return dir != null && path.startsWith(dir.getAbsolutePath() + File.separator);
    }
}
