package com.evernote.android.bitmap.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import imaging.ImageSize;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Decoded bitmaps kept in memory under keys of type K, for images of type V. A subclass tells
 * which key holds an image's full-size bitmap, how a key's bitmap is decoded and an image's
 * original size.
 */
public abstract class BitmapCache<K, V> {

    private final LruCache<K, Bitmap> mCache;

    protected BitmapCache(int maxBytes) {
        mCache = new LruCache<K, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(K key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /** The key of the image's full-size bitmap. */
    protected abstract K getFullKey(V image);

    /** Decodes the bitmap the key names; null when it can't be read. */
    protected abstract Bitmap decode(K key);

    /** The size of the image as stored, read without decoding its pixels. */
    public abstract ImageSize getOriginalSize(V image);

    /** The image's full-size bitmap if it is in memory, else null. */
    public Bitmap getCachedBitmap(V image) {
        return mCache.get(getFullKey(image));
    }

    /** The key's bitmap from memory; when it isn't there and decode is true, it is decoded now and kept. */
    public Bitmap getBitmap(K key, boolean decode) {
        Bitmap bitmap = mCache.get(key);
        if (bitmap == null && decode) {
            bitmap = decode(key);
            if (bitmap != null) {
                mCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /** Decodes the image's full-size bitmap on the io scheduler and delivers it on the main thread; empty when it can't be read. */
    public Maybe<Bitmap> loadBitmap(V image) {
        final K key = getFullKey(image);
        return Maybe.fromCallable(() -> getBitmap(key, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
