package com.evernote.android.multishotcamera.magic;

import android.content.Intent;

import com.evernote.android.multishotcamera.magic.image.MagicImageResult;

import java.util.ArrayList;

/**
 * Reads the result the multishot camera hands back: the captured images, or a request to open
 * the album instead.
 */
public class MagicResultIntent {

    public static final String EXTRA_IMAGE_RESULTS = "EXTRA_IMAGE_RESULTS";
    public static final String EXTRA_OPEN_ALBUM = "EXTRA_OPEN_ALBUM";

    private final Intent data;

    private MagicResultIntent(Intent data) {
        this.data = data;
    }

    /** Null when there is no result intent. */
    public static MagicResultIntent wrap(Intent data) {
        return data == null ? null : new MagicResultIntent(data);
    }

    public boolean isOpenAlbum() {
        return data.getBooleanExtra(EXTRA_OPEN_ALBUM, false);
    }

    /** The captured images in order; empty when none came back. */
    @SuppressWarnings("unchecked")
    public ArrayList<MagicImageResult> getImageResults() {
        ArrayList<MagicImageResult> results = (ArrayList<MagicImageResult>) data.getSerializableExtra(EXTRA_IMAGE_RESULTS);
        return results != null ? results : new ArrayList<MagicImageResult>();
    }
}
