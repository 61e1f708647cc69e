package com.evernote.ui.helper;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.evernote.Evernote;

/**
 * Content URIs that a camera app writes its capture into.
 */
public class MediaUriHelper {

    /**
     * Inserts an empty image row in the media store (external or internal volume) and returns its
     * URI, or null when no row could be inserted.
     */
    @Nullable
    public static Uri createCaptureUri(boolean external) {
        Uri table = external ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        return Evernote.getEvernoteApplicationContext().getContentResolver().insert(table, new ContentValues());
    }
}
