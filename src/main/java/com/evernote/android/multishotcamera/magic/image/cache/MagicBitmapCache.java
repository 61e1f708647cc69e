/*
 * Owns one BitmapCache, sized at an eighth of the heap limit and keyed by MagicCacheKey, that
 * decodes captured image files on demand. Full keys decode at original size. Tray keys first read
 * only the bounds, then pick a power-of-two sample size so the longer side lands between TRAY_SIZE
 * and twice it. Each decode opens the file afresh and yields null when the file can't be read.
 */
package com.evernote.android.multishotcamera.magic.image.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.multishotcamera.magic.image.MagicImage;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import imaging.ImageSize;

/** The one bitmap cache of the camera's captured images: an eighth of the app's memory. */
public final class MagicBitmapCache {

    /** The longer side of a tray bitmap at most, in pixels. */
    private static final int TRAY_SIZE = 256;

    private static MagicBitmapCache sInstance;

    /**
     * maxMemory returns a long, so taking the min before the cast keeps the int from overflowing
     * on a very large heap.
     */
    private final BitmapCache<MagicCacheKey, MagicImage> mCache =
            new BitmapCache<MagicCacheKey, MagicImage>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected MagicCacheKey getFullKey(MagicImage image) {
                    return MagicCacheKey.fromImage(image);
                }

                @Override
                protected Bitmap decode(MagicCacheKey key) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    if (key.isTray()) {
                        ImageSize size = getOriginalSize(key.getImage());
                        int longer = Math.max(size.getWidth(), size.getHeight());
                        options.inSampleSize = 1;
                        // Doubles the sample while one more halving still leaves the longer side
                        // at least TRAY_SIZE. For a 4000-pixel side, 2000, 1000 and 500 pass and
                        // 250 fails, so inSampleSize ends at 8 and the decoded side is 500. An
                        // unreadable file reports size 0 and keeps sample 1.
                        while (longer / (options.inSampleSize * 2) >= TRAY_SIZE) {
                            options.inSampleSize *= 2;
                        }
                    }
                    return decodeFile(key.getImage(), options);
                }

                @Override
                public ImageSize getOriginalSize(MagicImage image) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    decodeFile(image, options);
                    // With bounds-only decoding, outWidth and outHeight are -1 when the file can't
                    // be decoded; clamping keeps the reported size at 0 or more.
                    return new ImageSize(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
                }
            };

    private MagicBitmapCache() {
    }

    /** Decodes the image's file with the options; null when it can't be read. */
    private static Bitmap decodeFile(MagicImage image, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(image.getFile())) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    public static synchronized MagicBitmapCache instance() {
        if (sInstance == null) {
            sInstance = new MagicBitmapCache();
        }
        return sInstance;
    }

    public BitmapCache<MagicCacheKey, MagicImage> getCache() {
        return mCache;
    }
}
