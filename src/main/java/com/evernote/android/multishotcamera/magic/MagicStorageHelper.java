package com.evernote.android.multishotcamera.magic;

import android.content.Context;
import android.os.Bundle;

import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * The images one camera session captured, kept as files under the app's files directory (where
 * MagicImageFileHelper looks for them) until the session hands them back.
 */
public class MagicStorageHelper {

    private static final String STATE_IMAGES = "MagicStorageHelper.images";

    private final File mDir;
    private final EvernoteAppHelper mAppHelper;
    private final ArrayList<String> mImagePaths = new ArrayList<>();

    public MagicStorageHelper(Context context, EvernoteAppHelper appHelper, Bundle savedState) {
        mDir = getImageDir(context);
        mAppHelper = appHelper;
        if (savedState != null && savedState.getStringArrayList(STATE_IMAGES) != null) {
            mImagePaths.addAll(savedState.getStringArrayList(STATE_IMAGES));
        }
    }

    /** The folder the captured images are written to. */
    public static File getImageDir(Context context) {
        return new File(context.getFilesDir(), "magic");
    }

    /** A new, empty file for the next capture. */
    public File createImageFile() {
        mDir.mkdirs();
        return new File(mDir, "magic_" + System.currentTimeMillis() + ".jpg");
    }

    public void addImage(File file) {
        mImagePaths.add(file.getAbsolutePath());
    }

    public void clear() {
        for (String path : mImagePaths) {
            new File(path).delete();
        }
        mImagePaths.clear();
    }

    public int getImageCount() {
        return mImagePaths.size();
    }

    /** True once the captured images together reach the largest note the account may save. */
    public boolean hasReachedNoteSizeLimit() {
        long total = 0;
        for (String path : mImagePaths) {
            total += new File(path).length();
        }
        long max = mAppHelper.getMaxNoteSize();
        return max > 0 && total >= max;
    }

    public ArrayList<MagicImageResult> getImageResults() {
        ArrayList<MagicImageResult> results = new ArrayList<>();
        for (String path : mImagePaths) {
            results.add(new MagicImageResult(path));
        }
        return results;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList(STATE_IMAGES, mImagePaths);
    }
}
