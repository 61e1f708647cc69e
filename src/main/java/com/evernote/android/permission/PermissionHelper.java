package com.evernote.android.permission;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Tells whether the URIs an intent carries can be read only with the storage permission.
 */
public class PermissionHelper {

    /**
     * True when the intent's data or clip data holds a file URI, or a content URI that this app
     * holds no grant for under modeFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION and/or
     * FLAG_GRANT_WRITE_URI_PERMISSION).
     */
    public static boolean requiresPermission(Context context, Intent intent, int modeFlags) {
        if (requiresPermission(context, intent.getData(), modeFlags)) {
            return true;
        }
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                if (requiresPermission(context, clipData.getItemAt(i).getUri(), modeFlags)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean requiresPermission(Context context, Uri uri, int modeFlags) {
        if (uri == null) {
            return false;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return true;
        }
        return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && context.checkCallingOrSelfUriPermission(uri, modeFlags) != PackageManager.PERMISSION_GRANTED;
    }
}
