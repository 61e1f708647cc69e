package com.evernote.android.multishotcamera.magic.image;

import android.content.Context;

import com.evernote.android.multishotcamera.magic.MagicStorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The images in the camera's folder (where MagicStorageHelper writes them), oldest first. */
public class MagicImageContainer {

    private static MagicImageContainer sInstance;

    private final File mDir;

    private MagicImageContainer(File dir) {
        mDir = dir;
    }

    public static synchronized MagicImageContainer create(Context context) {
        if (sInstance == null) {
            sInstance = new MagicImageContainer(MagicStorageHelper.getImageDir(context.getApplicationContext()));
        }
        return sInstance;
    }

    /** The container create made; null before it. */
    public static synchronized MagicImageContainer instance() {
        return sInstance;
    }

    /** How many images there are; those still being written count only when includeProcessing is true. */
    public int getSize(boolean includeProcessing) {
        return getImages(includeProcessing).size();
    }

    /** The image at position in the list getSize counts with the same flag. */
    public MagicImage getImage(int position, boolean includeProcessing) {
        return getImages(includeProcessing).get(position);
    }

    private List<MagicImage> getImages(boolean includeProcessing) {
        List<MagicImage> images = new ArrayList<>();
        File[] files = mDir.listFiles();
        if (files == null) {
            return images;
        }
        // The file names carry the capture time, so name order is capture order.
        Arrays.sort(files);
        for (File file : files) {
            MagicImage image = new MagicImage(file);
            if (includeProcessing || !image.isProcessing()) {
                images.add(image);
            }
        }
        return images;
    }
}
