/*
 * Pairs a captured image with a flag naming its rendition, so the full bitmap and the tray bitmap
 * of one image sit under distinct keys. Equality and hash follow the image's file together with
 * the flag.
 */
package com.evernote.android.multishotcamera.magic.image.cache;

import com.evernote.android.multishotcamera.magic.image.MagicImage;

/** Names one bitmap of a captured image in the cache: its full size, or the small one the tray shows. */
public final class MagicCacheKey {

    private final MagicImage mImage;
    private final boolean mTray;

    private MagicCacheKey(MagicImage image, boolean tray) {
        mImage = image;
        mTray = tray;
    }

    public static MagicCacheKey fromImage(MagicImage image) {
        return new MagicCacheKey(image, false);
    }

    public static MagicCacheKey fromTray(MagicImage image) {
        return new MagicCacheKey(image, true);
    }

    public MagicImage getImage() {
        return mImage;
    }

    public boolean isTray() {
        return mTray;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MagicCacheKey)) {
            return false;
        }
        MagicCacheKey other = (MagicCacheKey) o;
        return mTray == other.mTray && mImage.equals(other.mImage);
    }

    @Override
    public int hashCode() {
        // Adds the flag as 0 or 1 after scaling the image hash by 31, so the two keys of one image
        // hash one apart.
        return 31 * mImage.hashCode() + (mTray ? 1 : 0);
    }
}
